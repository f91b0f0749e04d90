package app.util2

import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Plane geometry in axes units. A line is kept as slope k with y-intercept b (y = kx + b) and
 * x-intercept a; a vertical line has an infinite k and x = a. -Double.MAX_VALUE marks an
 * intercept the line does not have.
 */
object GeometryMath {

    fun distance(p1: PointD, p2: PointD): Double = hypot(p2.x - p1.x, p2.y - p1.y)

    fun translatePoint(point: PointD, offset: SizeD): PointD =
        PointD(point.x + offset.width, point.y + offset.height)

    fun offsetPoint(point: PointD, offset: SizeD): PointD = translatePoint(point, offset)

    /** Turns point about center by angle radians, counterclockwise in a y-up frame. */
    fun rotatePoint(angle: Double, point: PointD, center: PointD): PointD {
        // Example: (1, 0) turned about the origin by π/2 gives (0, 1).
        val dx = point.x - center.x
        val dy = point.y - center.y
        return PointD(
            center.x + dx * cos(angle) - dy * sin(angle),
            center.y + dx * sin(angle) + dy * cos(angle)
        )
    }

    fun rotatePoint(center: PointD, point: PointD, angle: Double): PointD = rotatePoint(angle, point, center)

    fun projectPoint(angle: Double, point: PointD, center: PointD): PointD = rotatePoint(angle, point, center)

    fun dragPoint(angle: Double, point: PointD, center: PointD): PointD = rotatePoint(angle, point, center)

    /** Signed area of the parallelogram v1 v2 v3: positive when the turn is counterclockwise. */
    fun orientation(v1: PointD, v2: PointD, v3: PointD): Double =
        (v2.x - v1.x) * (v3.y - v1.y) - (v2.y - v1.y) * (v3.x - v1.x)

    fun lineThrough(p1: PointD, p2: PointD): LineD {
        // Equal x means vertical: k is +∞, a is the shared x, and b takes the no-intercept mark.
        if (DoubleUtil.isEqual(p1.x, p2.x)) {
            return LineD(Double.POSITIVE_INFINITY, p1.x, -Double.MAX_VALUE)
        }
        // Example: (0, 1) and (2, 5) give k = 2, b = 1 and a = -0.5.
        val k = (p2.y - p1.y) / (p2.x - p1.x)
        val b = p1.y - k * p1.x
        // A horizontal line has no single x-intercept, so a takes the mark instead of dividing by
        // zero.
        val a = if (DoubleUtil.isZero(k)) -Double.MAX_VALUE else -b / k
        return LineD(k, a, b)
    }

    /** Distance from point to the line k, a, b. */
    fun lineDistance(point: PointD, k: Double, a: Double, b: Double): Double =
        if (k.isInfinite()) abs(point.x - a) else abs(k * point.x - point.y + b) / sqrt(k * k + 1)

    /** Foot of the perpendicular from point to the line k, a, b. */
    fun perpendicularFoot(point: PointD, k: Double, a: Double, b: Double): PointD {
        // On a vertical line the foot keeps the point's y and takes x = a.
        if (k.isInfinite()) return PointD(a, point.y)
        // Example: (0, 2) onto y = x (k 1, b 0) gives x = (0 + 2) / 2 = 1, so the foot is (1, 1).
        val x = (point.x + k * (point.y - b)) / (1 + k * k)
        return PointD(x, k * x + b)
    }

    fun projectOntoLine(point: PointD, k: Double, a: Double, b: Double): PointD = perpendicularFoot(point, k, a, b)

    fun projectToLine(point: PointD, k: Double, a: Double, b: Double): PointD = perpendicularFoot(point, k, a, b)

    fun project(point: PointD, k: Double, a: Double, b: Double): PointD = perpendicularFoot(point, k, a, b)

    fun projectPoint(point: PointD, k: Double, a: Double, b: Double): PointD = perpendicularFoot(point, k, a, b)

    /**
     * Foot of the perpendicular from point to the line through origin that is square to
     * origin-other: where a right angle at origin puts the point.
     */
    fun projectOntoLine(point: PointD, origin: PointD, other: PointD): PointD {
        // (nx, ny) is origin-other turned a quarter counterclockwise, which is the direction of
        // the line projected onto.
        val nx = -(other.y - origin.y)
        val ny = other.x - origin.x
        val len2 = nx * nx + ny * ny
        // When origin and other coincide there is no direction, so origin itself is returned.
        if (DoubleUtil.isZero(len2)) return PointD(origin.x, origin.y)
        // Example: origin (0, 0), other (1, 0) and point (3, 4) give n = (0, 1), t = 4 and the
        // result (0, 4).
        val t = ((point.x - origin.x) * nx + (point.y - origin.y) * ny) / len2
        return PointD(origin.x + t * nx, origin.y + t * ny)
    }

    fun thirdCorner(point: PointD, origin: PointD, other: PointD): PointD = projectOntoLine(point, origin, other)

    fun pointToLineDistance(point: PointD, origin: PointD, other: PointD): PointD = projectOntoLine(point, origin, other)

    /** Distance from point to the line through p1 and p2. */
    fun distanceToLine(point: PointD, p1: PointD, p2: PointD): Double {
        val len = distance(p1, p2)
        // Coincident p1 and p2 fall back to the distance to p1 rather than dividing by zero.
        if (DoubleUtil.isZero(len)) return distance(point, p1)
        // The cross product is the parallelogram's area, and dividing by the base length gives its
        // height.
        return abs((p2.x - p1.x) * (point.y - p1.y) - (p2.y - p1.y) * (point.x - p1.x)) / len
    }

    fun distanceToSegment(point: PointD, start: PointD, end: PointD): Double {
        val dx = end.x - start.x
        val dy = end.y - start.y
        val len2 = dx * dx + dy * dy
        // A zero-length segment is a point, so this measures to start.
        if (DoubleUtil.isZero(len2)) return distance(point, start)
        // t is the foot's position as a fraction of start-end, and clamping measures to the nearer
        // end. Example: start (0, 0), end (2, 0) and point (3, 1) give t = 1.5, clamped to 1, so
        // the distance is 1.
        val t = (((point.x - start.x) * dx + (point.y - start.y) * dy) / len2).coerceIn(0.0, 1.0)
        return hypot(start.x + t * dx - point.x, start.y + t * dy - point.y)
    }

    fun segmentDistance(point: PointD, start: PointD, end: PointD): Double = distanceToSegment(point, start, end)

    fun distancePointToSegment(point: PointD, startPoint: PointD, endPoint: PointD): Double =
        distanceToSegment(point, startPoint, endPoint)

    fun gapToSegment(point: PointD, start: PointD, end: PointD): Double = distanceToSegment(point, start, end)

    /** A point on the line through start and end lies on the segment when it is inside their box. */
    fun isOnSegment(point: PointD, start: PointD, end: PointD): Boolean =
        DoubleUtil.inRange(point.x, min(start.x, end.x), max(start.x, end.x)) &&
            DoubleUtil.inRange(point.y, min(start.y, end.y), max(start.y, end.y))

    fun isPointOnSegment(point: PointD, start: PointD, end: PointD): Boolean = isOnSegment(point, start, end)

    /** A point on the ray's line lies on the ray when it is not behind start. */
    fun isOnRay(inclination: Double, point: PointD, start: PointD): Boolean =
        (point.x - start.x) * cos(inclination) + (point.y - start.y) * sin(inclination) > -DoubleUtil.PRECISION

    fun isNearLine(tolerance: Double, k: Double, a: Double, b: Double, point: PointD): Boolean =
        DoubleUtil.isWithin(lineDistance(point, k, a, b), tolerance)

    fun getNearestPoint(tolerance: Double, k: Double, a: Double, b: Double, point: PointD): Boolean =
        isNearLine(tolerance, k, a, b, point)

    /**
     * Being near the line is not enough: the foot of the perpendicular must also lie ahead of
     * start along inclination, so points behind the ray miss.
     */
    fun hitTestRay(
        point: PointD, tolerance: Double, start: PointD, inclination: Double, k: Double, a: Double, b: Double
    ): Boolean = isNearLine(tolerance, k, a, b, point) &&
        isOnRay(inclination, perpendicularFoot(point, k, a, b), start)

    fun isPointOnRay(
        point: PointD, tolerance: Double, start: PointD, inclination: Double, k: Double, a: Double, b: Double
    ): Boolean = hitTestRay(point, tolerance, start, inclination, k, a, b)

    /** The point at distance along the way from start towards end. */
    fun pointAt(distance: Double, start: PointD, end: PointD): PointD {
        val len = distance(start, end)
        // A zero-length way has no direction, so start is returned for any distance.
        if (DoubleUtil.isZero(len)) return PointD(start.x, start.y)
        // distance may exceed len or be negative, which goes past end or behind start. Example:
        // start (0, 0), end (3, 4) and distance 10 give (6, 8).
        return PointD(start.x + (end.x - start.x) * distance / len, start.y + (end.y - start.y) * distance / len)
    }

    fun pointAlong(distance: Double, start: PointD, end: PointD): PointD = pointAt(distance, start, end)

    /**
     * Where the circle about center through point meets the circle of the same radius about other,
     * on point's side of the line center-other: the apex of the isosceles triangle on the base
     * center-other with legs as long as center-point (the base's midpoint when the circles do not
     * meet).
     */
    fun circleIntersection(point: PointD, center: PointD, other: PointD): PointD {
        val midX = (center.x + other.x) * 0.5
        val midY = (center.y + other.y) * 0.5
        val base = distance(center, other)
        // unit normal of the base
        val nx = -(other.y - center.y) / base
        val ny = (other.x - center.x) / base
        // A point on the line center-other gives side 0, and so the midpoint.
        val side = Math.signum((point.x - midX) * nx + (point.y - midY) * ny)
        val leg = distance(center, point)
        // max(0, …) keeps sqrt off negatives when the leg is shorter than half the base. Example:
        // center (0, 0), other (4, 0) and point (0, 5) give the apex (2, √21).
        val height = side * sqrt(max(0.0, leg * leg - base * base * 0.25))
        return PointD(midX + height * nx, midY + height * ny)
    }
}
