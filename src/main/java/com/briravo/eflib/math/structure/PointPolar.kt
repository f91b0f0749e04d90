/*
 * Mutable polar point that uses -Double.MAX_VALUE in both fields as an empty marker. empty() and
 * reset() set that marker, isValid() tests for it, and zero() gives the origin.
 */
package com.briravo.eflib.math.structure

import androidx.annotation.Keep

@Keep
data class PointPolar(
    var distance: Double,
    var inclination: Double
) {

    @Keep
    companion object {

        fun empty() =
            PointPolar(-Double.MAX_VALUE, -Double.MAX_VALUE)

        fun zero() =
            PointPolar(0.0, 0.0)
    }

    fun set(pointD: PointPolar) {
        distance = pointD.distance
        inclination = pointD.inclination
    }

    fun set(distance: Double, inclination: Double) {
        this.distance = distance
        this.inclination = inclination
    }

    fun isValid(): Boolean {
        // A point with only one field at the marker, e.g. distance 5.0, still counts as invalid.
        return distance != -Double.MAX_VALUE && inclination != -Double.MAX_VALUE
    }

    fun reset() {
        distance = -Double.MAX_VALUE
        inclination = -Double.MAX_VALUE
    }
}
