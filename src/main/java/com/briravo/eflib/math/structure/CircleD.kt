/*
 * Mutable circle holding center x, y and radius r as doubles.
 */
package com.briravo.eflib.math.structure

import androidx.annotation.Keep

@Keep
data class CircleD(
    var x: Double,
    var y: Double,
    var r: Double
)
