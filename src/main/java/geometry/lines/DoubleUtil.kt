package geometry.lines

import com.briravo.eflib.math.structure.PointD
import kotlin.math.abs

/**
 * Comparisons of doubles within PRECISION, for coordinates in axes units. The second names of a
 * comparison (approxEquals, samePoint, isBetween, ...) are the ones other callers use for it.
 */
object DoubleUtil {
    /**
     * For example, isEqual(1.0, 1.0 + 5e-9) holds, but isEqual(1.0, 1.0 + 2e-8) does not.
     */
    const val PRECISION = 1.0E-8

    /**
     * Strict: a difference of exactly PRECISION does not count as zero.
     */
    fun isZero(value: Double): Boolean = abs(value) < PRECISION

    /** A divisor this close to zero leaves the quotient undefined. */
    fun isUndefined(value: Double): Boolean = isZero(value)

    fun isNearZero(value: Double): Boolean = isZero(value)

    /**
     * a == b is tested first because equal infinities differ by NaN, which isZero rejects.
     */
    fun isEqual(a: Double, b: Double): Boolean = a == b || isZero(a - b)

    fun approxEquals(a: Double, b: Double): Boolean = isEqual(a, b)

    fun isClose(a: Double, b: Double): Boolean = isEqual(a, b)

    fun equal(a: Double, b: Double): Boolean = isEqual(a, b)

    /** value <= limit, allowing PRECISION. */
    fun isWithin(value: Double, limit: Double): Boolean = value < limit + PRECISION

    fun isLessOrEqual(value: Double, limit: Double): Boolean = isWithin(value, limit)

    /** min <= value <= max, allowing PRECISION at both ends. */
    fun inRange(value: Double, min: Double, max: Double): Boolean =
        value > min - PRECISION && value < max + PRECISION

    fun isBetween(value: Double, min: Double, max: Double): Boolean = inRange(value, min, max)

    fun isSamePoint(p1: PointD, p2: PointD): Boolean = isEqual(p1.x, p2.x) && isEqual(p1.y, p2.y)

    fun samePoint(p1: PointD, p2: PointD): Boolean = isSamePoint(p1, p2)

    fun pointsEqual(p1: PointD, p2: PointD): Boolean = isSamePoint(p1, p2)

    fun equalPoints(p1: PointD, p2: PointD): Boolean = isSamePoint(p1, p2)

    fun areEqual(p1: PointD, p2: PointD): Boolean = isSamePoint(p1, p2)
}
