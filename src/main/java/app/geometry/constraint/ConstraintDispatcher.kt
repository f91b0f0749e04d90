/*
 * Routes a changed key string to one of several geometry objects, chosen by the integer selector
 * fixed at construction. Most selectors cast the receiver to a fixed type and call its setKey, or
 * refresh for the two tool types. Seven selectors (1, 4, 7, 10, 12, 15, 18) ignore the key and
 * instead work on an outline handler. When the handler's element exists and is dirty, they snap
 * the handler's point element onto that shape and write both its coordinate and its polar form.
 * Otherwise they reset those two slots. Each receiver cast is unchecked, so a receiver of the
 * wrong type fails at runtime.
 */
package app.geometry.constraint

import app.callbacks.CircleElement
import app.callbacks.PointOnLineElement
import app.callbacks.CircleOutline
import app.callbacks.EllipseElement
import app.callbacks.EllipseOutline
import app.callbacks.FunctionElement
import app.callbacks.FunctionOutline
import app.callbacks.LineOutlineHandler
import app.callbacks.PointOnDistanceElement
import app.callbacks.PolygonOutlineHandler
import app.callbacks.RayElement
import app.callbacks.RayOutlineHandler
import app.callbacks.SegmentElement
import app.callbacks.SegmentOutlineHandler
import app.geometry.circle.CircleByCenterPointDef
import app.geometry.circle.CircleByCenterPointTool
import app.geometry.circle.CircleByCenterRadiusDef
import app.geometry.circle.CircleByCenterRadiusTool
import app.geometry.circle.CircleCenterRadiusDef
import app.geometry.circle.CircleShape
import com.briravo.eflib.math.structure.PointD
import app.util2.GeometryMath
import geometry.lines.PolygonMeasures
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import app.geometry.GeometryUtils
import app.util.AppUtils
import app.util.CollectionUtils2
import java.util.ArrayList

/**
 * Bound function reference that forwards a changed key to the receiver chosen by [selector].
 */
class ConstraintDispatcher(
    arity: Int, val receiver: Any?, owner: Class<*>, name: String,
    signature: String, flags: Int, val selector: Int
) : (String) -> Unit {

    /**
     * Dispatch depends on selector alone. Any value without its own branch, including anything
     * below 0 or above 28, falls to the else branch and treats the receiver as
     * CircleByCenterRadiusDef.
     */
    override fun invoke(key: String) {
        when (selector) {
            0 -> (this.receiver as PointElement).setKey(key)

            // Circle outline: keeps an angle taken from the centre and the old point, and replaces
            // the point's distance from the centre with the circle's radius.
            1 -> {
                val receiver = this.receiver as CircleOutline
                val schema = receiver.outlinePoint.element as CircleElement
                val slotPointCoord = schema.findSlot("PointCoordinate").value
                val slotPointPolar2 = schema.findSlot("PointPolar").value
                val elt = receiver.element
                // Snapping runs only when the outline's element is present and flagged dirty;
                // otherwise both point slots are reset so no earlier position stays in them.
                if (elt != null && elt.dirty) {
                    // The point schema is disabled around the slot writes below and switched back
                    // on only at the end of this branch.
                    schema.enabled = false
                    val cenp = GeometryUtils.getPoint(elt, "CircleCenter")
                    val cenrad = GeometryUtils.getDouble(elt, "CircleRadius")
                    val oldpoint = slotPointCoord.point()
                    val theta = GeometryUtils.angleTo(cenp, oldpoint.x, oldpoint.y - cenp.y)
                    schema.findSlot("AngleInclination").value.setValue(theta)
                    // Worked example: centre (1, 2), radius 3 and theta 0 give (4, 2); theta π/2
                    // gives (1, 5).
                    val x = cenp.x + cenrad * cos(theta)
                    val y = cenp.y + cenrad * sin(theta)
                    val point = PointD(x, y)
                    slotPointCoord.setValue(point)
                    // The polar slot is filled from the same snapped point, so the two
                    // representations agree.
                    slotPointPolar2.setValue(point.toPolar())
                    schema.enabled = true
                } else {
                    slotPointCoord.reset()
                    slotPointPolar2.reset()
                }
            }

            // Paired selectors such as 2 and 3 run the identical call on the same receiver type.
            2 -> (this.receiver as CircleElement).setKey(key)

            3 -> (this.receiver as CircleElement).setKey(key)

            // Ellipse outline: same pattern as the circle branch, but AppUtils.ellipsePointAt
            // places the point from theta, both semi-axes, the ellipse's own inclination and its
            // centre.
            4 -> {
                val receiver = this.receiver as EllipseOutline
                val schema = receiver.outlinePoint.element as EllipseElement
                val slotPointCoord = schema.findSlot("PointCoordinate").value
                val slotPointPolar = schema.findSlot("PointPolar").value
                val elt = receiver.element
                if (elt != null && elt.dirty) {
                    schema.enabled = false
                    val eccp = GeometryUtils.getPoint(elt, "EllipseCenter")
                    val eccpmax = GeometryUtils.getDouble(elt, "EllipseSemiMajorAxis")
                    val eccpmin = GeometryUtils.getDouble(elt, "EllipseSemiMinorAxis")
                    val eccpdegs = GeometryUtils.getDouble(elt, "AngleInclination")
                    val oldpoint = slotPointCoord.point()
                    val theta = GeometryUtils.angleTo(eccp, oldpoint.x, oldpoint.y - eccp.y)
                    // The computed theta goes into the point schema's AngleInclination slot, which
                    // is separate from the ellipse inclination read above from the element.
                    schema.findSlot("AngleInclination").value.setValue(theta)
                    val point = AppUtils.ellipsePointAt(
                        theta, eccpmax, eccpmin, eccpdegs, eccp
                    )
                    slotPointCoord.setValue(point)
                    slotPointPolar.setValue(point.toPolar())
                    schema.enabled = true
                } else {
                    slotPointCoord.reset()
                    slotPointPolar.reset()
                }
            }

            5 -> (this.receiver as EllipseElement).setKey(key)

            6 -> (this.receiver as EllipseElement).setKey(key)

            // Function outline: uses the same dirty check and enable bracketing as the other
            // outline branches.
            7 -> {
                val receiver = this.receiver as FunctionOutline
                val schema = receiver.outlinePoint.element as FunctionElement
                val pointCoord = schema.findSlot("PointCoordinate").value
                val massPolar = schema.findSlot("PointPolar").value
                val elt = receiver.element
                if (elt != null && elt.dirty) {
                    schema.enabled = false
                    // The expression and the current point are read, but the point is always cleared.
                    elt.findSlot("Expression").value.toString()
                    pointCoord.point()
                    val point = PointD.empty()
                    pointCoord.setValue(point)
                    massPolar.setValue(point.toPolar())
                    schema.enabled = true
                } else {
                    pointCoord.reset()
                    massPolar.reset()
                }
            }

            8 -> (this.receiver as FunctionElement).setKey(key)

            9 -> (this.receiver as FunctionElement).setKey(key)

            10 -> {
                val save = this.receiver as LineOutlineHandler
                val schema = save.lineOutlinePoint.element as PointOnLineElement
                val pointCoord = schema.findSlot("PointCoordinate").value
                val massPolar = schema.findSlot("PointPolar").value
                val elt = save.element
                if (elt != null && elt.dirty) {
                    schema.enabled = false
                    val slopeK = GeometryUtils.getDouble(elt, "LineSlopeK")
                    val ldInterceptionA = GeometryUtils.getDouble(elt, "LineInterceptionA")
                    val ldInterceptionB = GeometryUtils.getDouble(elt, "LineInterceptionB")
                    // The stored point is replaced by its projection onto the line given by slope
                    // K and intercepts A and B.
                    val p2d: PointD = GeometryMath.projectOntoLine(
                        pointCoord.point(), slopeK, ldInterceptionA, ldInterceptionB
                    )
                    pointCoord.setValue(p2d)
                    massPolar.setValue(p2d.toPolar())
                    schema.enabled = true
                } else {
                    pointCoord.reset()
                    massPolar.reset()
                }
            }

            11 -> (this.receiver as PointOnLineElement).setKey(key)

            // Polygon outline: finds the edge nearest the point, turns the point's position into a
            // length along the perimeter, stores it in DoubleDistance and re-places the point at
            // that length.
            12 -> {
                val receiver = this.receiver as PolygonOutlineHandler
                val schemaPoint = receiver.polygonOutlinePoint.element as PointOnDistanceElement
                val pointCoord = schemaPoint.findSlot("PointCoordinate").value
                val massPolar = schemaPoint.findSlot("PointPolar").value
                val elt = receiver.element
                if (elt != null && elt.dirty) {
                    schemaPoint.enabled = false
                    val vertexSlots = elt.getPolygonVertexSlots()
                    // Vertices are gathered in slot order, each vertex slot adding through
                    // GeometryUtils.collectPoint.
                    val polypts: ArrayList<PointD> = ArrayList(CollectionUtils2.sizeOf(vertexSlots))
                    for (slot in vertexSlots) {
                        GeometryUtils.collectPoint(slot, polypts)
                    }
                    val pt = pointCoord.point()
                    val size = polypts.size
                    val last = size - 1
                    var nearestStart = last
                    // previous starts at the last vertex, so the first edge tested is the closing
                    // edge from the last vertex back to vertex 0.
                    var previous = last
                    var dist = 0.0
                    var minGap = Double.MAX_VALUE
                    var nearestEnd = 0
                    // find the closing-aware edge nearest to the point
                    for (i in 0 until size) {
                        val start = polypts[previous]
                        val end = polypts[i]
                        val gap = GeometryMath.gapToSegment(pt, start, end)
                        // Edges are ranked by gapToSegment, while dist keeps distanceToSegment for
                        // the winning edge. Only a strictly smaller gap replaces the best, so on
                        // ties the earlier edge wins.
                        if (gap < minGap) {
                            dist = GeometryMath.distanceToSegment(pt, start, end)
                            nearestEnd = i
                            nearestStart = previous
                            minGap = gap
                        }
                        previous = i
                    }
                    // add the lengths of all edges before the nearest one
                    var next = if (nearestEnd > 0) nearestEnd - 1 else last
                    // Example: for the square (0,0),(1,0),(1,1),(0,1) with nearest edge 1→2, next
                    // starts at 1, the loop runs once with j = 0 and adds edge 0→1 of length 1.
                    // When nearestStart is 0, nothing is added.
                    for (j in nearestStart - 1 downTo 0) {
                        val pt1 = polypts[j]
                        val pt2 = polypts[next]
                        dist += hypot(pt2.x - pt1.x, pt2.y - pt1.y)
                        next = j
                    }
                    // The accumulated length is written before the point is placed, so
                    // DoubleDistance and PointCoordinate describe the same position.
                    schemaPoint.findSlot("DoubleDistance").value.setValue(dist)
                    val point: PointD = PolygonMeasures.pointAtLength(dist, polypts)
                    pointCoord.setValue(point)
                    massPolar.setValue(point.toPolar())
                    schemaPoint.enabled = true
                } else {
                    pointCoord.reset()
                    massPolar.reset()
                }
            }

            13 -> (this.receiver as PointOnDistanceElement).setKey(key)

            14 -> (this.receiver as PointOnDistanceElement).setKey(key)

            // Ray outline: projects the point onto the ray's carrier line, then keeps it only if
            // GeometryMath.isOnRay accepts it for the stored angle and PointStart.
            15 -> {
                val save = this.receiver as RayOutlineHandler
                val schema = save.rayOutlinePoint.element as RayElement
                val pointCoord = schema.findSlot("PointCoordinate").value
                val massPolar = schema.findSlot("PointPolar").value
                val elt = save.element
                if (elt != null && elt.dirty) {
                    schema.enabled = false
                    val distanceValue = schema.findSlot("DoubleDistance").value
                    val ptEnd = GeometryUtils.getPoint(elt, "PointStart")
                    val angle: Double = GeometryUtils.getDouble(elt, "AngleInclination")
                    val slopeK: Double = GeometryUtils.getDouble(elt, "LineSlopeK")
                    val ldInterceptionA: Double = GeometryUtils.getDouble(elt, "LineInterceptionA")
                    val ldInterceptionB: Double = GeometryUtils.getDouble(elt, "LineInterceptionB")
                    val pnt = GeometryMath.projectOntoLine(
                        pointCoord.point(), slopeK, ldInterceptionA, ldInterceptionB
                    )
                    if (GeometryMath.isOnRay(angle, pnt, ptEnd)) {
                        // The distance is the Euclidean length from PointStart to the projection;
                        // for example, start (0, 0) and projection (3, 4) give 5.
                        val dist = hypot((ptEnd.x - pnt.x), (ptEnd.y - pnt.y))
                        distanceValue.setValue(dist)
                        pointCoord.setValue(pnt)
                        massPolar.setValue(pnt.toPolar())
                    } else {
                        // A projection that is not accepted collapses the point onto PointStart
                        // with distance 0.
                        distanceValue.setValue(0)
                        pointCoord.setValue(ptEnd)
                        massPolar.setValue(ptEnd.toPolar())
                    }
                    schema.enabled = true
                } else {
                    pointCoord.reset()
                    massPolar.reset()
                }
            }

            16 -> (this.receiver as RayElement).setKey(key)

            17 -> (this.receiver as RayElement).setKey(key)

            // Segment outline: the value from distanceToSegment is stored in DoubleDistance, and
            // pointAlong uses that same value to place the point between Point1 and Point2.
            18 -> {
                val receiver = this.receiver as SegmentOutlineHandler
                val schema = receiver.segmentOutlinePoint.element as SegmentElement
                val pointCoord = schema.findSlot("PointCoordinate").value
                val massPolar = schema.findSlot("PointPolar").value
                val elt = receiver.element
                if (elt != null && elt.dirty) {
                    schema.enabled = false
                    val ptpx1 = GeometryUtils.getPoint(elt, "Point1")
                    val ptpx2 = GeometryUtils.getPoint(elt, "Point2")
                    val dist: Double = GeometryMath.distanceToSegment(
                        pointCoord.point(), ptpx1, ptpx2
                    )
                    schema.findSlot("DoubleDistance").value.setValue(dist)
                    val point: PointD = GeometryMath.pointAlong(dist, ptpx1, ptpx2)
                    pointCoord.setValue(point)
                    massPolar.setValue(point.toPolar())
                    schema.enabled = true
                } else {
                    pointCoord.reset()
                    massPolar.reset()
                }
            }

            19 -> (this.receiver as SegmentElement).setKey(key)

            20 -> (this.receiver as SegmentElement).setKey(key)

            21 -> (this.receiver as CircleShape).setKey(key)

            22 -> (this.receiver as CircleShape).setKey(key)

            // Tool receivers are refreshed with the key instead of having setKey called; selector
            // 28 does the same for CircleByCenterRadiusTool.
            23 -> (this.receiver as CircleByCenterPointTool).refresh(key)

            24 -> (this.receiver as CircleByCenterPointDef).setKey(key)

            25 -> (this.receiver as CircleByCenterPointDef).setKey(key)

            26 -> (this.receiver as CircleCenterRadiusDef).setKey(key)

            27 -> (this.receiver as CircleCenterRadiusDef).setKey(key)

            28 -> (this.receiver as CircleByCenterRadiusTool).refresh(key)

            else -> (this.receiver as CircleByCenterRadiusDef).setKey(key)
        }
    }
}
