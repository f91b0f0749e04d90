/*
 * Mutable holder of three doubles k, a and b, all compared by equality.
 */
package com.briravo.eflib.math.structure

import androidx.annotation.Keep

@Keep
data class LineD(
    var k: Double,
    var a: Double,
    var b: Double
)
