/*
 * Handles editing and hit testing for a RegularTriangleSketch held by a PolygonController.
 * recalculate rebuilds vertices 2 and 3, the area and the perimeter from the centroid and vertex
 * 1. drag and translate change only those two inputs and then call refresh on the sketch. hitTest
 * and containsPoint work on the collected vertex points in axes coordinates and answer false while
 * the sketch's dirty flag is false.
 */
package app.geometry.triangle

import app.element.ElementInteraction
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import app.polygon.PolygonController
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.PolygonMeasures

class RegularTriangleTool(val geometryView: GeometryView, val regularTriangle: PolygonController) : ElementInteraction {

    fun recalculate(key: String) {
        // Precondition: the controller's element must be a RegularTriangleSketch, or this
        // unchecked cast throws ClassCastException.
        val rt = regularTriangle.element as RegularTriangleSketch
        if (rt.dirty) {
            val centroid = rt.findSlot("PolygonCentroid").value
            val pv1 = rt.findSlot("PolygonVertex1").value
            val pv2 = rt.findSlot("PolygonVertex2").value
            val pv3 = rt.findSlot("PolygonVertex3").value
            // angle is 2π/3, so vertices 2 and 3 are GeometryUtils.rotate of vertex 1 about the
            // centroid by 120° and 240°.
            val angle = 2 * Math.PI / 3
            val pc = centroid.point
            val p1 = pv1.point
            val p2 = GeometryUtils.rotate(angle, p1, pc)
            val p3 = GeometryUtils.rotate(2 * angle, p1, pc)
            pv2.setValue(p2)
            pv3.setValue(p3)
            // Area and perimeter are computed from these three points in vertex order.
            val v = listOf(p1, p2, p3)
            rt.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(v))
            rt.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(v))
        }
    }

    override fun hitTest(ptClient: PointD, d: Double): Boolean {
        val rt = regularTriangle.element as RegularTriangleSketch
        if (rt.dirty) {
            val axesManager = geometryView.axesManager
            val vertexSlots = rt.getPolygonVertexSlots()
            // Points are gathered by collectPoint from each slot that getPolygonVertexSlots
            // returns, so the list length depends on what those slots yield.
            val vertexes = ArrayList<PointD>().apply {
                for (slot in vertexSlots) {
                    GeometryUtils.collectPoint(slot, this)
                }
            }
            // run is inline, so the return true inside the loop exits hitTest itself.
            return axesManager.run {
                val axes = toAxes(ptClient)
                // d is a client-space tolerance converted to an axes length so it can be compared
                // with axes distances.
                val r = axesStrategy.lengthToAxes(d)
                val size = vertexes.size
                // Fewer than three points give no sides, so the result is false.
                if (2 < size) {
                    // каждая сторона: от предыдущей вершины к текущей
                    var i = size - 1
                    for (j in 0 until size) {
                        if (GeometryMath.distanceToSegment(axes, vertexes[i], vertexes[j]) < r) {
                            return true
                        }
                        i = j
                    }
                }
                false
            }
        } else
            return false
    }

    override fun containsPoint(ptClient: PointD, d: Double): Boolean {
        val rt = regularTriangle.element as RegularTriangleSketch
        // Interior hits also require flag 16 on the controller's flags. Without it the answer is
        // false even for a point inside the triangle.
        return if (rt.dirty && regularTriangle.flags.hasFlag(16)) {
            val axesManager = geometryView.axesManager
            val vertexSlots = rt.getPolygonVertexSlots()
            val vertexes = ArrayList<PointD>().apply {
                for (slot in vertexSlots) {
                    GeometryUtils.collectPoint(slot, this)
                }
            }
            PolygonMeasures.containsPoint(axesManager.toAxes(ptClient), vertexes)
        } else false
    }

    override fun drag(axes: PointD, angle: Double) {
        val rt = regularTriangle.element as RegularTriangleSketch
        // enabled is cleared before the slot writes and is not set back in this method.
        rt.enabled = false
        val centroid = rt.findSlot("PolygonCentroid").value
        // Both inputs are transformed about the axes point by the same angle: the centroid through
        // movePoint and vertex 1 by rotation. Vertices 2 and 3 are not touched here.
        GeometryUtils.movePoint(centroid, axes, angle)
        val pv1 = rt.findSlot("PolygonVertex1").value
        pv1.apply {
            setValue(GeometryUtils.rotate(angle, pv1.point, axes))
        }
        rt.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val rt = regularTriangle.element as RegularTriangleSketch
        rt.enabled = false
        val centroid = rt.findSlot("PolygonCentroid").value
        // The centroid and vertex 1 are shifted by the same offset; for example, a centroid at
        // (2,3) with offset (1,-1) becomes (3,2). Moving both together keeps the vector that
        // recalculate builds the other vertices from.
        val offsetCenter = centroid.point.run { x + offsetAxes.width to y + offsetAxes.height }
        GeometryUtils.setPoint(offsetCenter.first, offsetCenter.second, centroid)
        val pv1 = rt.findSlot("PolygonVertex1").value
        val offsetV1 = pv1.point.run { x + offsetAxes.width to y + offsetAxes.height }
        GeometryUtils.setPoint(offsetV1.first, offsetV1.second, pv1)
        rt.refresh()
    }
}
