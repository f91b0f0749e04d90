/*
 * Edits and hit-tests a RightTriangleSketch through its PolygonController. recalculate replaces
 * vertex 3 with a projectOntoLine result built from vertices 1 and 2, then updates the area and
 * perimeter. drag and translate move all three vertices and then call refresh. The hit methods
 * read the three vertex slots directly and answer false unless dirty is true, which the sketch's
 * setKey sets only for three valid, distinct points.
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

class RightTriangleTool(val geometryView: GeometryView, val rightTriangle: PolygonController) : ElementInteraction {

    fun recalculate(key: String) {
        val rt = rightTriangle.element as RightTriangleSketch
        if (rt.dirty) {
            // enabled stays false while the slots are written and is set back to true once the
            // area and perimeter are stored.
            rt.enabled = false
            val pv1 = rt.findSlot("PolygonVertex1").value
            val pv2 = rt.findSlot("PolygonVertex2").value
            val pv3 = rt.findSlot("PolygonVertex3").value
            val p1 = pv1.point
            val p2 = pv2.point
            // projectOntoLine receives vertex 3's current point and then p2 and p1, in that order.
            // Its result overwrites vertex 3, so vertices 1 and 2 are never changed here.
            val p3 = GeometryMath.projectOntoLine(pv3.point, p2, p1)
            pv3.setValue(p3)
            // Area and perimeter are computed with the updated vertex 3.
            val v = listOf(p1, p2, p3)
            rt.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(v))
            rt.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(v))
            rt.enabled = true
        }
    }

    override fun hitTest(ptClient: PointD, d: Double): Boolean {
        val rt = rightTriangle.element as RightTriangleSketch
        if (rt.dirty) {
            val axesManager = geometryView.axesManager
            val pv1 = rt.findSlot("PolygonVertex1").value
            val pv2 = rt.findSlot("PolygonVertex2").value
            val pv3 = rt.findSlot("PolygonVertex3").value
            // The list always has three points, so the side loop below checks the sides (2,0),
            // (0,1) and (1,2).
            val v = listOf(pv1.point, pv2.point, pv3.point)
            // run is inline, so return true exits hitTest directly. r is the client tolerance d
            // converted to an axes length.
            return axesManager.run {
                val axes = toAxes(ptClient)
                val r = axesStrategy.lengthToAxes(d)
                val size = v.size
                if (2 < size) {
                    // каждая сторона: от предыдущей вершины к текущей
                    var i = size - 1
                    for (j in 0 until size) {
                        if (GeometryMath.distanceToSegment(axes, v[i], v[j]) < r) {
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
        val rt = rightTriangle.element as RightTriangleSketch
        // Flag 16 on the controller must be set for interior hits; d is not used in this test.
        return if (rt.dirty && rightTriangle.flags.hasFlag(16)) {
            val axesManager = geometryView.axesManager
            val pv1 = rt.findSlot("PolygonVertex1").value
            val pv2 = rt.findSlot("PolygonVertex2").value
            val pv3 = rt.findSlot("PolygonVertex3").value
            val v = listOf(pv1.point, pv2.point, pv3.point)
            PolygonMeasures.containsPoint(axesManager.toAxes(ptClient), v)
        } else false
    }

    override fun drag(axes: PointD, angle: Double) {
        val rt = rightTriangle.element as RightTriangleSketch
        rt.enabled = false
        // All three vertices are turned about the axes point by the same angle: vertices 1 and 2
        // through movePoint, vertex 3 by direct rotation.
        GeometryUtils.movePoint(rt.findSlot("PolygonVertex1").value, axes, angle)
        GeometryUtils.movePoint(rt.findSlot("PolygonVertex2").value, axes, angle)
        val pv3 = rt.findSlot("PolygonVertex3").value
        pv3.apply {
            setValue(GeometryUtils.rotate(angle, pv3.point, axes))
        }
        rt.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val rt = rightTriangle.element as RightTriangleSketch
        // enabled is cleared here and not restored by this method.
        rt.enabled = false
        val pv1 = rt.findSlot("PolygonVertex1").value
        // Every vertex gets the same GeometryUtils.offset call with offsetAxes.
        pv1.setValue(GeometryUtils.offset(pv1.point, offsetAxes))
        val pv2 = rt.findSlot("PolygonVertex2").value
        pv2.setValue(GeometryUtils.offset(pv2.point, offsetAxes))
        val pv3 = rt.findSlot("PolygonVertex3").value
        pv3.setValue(GeometryUtils.offset(pv3.point, offsetAxes))
        rt.refresh()
    }
}
