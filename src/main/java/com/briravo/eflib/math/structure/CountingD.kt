/*
 * Mutable holder of two integer bounds, rangeMin and rangeMax, plus a count.
 */
package com.briravo.eflib.math.structure

import androidx.annotation.Keep

@Keep
data class CountingD(
    var rangeMin: Int,
    var rangeMax: Int,
    var counting: Int
)
