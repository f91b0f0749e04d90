/*
 * Holds a mutable width and height, using -Double.MAX_VALUE in both as an unset marker that
 * empty() and reset() write and isValid() tests.
 */
package com.briravo.eflib.math.structure

import androidx.annotation.Keep

@Keep
data class SizeD(
    var width : Double,
    var height : Double
) {
    @Keep
    companion object {
        fun empty(): SizeD {
            return SizeD(-(Double.MAX_VALUE), -(Double.MAX_VALUE))
        }
    }

    fun set(sizeD: SizeD) {
        this.width = sizeD.width
        this.height = sizeD.height
    }

    fun set(width : Double, height : Double) {
        this.width = width
        this.height = height
    }

    fun flipHV(): SizeD {
        return SizeD(-width, -height)
    }

    fun isValid(): Boolean {
        // A size counts as invalid if either field holds the marker, so a size with only one field
        // set is still invalid.
        return (width != -(Double.MAX_VALUE)) && (height != -(Double.MAX_VALUE))
    }

    fun reset() {
        width = -(Double.MAX_VALUE)
        height = -(Double.MAX_VALUE)
    }
}
