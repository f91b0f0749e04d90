package com.briravo.eflib.math.structure

import androidx.annotation.Keep
import kotlin.math.atan2
import kotlin.math.hypot

@Keep
data class PointD(
    var x: Double,
    var y: Double
) {

    @Keep
    companion object {

        /**
         * Uses negative Double.MAX_VALUE as the sentinel for no point, which isValid checks for.
         */
        fun empty() =
            PointD(-Double.MAX_VALUE, -Double.MAX_VALUE)

        fun zero() =
            PointD(0.0, 0.0)
    }

    fun set(pointD: PointD) {
        x = pointD.x
        y = pointD.y
    }

    fun set(x: Double, y: Double) {
        this.x = x
        this.y = y
    }

    // Call names Kotlin callers use for one coordinate; the JVM names differ from the property
    // setters', which Java callers already reach as setX/setY.
    @JvmName("assignX")
    fun setX(value: Double) {
        x = value
    }

    @JvmName("assignY")
    fun setY(value: Double) {
        y = value
    }

    fun isValid(): Boolean {
        // A point is invalid if either coordinate equals the sentinel, not only both.
        return x != -Double.MAX_VALUE && y != -Double.MAX_VALUE
    }

    fun reset() {
        x = -Double.MAX_VALUE
        y = -Double.MAX_VALUE
    }

    /**
     * Inclination is atan2(y, x) in radians within -pi to pi; for example (0, 1) gives distance 1
     * and pi/2.
     */
    fun toPolar(): PointPolar {
        val distance = hypot(x, y)
        val inclination = atan2(y, x)
        return PointPolar(distance, inclination)
    }
}
