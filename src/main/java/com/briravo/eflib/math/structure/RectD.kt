/*
 * Mutable rectangle of four double edges. -Double.MAX_VALUE on every edge marks it empty, and
 * isValid fails if any edge holds that value.
 */
package com.briravo.eflib.math.structure

import androidx.annotation.Keep
import java.util.Objects
import kotlin.math.max
import kotlin.math.min

@Keep
data class RectD(
    var left: Double,
    var top: Double,
    var right: Double,
    var bottom: Double
) {

    @Keep
    companion object {

        fun empty(): RectD =
            RectD(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE)
    }

    /**
     * Edges are compared as Float, so 1.0 and 1.0 + 1e-12 count as equal, and hashCode hashes the
     * same floats to match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RectD) return false
        return left.toFloat() == other.left.toFloat() && top.toFloat() == other.top.toFloat() && right.toFloat() == other.right.toFloat() && bottom.toFloat() == other.bottom.toFloat()
    }

    override fun hashCode(): Int =
        Objects.hash(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

    fun isValid(): Boolean {
        return left != -Double.MAX_VALUE && top != -Double.MAX_VALUE && right != -Double.MAX_VALUE && bottom != -Double.MAX_VALUE
    }

    /**
     * The comparison is strict: [0,0,10,10] and [10,0,20,10] share only an edge, and leftMax 10 is
     * not below rightMin 10, so the result is false.
     */
    fun testIntersect(rectD: RectD): Boolean {
        val leftMax = max(left, rectD.left)
        val topMax = max(top, rectD.top)
        val rightMin = min(right, rectD.right)
        val bottomMin = min(bottom, rectD.bottom)
        return leftMax < rightMin && topMax < bottomMin
    }
}
