/*
 * Computes the crossing points of two geometry elements (circles, lines, rays, segments and
 * polygons) and hands the resulting point list to a geometry view through a render handler. Each
 * intersect method reads the elements' numbers by string key through the private wrap helpers and
 * builds LineD values or circle data. It asks LineIntersections for raw candidates, keeps those
 * that pass isValid, that lie within any segment, ray or polygon edge involved, and that
 * DoubleUtil.isSamePoint does not match to a kept point, then calls syncPointCoordinates. An
 * instance's behaviour is fixed by kind, which the chosen constructor overload sets once; view and
 * handler hold the collaborators that parseToken and syncPointCoordinates cast to concrete types.
 * The intersect methods act only when both elements are dirty, and they need an instance built
 * with a GeometryView and a CrossingRender.
 */
package crossing

import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.geometry.io.GeometryIoUtils
import app.geometry.linking.CrossingRender
import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import expr.token.base.CrossingSearch
import expr.tokenizer.CrossingHandler
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import geometry.lines.LineIntersections
import app.util2.GeometryMath
import java.util.LinkedList
import kotlin.math.cos
import kotlin.math.sin

/*
 * Computes the crossing points between two geometry elements and passes them on to the geometry view.
 * [kind] selects which crossing variant an instance stands for; kind 1 delegates searches to a [CrossingSearch].
 */
class CrossingSolver : CrossingHandler, ElementInteraction {

    // region pointer

    override fun drag(location: PointD, threshold: Double) {
        // Dispatches on kind to a per-pair handler. Kinds 0 and 1 match no branch, and every
        // handler below has an empty body, so drag currently changes nothing for any kind.
        when (kind) {
            2 -> handlePointerCircleCircle(location, threshold)
            3 -> handlePointerCircleEllipse(location, threshold)
            4 -> handlePointerCircleFunction(location, threshold)
            5 -> handlePointerCirclePolygon(location, threshold)
            6 -> handlePointerEllipseEllipse(location, threshold)
            7 -> handlePointerEllipseFunction(location, threshold)
            8 -> handlePointerEllipsePolygon(location, threshold)
            9 -> handlePointerFunctionFunction(location, threshold)
            10 -> handlePointerLineCircle(location, threshold)
            11 -> handlePointerLineEllipse(location, threshold)
            12 -> handlePointerLineFunction(location, threshold)
            13 -> handlePointerLineLine(location, threshold)
            14 -> handlePointerLinePolygon(location, threshold)
            15 -> handlePointerLineRay(location, threshold)
            16 -> handlePointerPolygonFunction(location, threshold)
            17 -> handlePointerPolygonPolygon(location, threshold)
            18 -> handlePointerRayCircle(location, threshold)
            19 -> handlePointerRayEllipse(location, threshold)
            20 -> handlePointerRayFunction(location, threshold)
            21 -> handlePointerRayPolygon(location, threshold)
            22 -> handlePointerRayRay(location, threshold)
            23 -> handlePointerSegmentCircle(location, threshold)
            24 -> handlePointerSegmentEllipse(location, threshold)
            25 -> handlePointerSegmentFunction(location, threshold)
            26 -> handlePointerSegmentLine(location, threshold)
            27 -> handlePointerSegmentPolygon(location, threshold)
            28 -> handlePointerSegmentRay(location, threshold)
            29 -> handlePointerSegmentSegment(location, threshold)
        }
    }

    override fun translate(offsetAxes: SizeD) {
        // Every branch, else included, is empty, so the offset is ignored whatever the kind.
        when (kind) {
            2 -> {}
            3 -> {}
            4 -> {}
            5 -> {}
            6 -> {}
            7 -> {}
            8 -> {}
            9 -> {}
            10 -> {}
            11 -> {}
            12 -> {}
            13 -> {}
            14 -> {}
            15 -> {}
            16 -> {}
            17 -> {}
            18 -> {}
            19 -> {}
            20 -> {}
            21 -> {}
            22 -> {}
            23 -> {}
            24 -> {}
            25 -> {}
            26 -> {}
            27 -> {}
            28 -> {}
            else -> {}
        }
    }

    override fun parseToken(key: String?, bVal: Int, list: LinkedList<*>?): Int {
        // This works only when view holds a CrossingSearch, which the kind-1 constructor sets. Any
        // other object in view, or null, makes the cast throw. handler may be null; it is passed
        // on as the next CrossingHandler, and scan's result is returned unchanged.
        val next = handler as CrossingHandler?
        return (view as CrossingSearch).scan(key, bVal, list, next)
    }

    override fun containsPoint(ptClient: PointD, threshold: Double): Boolean {
        // Every branch yields false, so containsPoint returns false for every kind, point and
        // threshold.
        return when (kind) {
            2 -> false
            3 -> false
            4 -> false
            5 -> false
            6 -> false
            7 -> false
            8 -> false
            9 -> false
            10 -> false
            11 -> false
            12 -> false
            13 -> false
            14 -> false
            15 -> false
            16 -> false
            17 -> false
            18 -> false
            19 -> false
            20 -> false
            21 -> false
            22 -> false
            23 -> false
            24 -> false
            25 -> false
            26 -> false
            27 -> false
            28 -> false
            else -> false
        }
    }

    override fun hitTest(ptClient: PointD, threshold: Double): Boolean {
        // As in containsPoint, each branch yields false, so no pointer position ever hits an
        // instance of any kind.
        return when (kind) {
            2 -> false
            3 -> false
            4 -> false
            5 -> false
            6 -> false
            7 -> false
            8 -> false
            9 -> false
            10 -> false
            11 -> false
            12 -> false
            13 -> false
            14 -> false
            15 -> false
            16 -> false
            17 -> false
            18 -> false
            19 -> false
            20 -> false
            21 -> false
            22 -> false
            23 -> false
            24 -> false
            25 -> false
            26 -> false
            27 -> false
            28 -> false
            else -> false
        }
    }

    // endregion

    // region intercept functions

    fun intersectCircles(first: ElementSchema, second: ElementSchema) {
        // Both elements must be dirty. If either is clean the method returns before
        // syncPointCoordinates, so the view gets no update at all, not even an empty list. The
        // same guard opens every intersect method below.
        if (!first.dirty || !second.dirty) {
            return
        }

        // Centers and radii are read from the "CircleCenter" and "CircleRadius" properties of each
        // element.
        val centerA = wrapCenter(first)
        val radiusA = wrapRadius(first)
        val centerB = wrapCenter(second)
        val radiusB = wrapRadius(second)

        // calculate intersections
        val d = GeometryUtils.distance(centerA, centerB.y, centerB.x - centerA.x)
        // d2 is the sum of the radii. With d as the center distance, the when below picks the
        // first matching case: external tangency, internal tangency, two crossings, or none. The
        // tolerant isEqual tests come before the strict inequality, so nearly tangent circles
        // yield one point rather than two almost equal ones.
        val d2 = radiusA + radiusB
        val points = when {
            // circle A and circle B are tangent externally
            DoubleUtil.isEqual(d, d2) -> {
                // The touching point lies radiusA from center A, in the direction
                // GeometryUtils.angle gives toward B. For example, A at (0,0) with r=2 and B at
                // (5,0) with r=3 meet at (2,0) when that angle is 0.
                val angle = GeometryUtils.angle(centerA, centerB.x, centerB.y - centerA.y)
                val xx = centerA.x + radiusA * cos(angle)
                val yy = centerA.y + radiusA * sin(angle)
                listOf(PointD(xx, yy))
            }

            // circle A and circle B are tangent internally
            DoubleUtil.isEqual(d, Math.abs(radiusA - radiusB)) -> {
                // For internal tangency the point is reached from the larger circle's center,
                // along its own radius, toward the smaller circle. When the radii are equal the
                // else branch uses circle B.
                if (radiusA > radiusB) {
                    val angle = GeometryUtils.angle(centerA, centerB.x, centerB.y - centerA.y)
                    val xx = centerA.x + radiusA * cos(angle)
                    val yy = centerA.y + radiusA * sin(angle)
                    listOf(PointD(xx, yy))
                } else {
                    val angle = GeometryUtils.angle(centerB, centerA.x, centerA.y - centerB.y)
                    val xx = centerB.x + radiusB * cos(angle)
                    val yy = centerB.y + radiusB * sin(angle)
                    listOf(PointD(xx, yy))
                }
            }

            // circle A and circle B are intersect with two points
            Math.abs(radiusA - radiusB) < d && d < d2 -> {
                // v1 is the distance from center A, along the line of centers, to the chord
                // joining the two crossings; v2 is half that chord's length. For A at (0,0) with
                // r=5, B at (8,0) with r=5 and d=8: v1 = (64+25−25)/16 = 4, and v2 = sqrt(25−16) =
                // 3.
                val radiusASquared = radiusA * radiusA
                val v1 = (d * d + (radiusASquared - radiusB * radiusB)) / (2.0 * d)
                // The strict bounds of this branch, |rA−rB| < d < rA+rB, keep |v1| at most
                // radiusA, so the square root argument is not negative in exact arithmetic.
                val v2 = Math.sqrt(radiusASquared - v1 * v1)
                val deltaX1 = centerB.x - centerA.x
                val deltaY1 = centerB.y - centerA.y
                // (x1, y1) is the chord midpoint, reached by moving v1 along the unit vector from
                // A to B; in the example it is (4, 0).
                val x1 = v1 * deltaX1 / d + centerA.x
                val y1 = v1 * deltaY1 / d + centerA.y
                // offsetX and offsetY are the perpendicular of that unit vector scaled by v2. The
                // example gives offsetX 0 and offsetY 3, so the crossings are (4, 3) and (4, −3).
                val offsetX = deltaY1 * v2 / d
                val offsetY = deltaX1 * v2 / d
                listOf(PointD(x1 - offsetX, y1 + offsetY), PointD(x1 + offsetX, y1 - offsetY))
            }

            // circles do not cross
            else -> emptyList()
        }

        // join intersections
        val crossings = mutableListOf<PointD>()
        // filterTo appends each accepted point to crossings before testing the next candidate, so
        // the all check compares against the points kept so far and drops a later near-duplicate.
        // Points that fail isValid are rejected first.
        points.filterTo(crossings) {
            it.isValid() &&
                crossings.all { p -> DoubleUtil.isSamePoint(it, p).not() }
        }

        // toList passes a separate read-only snapshot rather than the working list; the same
        // pattern ends every intersect method.
        syncPointCoordinates(crossings.toList())
    }

    /*
     * Find the intersection for two lines.
     */
    fun intersectLines(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        // The "LineSlopeK", "LineInterceptionA" and "LineInterceptionB" properties go into LineD
        // in that order. intersectPolygons builds the same triple from two points as slope,
        // x-intercept and y-intercept.
        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val k2 = wrapK(second)
        val a2 = wrapA(second)
        val b2 = wrapB(second)

        val lineA = LineD(k1, a1, b1)
        val lineB = LineD(k2, a2, b2)
        // crossLines returns a single point, and it is kept only if isValid accepts it.
        val p = LineIntersections.crossLines(lineA, lineB)

        // join intersections
        val points = mutableListOf<PointD>()
        // points starts empty here, so at most one crossing is passed on.
        if (p.isValid()) {
            val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
            if (!duplicate) {
                points.add(p)
            }
        }

        // syncPointCoordinates is still called with an empty list when the lines yield no valid
        // point.
        syncPointCoordinates(points.toList())
    }

    /**
     * The first element is a line, the second a polygon. Each polygon edge becomes a LineD through
     * GeometryMath.lineThrough and is crossed with the line. A crossing is kept only when
     * isOnSegment places it between that edge's two vertices.
     */
    fun intersectLinePolygon(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val vertices = wrapPolygonVertices(second)
        val vertexCount = vertices.size

        // join intersections
        val points = mutableListOf<PointD>()
        // pre starts at the last index, so the first edge joins the last vertex back to the first
        // and the polygon is closed: vertices A, B, C give edges CA, AB and BC. With no vertices
        // the loop never runs and an empty list is synced.
        var pre = vertexCount - 1
        val lineA = LineD(k1, a1, b1)
        for (cur in 0 until vertexCount) {
            val vertexA = vertices[pre]
            val vertexB = vertices[cur]
            val lineB = GeometryMath.lineThrough(vertexA, vertexB)
            val p = LineIntersections.crossLines(lineA, lineB)

            // join intersections
            if (p.isValid() && GeometryMath.isOnSegment(p, vertexA, vertexB)) {
                // A crossing exactly at a vertex lies on both edges that meet there; this check
                // keeps a single copy of it.
                val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
                if (!duplicate) {
                    points.add(p)
                }
            }

            pre = cur
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * The first element is a line, the second a ray. The ray's own slope and intercept keys give
     * its carrier line, and its "PointStart" and "AngleInclination" properties limit it to one
     * direction from its start.
     */
    fun intersectLineRay(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val k2 = wrapK(second)
        val a2 = wrapA(second)
        val b2 = wrapB(second)
        val start = wrapPointStart(second)
        val incl = wrapInclination(second)
        val lineA = LineD(k1, a1, b1)
        val lineB = LineD(k2, a2, b2)
        val p = LineIntersections.crossLines(lineA, lineB)

        // join intersections
        val points = mutableListOf<PointD>()
        if (p.isValid()) {
            // A crossing is kept only if the angle GeometryUtils.angle reports from the ray's
            // start to the point equals the stored inclination within DoubleUtil.isEqual
            // tolerance. A point on the carrier line whose angle differs is dropped.
            val angle = GeometryUtils.angle(start, p.x, p.y - start.y)
            if (DoubleUtil.isEqual(incl, angle)) {
                val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
                if (!duplicate) {
                    points.add(p)
                }
            }
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * Edges of the first polygon are built inline and those of the second through lineThrough.
     * Every pair of edges is crossed, so the work grows with the product of the two vertex counts.
     * A crossing must lie on both edges.
     */
    fun intersectPolygons(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val vertices1 = wrapPolygonVertices(first)
        val vertices2 = wrapPolygonVertices(second)
        val vertexCount1 = vertices1.size
        val vertexCount2 = vertices2.size

        val points = mutableListOf<PointD>()
        var pre1 = vertexCount1 - 1
        for (cur1 in 0 until vertexCount1) {
            val vertexA1 = vertices1[pre1]
            val vertexB1 = vertices1[cur1]
            val aA1 = vertexA1.x
            val aB1 = vertexA1.y
            val bA1 = vertexB1.x
            val bB1 = vertexB1.y
            val k1: Double
            val a1: Double
            val b1: Double
            when {
                // Vertical edge: the slope is +infinity, a holds the shared x, and b is set to
                // -Double.MAX_VALUE because such an edge has no y-intercept.
                DoubleUtil.isEqual(aA1, bA1) -> {
                    k1 = Double.POSITIVE_INFINITY
                    a1 = aA1
                    b1 = -Double.MAX_VALUE
                }
                // Horizontal edge: the slope is 0, b holds the shared y, and a is
                // -Double.MAX_VALUE. The vertical test runs first, so an edge whose two endpoints
                // coincide is encoded as vertical.
                DoubleUtil.isEqual(aB1, bB1) -> {
                    k1 = 0.0
                    a1 = -Double.MAX_VALUE
                    b1 = aB1
                }
                else -> {
                    // General edge: k is the slope, a = x − y/k is where the line meets y=0, and b
                    // = y − k·x is where it meets x=0. The edge (1,1)→(3,5) gives k 2, a 0.5 and b
                    // −1.
                    k1 = (bB1 - aB1) / (bA1 - aA1)
                    a1 = aA1 - aB1 / k1
                    b1 = aB1 - k1 * aA1
                }
            }
            val lineA = LineD(k1, a1, b1)

            var pre2 = vertexCount2 - 1
            for (cur2 in 0 until vertexCount2) {
                val vertexA2 = vertices2[pre2]
                val vertexB2 = vertices2[cur2]
                val lineB = GeometryMath.lineThrough(vertexA2, vertexB2)
                val p = LineIntersections.crossLines(lineA, lineB)

                // join intersections
                if (p.isValid() &&
                    GeometryMath.isOnSegment(p, vertices1[pre1], vertices1[cur1]) &&
                    GeometryMath.isOnSegment(p, vertexA2, vertexB2)
                ) {
                    // A crossing at a vertex of either polygon is found on two neighbouring edges,
                    // so this check keeps one copy.
                    val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
                    if (!duplicate) {
                        points.add(p)
                    }
                }

                pre2 = cur2
            }

            pre1 = cur1
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * The first element is a ray, the second a circle. crossLineCircle gives candidates on the
     * ray's carrier line. Each one must be valid, pass the same start-and-inclination angle test
     * as intersectLineRay, and differ from the points already kept.
     */
    fun intersectRayCircle(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val start = wrapPointStart(first)
        val incl = wrapInclination(first)
        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val center = wrapCenter(second)
        val radius = wrapRadius(second)

        // join intersections
        val line = LineD(k1, a1, b1)
        val points = mutableListOf<PointD>()
        LineIntersections.crossLineCircle(line, center, radius)
            .filterTo(points) {
                // The if/else returns false for invalid candidates, so the angle is only computed
                // for valid ones.
                if (it.isValid()) {
                    val angle = GeometryUtils.angle(start, it.x, it.y - start.y)
                    DoubleUtil.isEqual(incl, angle) &&
                        points.all { p -> DoubleUtil.isSamePoint(it, p).not()
                    }
                } else
                    false
            }

        syncPointCoordinates(points.toList())
    }

    /**
     * The ray's carrier line is crossed with each closed polygon edge. A point counts when
     * GeometryMath.isOnRay accepts it for the ray's inclination and start, and isOnSegment places
     * it on that edge. Unlike intersectRayCircle, this method uses isOnRay rather than a direct
     * angle comparison.
     */
    fun intersectRayPolygon(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val start = wrapPointStart(first)
        val incl = wrapInclination(first)
        val vertices = wrapPolygonVertices(second)
        val vertexCount = vertices.size

        // iterate edges
        val points = mutableListOf<PointD>()
        var pre = vertexCount - 1
        val lineA = LineD(k1, a1, b1)
        for (cur in 0 until vertexCount) {
            val vertexA = vertices[pre]
            val vertexB = vertices[cur]
            val lineB = GeometryMath.lineThrough(vertexA, vertexB)
            val p = LineIntersections.crossLines(lineA, lineB)

            // join intersections
            if (p.isValid() &&
                GeometryMath.isOnRay(incl, p, start) &&
                GeometryMath.isOnSegment(p, vertexA, vertexB)
            ) {
                val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
                if (!duplicate) {
                    points.add(p)
                }
            }

            pre = cur
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * The carrier lines of both rays are crossed once. The point must pass isOnRay for each ray's
     * own inclination and start, so it lies ahead of both starts.
     */
    fun intersectRays(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val k2 = wrapK(second)
        val a2 = wrapA(second)
        val b2 = wrapB(second)
        val start1 = wrapPointStart(first)
        val incl1 = wrapInclination(first)
        val start2 = wrapPointStart(second)
        val incl2 = wrapInclination(second)

        val lineA = LineD(k1, a1, b1)
        val lineB = LineD(k2, a2, b2)
        val p = LineIntersections.crossLines(lineA, lineB)

        // join intersections
        val points = mutableListOf<PointD>()
        if (p.isValid() && GeometryMath.isOnRay(incl1, p, start1) &&
            GeometryMath.isOnRay(incl2, p, start2)) {
            val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
            if (!duplicate) {
                points.add(p)
            }
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * The first element is a segment, bounded by its "Point1" and "Point2" properties, and the
     * second is a circle. Candidates from crossLineCircle that isOnSegment places outside those
     * endpoints are discarded.
     */
    fun intersectSegmentCircle(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val point1 = wrapPoint1(first)
        val point2 = wrapPoint2(first)
        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val center = wrapCenter(second)
        val radius = wrapRadius(second)

        // join intersections
        val line = LineD(k1, a1, b1)
        val points = mutableListOf<PointD>()
        LineIntersections.crossLineCircle(line, center, radius)
            .filterTo(points) {
                it.isValid() &&
                    GeometryMath.isOnSegment(it, point1, point2) &&
                    points.all { p -> DoubleUtil.isSamePoint(it, p).not() }
            }

        syncPointCoordinates(points.toList())
    }

    /**
     * The first element is the segment, read both as a line and by its endpoints. Only its extent
     * limits the crossing; the second element is taken as an unbounded line.
     */
    fun intersectSegmentLine(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val k2 = wrapK(second)
        val a2 = wrapA(second)
        val b2 = wrapB(second)
        val point1 = wrapPoint1(first)
        val point2 = wrapPoint2(first)

        // calculate the intersections
        val lineA = LineD(k1, a1, b1)
        val lineB = LineD(k2, a2, b2)
        val p = LineIntersections.crossLines(lineA, lineB)

        val points = mutableListOf<PointD>()
        if (p.isValid() && GeometryMath.isOnSegment(p, point1, point2)) {
            val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
            if (!duplicate) {
                points.add(p)
            }
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * Segment against polygon uses the same closed-edge walk as intersectLinePolygon. A crossing
     * must fall between the segment's endpoints and between the current edge's vertices.
     */
    fun intersectSegmentPolygon(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val point1 = wrapPoint1(first)
        val point2 = wrapPoint2(first)
        val vertices = wrapPolygonVertices(second)
        val vertexCount = vertices.size

        // iterate edges
        val points = mutableListOf<PointD>()
        var pre = vertexCount - 1
        val lineA = LineD(k1, a1, b1)
        for (cur in 0 until vertexCount) {
            val vertexA = vertices[pre]
            val vertexB = vertices[cur]
            val lineB = GeometryMath.lineThrough(vertexA, vertexB)
            val p = LineIntersections.crossLines(lineA, lineB)

            if (p.isValid() &&
                GeometryMath.isOnSegment(p, point1, point2) &&
                GeometryMath.isOnSegment(p, vertexA, vertexB)
            ) {
                val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
                if (!duplicate) {
                    points.add(p)
                }
            }

            pre = cur
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * The crossing of the two carrier lines must lie between the segment's endpoints and pass
     * isOnRay for the ray, which is the second element.
     */
    fun intersectSegmentRay(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val k2 = wrapK(second)
        val a2 = wrapA(second)
        val b2 = wrapB(second)
        val point1 = wrapPoint1(first)
        val point2 = wrapPoint2(first)
        val start = wrapPointStart(second)
        val incl = wrapInclination(second)

        // calculate the intersections
        val lineA = LineD(k1, a1, b1)
        val lineB = LineD(k2, a2, b2)
        val p = LineIntersections.crossLines(lineA, lineB)

        // join intersections
        val points = mutableListOf<PointD>()
        if (p.isValid() && GeometryMath.isOnSegment(p, point1, point2) &&
            GeometryMath.isOnRay(incl, p, start)
        ) {
            val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
            if (!duplicate) {
                points.add(p)
            }
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * The single carrier-line crossing is kept only when it lies within both segments, each
     * bounded by its own "Point1" and "Point2".
     */
    fun intersectSegments(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val k2 = wrapK(second)
        val a2 = wrapA(second)
        val b2 = wrapB(second)
        val point11 = wrapPoint1(first)
        val point12 = wrapPoint2(first)
        val point21 = wrapPoint1(second)
        val point22 = wrapPoint2(second)

        // calculate the intersections
        val lineA = LineD(k1, a1, b1)
        val lineB = LineD(k2, a2, b2)
        val p = LineIntersections.crossLines(lineA, lineB)

        // join intersections
        val points = mutableListOf<PointD>()
        if (p.isValid() && GeometryMath.isOnSegment(p, point11, point12) &&
            GeometryMath.isOnSegment(p, point21, point22)
        ) {
            val duplicate = points.any { DoubleUtil.isSamePoint(p, it) }
            if (!duplicate) {
                points.add(p)
            }
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * The first element is a circle, the second a polygon. Each closed edge is encoded inline and
     * crossed with the circle. Because points accumulates across edges, the all check also spans
     * crossings found on earlier edges, so a crossing at a shared vertex is kept once.
     */
    fun intersectCirclePolygon(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val center = wrapCenter(first)
        val radius = wrapRadius(first)
        val vertices = wrapPolygonVertices(second)
        val vertexCount = vertices.size

        // iterate through edges of polygon
        val points = mutableListOf<PointD>()
        var pre = vertexCount - 1
        for (cur in 0 until vertexCount) {
            val vertexA = vertices[pre]
            val vertexB = vertices[cur]
            val aA = vertexA.x
            val aB = vertexA.y
            val bA = vertexB.x
            val bB = vertexB.y
            val k: Double
            val a: Double
            val b: Double

            // Same slope and intercept encoding as in intersectPolygons, including the vertical
            // and horizontal special cases.
            when {
                DoubleUtil.isEqual(aA, bA) -> {
                    k = Double.POSITIVE_INFINITY
                    a = aA
                    b = -Double.MAX_VALUE
                }
                DoubleUtil.isEqual(aB, bB) -> {
                    k = 0.0
                    a = -Double.MAX_VALUE
                    b = aB
                }
                else -> {
                    k = (bB - aB) / (bA - aA)
                    a = aA - aB / k
                    b = aB - k * aA
                }
            }

            // calculate intersections
            val line = LineD(k, a, b)
            LineIntersections.crossLineCircle(line, center, radius)
                .filterTo(points) {
                    if (it.isValid())
                        GeometryMath.isOnSegment(it, vertexA, vertexB) &&
                            points.all { p -> DoubleUtil.isSamePoint(it, p).not() }
                    else
                        false
                }

            pre = cur
        }

        syncPointCoordinates(points.toList())
    }

    /**
     * A line against a circle has no extent to check. The result is every distinct valid candidate
     * crossLineCircle returns, in its order.
     */
    fun intersectLineCircle(first: ElementSchema, second: ElementSchema) {
        if (!first.dirty || !second.dirty) {
            return
        }

        val k1 = wrapK(first)
        val a1 = wrapA(first)
        val b1 = wrapB(first)
        val center = wrapCenter(second)
        val radius = wrapRadius(second)

        // join intersections
        val line = LineD(k1, a1, b1)
        val points = mutableListOf<PointD>()
        LineIntersections.crossLineCircle(line, center, radius)
            .filterTo(points) {
                it.isValid() &&
                points.all { p -> DoubleUtil.isSamePoint(it, p).not() }
            }

        syncPointCoordinates(points.toList())
    }
    // endregion

    // region element properties, read by key

    private fun wrapK(line: ElementSchema) = GeometryUtils.getDouble(line, "LineSlopeK")

    /**
     * Like wrapK, each wrap helper reads one named property through GeometryUtils. The key strings
     * must match the element's property names exactly, and the parameter names only show which
     * element role is expected.
     */
    private fun wrapA(line: ElementSchema) = GeometryUtils.getDouble(line, "LineInterceptionA")

    private fun wrapB(line: ElementSchema) = GeometryUtils.getDouble(line, "LineInterceptionB")

    /**
     * "PointStart" and "AngleInclination" are read from whichever element plays the ray in the
     * calling method.
     */
    private fun wrapPointStart(ray: ElementSchema) = GeometryUtils.getPoint(ray, "PointStart")

    private fun wrapInclination(ray: ElementSchema) = GeometryUtils.getDouble(ray, "AngleInclination")

    private fun wrapPoint1(ray: ElementSchema) = GeometryUtils.getPoint(ray, "Point1")

    private fun wrapPoint2(ray: ElementSchema) = GeometryUtils.getPoint(ray, "Point2")

    private fun wrapCenter(circle: ElementSchema) = GeometryUtils.getPoint(circle, "CircleCenter")

    private fun wrapRadius(circle: ElementSchema) = GeometryUtils.getDouble(circle, "CircleRadius")

    /**
     * Concatenates the vertices from every slot that getPolygonVertexSlots returns, in slot order.
     * That order decides which vertices the intersect loops join as edges. A fresh list is built
     * on each call.
     */
    private fun wrapPolygonVertices(polygon: ElementSchema): List<PointD> {
        val points = ArrayList<PointD>()
        for (slot in polygon.getPolygonVertexSlots()) {
            GeometryUtils.addVertices(slot, points)
        }
        return points
    }

    // endregion

    /**
     * Hands the found crossing points to the geometry view.
     */
    private fun syncPointCoordinates(points: List<PointD>) {
        // Both casts require view to be a GeometryView and handler to be a CrossingRender, as the
        // constructors for kinds 2 to 29 set them. On the no-arg instance, where both fields are
        // null, or with other types stored, the casts throw.
        GeometryIoUtils.syncPointCoordinates(view as GeometryView, handler as CrossingRender, points)
    }

    companion object {
        @JvmField
        @Volatile
        var Instance: CrossingSolver? = null

        @JvmStatic
        fun getInstance(): CrossingSolver {
            // The outer check skips the lock once an instance exists. The inner check, inside
            // synchronized, stops two threads that both saw null from each creating an instance.
            if (CrossingSolver.Instance == null) {
                synchronized(CrossingSolver::class.java) {
                    if (CrossingSolver.Instance == null)
                        // The shared instance comes from the no-arg constructor, so it has kind 0
                        // and null view and handler.
                        CrossingSolver.Instance = CrossingSolver()
                }
            }
            return CrossingSolver.Instance!!
        }
    }

    constructor() {
        // kind 0 matches no specific branch in drag, translate, containsPoint or hitTest, and view
        // and handler stay null.
        kind = 0
    }

    /**
     * Fixed for the instance's lifetime: 0 for the no-arg instance, 1 for the CrossingSearch
     * wrapper, and 2 to 29 for the element-pair crossings, each chosen by constructor overload.
     */
    @JvmField
    val kind: Int

    /**
     * Holds a CrossingSearch for kind 1 and a GeometryView for kinds 2 to 29. Its static type is
     * Any, so every use casts it.
     */
    @JvmField
    var view: Any? = null

    /**
     * Holds the next CrossingHandler for kind 1 and a CrossingRender for kinds 2 to 29; parseToken
     * and syncPointCoordinates cast it accordingly.
     */
    @JvmField
    var handler: Any? = null

    constructor(
        crossingSearch: CrossingSearch?,
        handler: CrossingHandler?
    ) {
        // Either argument may be null. parseToken then fails on the view cast, but a null handler
        // is forwarded as is.
        kind = 1
        this.view = crossingSearch
        this.handler = handler
    }

    constructor(
        geometryView: GeometryView, circleCircleCrossing: CrossingRender
    ) {
        // From here on, each constructor takes a GeometryView and a CrossingRender plus trailing
        // parameters that are never read. Their types only make the signatures distinct, so a
        // caller picks the kind by argument types. For example, (view, render, 'c', 1) selects
        // kind 15, and (view, render, 1.toByte(), 1) selects kind 10.
        kind = 2
        this.view = geometryView
        this.handler = circleCircleCrossing
    }

    constructor(
        geometryView: GeometryView, circleEllipseCrossing: CrossingRender, b: Byte
    ) {
        kind = 3
        this.view = geometryView
        this.handler = circleEllipseCrossing
    }

    constructor(
        geometryView: GeometryView, circleFunctionCrossing: CrossingRender, c: Char
    ) {
        kind = 4
        this.view = geometryView
        this.handler = circleFunctionCrossing
    }

    constructor(
        geometryView: GeometryView, circlePolygonCrossing: CrossingRender, i: Int
    ) {
        kind = 5
        this.view = geometryView
        this.handler = circlePolygonCrossing
    }

    constructor(
        geometryView: GeometryView, ellipseEllipseCrossing: CrossingRender, s: Short
    ) {
        kind = 6
        this.view = geometryView
        this.handler = ellipseEllipseCrossing
    }

    constructor(
        geometryView: GeometryView, ellipseFunctionCrossing: CrossingRender, b: Byte, bt: Boolean
    ) {
        kind = 7
        this.view = geometryView
        this.handler = ellipseFunctionCrossing
    }

    constructor(
        geometryView: GeometryView, ellipsePolygonCrossing: CrossingRender, b: Byte, b2: Byte
    ) {
        kind = 8
        this.view = geometryView
        this.handler = ellipsePolygonCrossing
    }

    constructor(
        geometryView: GeometryView, functionFunctionCrossing: CrossingRender, b: Byte, c: Char
    ) {
        kind = 9
        this.view = geometryView
        this.handler = functionFunctionCrossing
    }

    constructor(
        geometryView: GeometryView, lineCircleCrossing: CrossingRender, b: Byte, i: Int
    ) {
        kind = 10
        this.view = geometryView
        this.handler = lineCircleCrossing
    }

    constructor(
        geometryView: GeometryView, lineEllipseCrossing: CrossingRender, b: Byte, s: Short
    ) {
        kind = 11
        this.view = geometryView
        this.handler = lineEllipseCrossing
    }

    constructor(
        geometryView: GeometryView, lineFunctionCrossing: CrossingRender, c: Char, bt: Boolean
    ) {
        kind = 12
        this.view = geometryView
        this.handler = lineFunctionCrossing
    }

    constructor(
        geometryView: GeometryView, lineLineCrossing: CrossingRender, c: Char, b: Byte
    ) {
        kind = 13
        this.view = geometryView
        this.handler = lineLineCrossing
    }

    constructor(
        geometryView: GeometryView, linePolygonCrossing: CrossingRender, c: Char, c2: Char
    ) {
        kind = 14
        this.view = geometryView
        this.handler = linePolygonCrossing
    }

    constructor(
        geometryView: GeometryView, lineRayCrossing: CrossingRender, c: Char, i: Int
    ) {
        kind = 15
        this.view = geometryView
        this.handler = lineRayCrossing
    }

    constructor(
        geometryView: GeometryView, polygonFunctionCrossing: CrossingRender, c: Char, s: Short
    ) {
        kind = 16
        this.view = geometryView
        this.handler = polygonFunctionCrossing
    }

    constructor(
        geometryView: GeometryView, polygonPolygonCrossing: CrossingRender, i: Int, bt: Boolean
    ) {
        kind = 17
        this.view = geometryView
        this.handler = polygonPolygonCrossing
    }

    constructor(
        geometryView: GeometryView, rayCircleCrossing: CrossingRender, i: Int, b: Byte
    ) {
        kind = 18
        this.view = geometryView
        this.handler = rayCircleCrossing
    }

    constructor(
        geometryView: GeometryView, rayEllipseCrossing: CrossingRender, i: Int, c: Char
    ) {
        kind = 19
        this.view = geometryView
        this.handler = rayEllipseCrossing
    }

    constructor(
        geometryView: GeometryView, rayFunctionCrossing: CrossingRender, i: Int, i2: Int
    ) {
        kind = 20
        this.view = geometryView
        this.handler = rayFunctionCrossing
    }

    constructor(
        geometryView: GeometryView, rayPolygonCrossing: CrossingRender, i: Int, s: Short
    ) {
        kind = 21
        this.view = geometryView
        this.handler = rayPolygonCrossing
    }

    constructor(
        geometryView: GeometryView, rayRayCrossing: CrossingRender, s: Short, bt: Boolean
    ) {
        kind = 22
        this.view = geometryView
        this.handler = rayRayCrossing
    }

    constructor(
        geometryView: GeometryView, segmentCircleCrossing: CrossingRender, s: Short, b: Byte
    ) {
        kind = 23
        this.view = geometryView
        this.handler = segmentCircleCrossing
    }

    constructor(
        geometryView: GeometryView, segmentEllipseCrossing: CrossingRender, s: Short, c: Char
    ) {
        kind = 24
        this.view = geometryView
        this.handler = segmentEllipseCrossing
    }

    constructor(
        geometryView: GeometryView, segmentFunctionCrossing: CrossingRender, s: Short, i: Int
    ) {
        kind = 25
        this.view = geometryView
        this.handler = segmentFunctionCrossing
    }

    constructor(
        geometryView: GeometryView, segmentLineCrossing: CrossingRender, s: Short, s2: Short
    ) {
        kind = 26
        this.view = geometryView
        this.handler = segmentLineCrossing
    }

    constructor(
        geometryView: GeometryView, segmentSegmentCrossing: CrossingRender, bVal: Boolean, s: Short, s2: Short
    ) {
        // This overload sets kind 29 even though it comes before the kind-27 and kind-28
        // overloads. The three differ only in their last parameter type: Short here, Boolean for
        // 27 and Char for 28.
        kind = 29
        this.view = geometryView
        this.handler = segmentSegmentCrossing
    }

    constructor(
        geometryView: GeometryView, segmentPolygonCrossing: CrossingRender, bVal: Boolean, s: Short, bt: Boolean
    ) {
        kind = 27
        this.view = geometryView
        this.handler = segmentPolygonCrossing
    }

    constructor(
        geometryView: GeometryView, segmentRayCrossing: CrossingRender, bVal: Boolean, s: Short, c: Char
    ) {
        kind = 28
        this.view = geometryView
        this.handler = segmentRayCrossing
    }

    // region pointer handling per crossing kind

    private fun handlePointerCircleCircle(location: PointD?, threshold: Double) {}

    /**
     * Like every handler in this region, the body is empty. location is nullable here even though
     * drag always passes a non-null PointD.
     */
    private fun handlePointerCircleEllipse(location: PointD?, threshold: Double) {}

    private fun handlePointerCircleFunction(location: PointD?, threshold: Double) {}

    private fun handlePointerCirclePolygon(location: PointD?, threshold: Double) {}

    private fun handlePointerEllipseEllipse(location: PointD?, threshold: Double) {}

    private fun handlePointerEllipseFunction(location: PointD?, threshold: Double) {}

    private fun handlePointerEllipsePolygon(location: PointD?, threshold: Double) {}

    private fun handlePointerFunctionFunction(location: PointD?, threshold: Double) {}

    private fun handlePointerLineCircle(location: PointD?, threshold: Double) {}

    private fun handlePointerLineEllipse(location: PointD?, threshold: Double) {}

    private fun handlePointerLineFunction(location: PointD?, threshold: Double) {}

    private fun handlePointerLineLine(location: PointD?, threshold: Double) {}

    private fun handlePointerLinePolygon(location: PointD?, threshold: Double) {}

    private fun handlePointerLineRay(location: PointD?, threshold: Double) {}

    private fun handlePointerPolygonFunction(location: PointD?, threshold: Double) {}

    private fun handlePointerPolygonPolygon(location: PointD?, threshold: Double) {}

    private fun handlePointerRayCircle(location: PointD?, threshold: Double) {}

    private fun handlePointerRayEllipse(location: PointD?, threshold: Double) {}

    private fun handlePointerRayFunction(location: PointD?, threshold: Double) {}

    private fun handlePointerRayPolygon(location: PointD?, threshold: Double) {}

    private fun handlePointerRayRay(location: PointD?, threshold: Double) {}

    private fun handlePointerSegmentCircle(location: PointD?, threshold: Double) {}

    private fun handlePointerSegmentEllipse(location: PointD?, threshold: Double) {}

    private fun handlePointerSegmentFunction(location: PointD?, threshold: Double) {}

    private fun handlePointerSegmentLine(location: PointD?, threshold: Double) {}

    private fun handlePointerSegmentPolygon(location: PointD?, threshold: Double) {}

    private fun handlePointerSegmentRay(location: PointD?, threshold: Double) {}

    /**
     * The segment–segment handler is reached only from kind 29 in drag; translate, containsPoint
     * and hitTest have no kind-29 branch and fall to else.
     */
    private fun handlePointerSegmentSegment(location: PointD?, threshold: Double) {}

    // endregion
}
