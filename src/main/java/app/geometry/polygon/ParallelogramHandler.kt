/*
 * Maintains a parallelogram whose fourth vertex is derived from the first three, and handles hit
 * testing, inside tests, dragging and translation for it. Each method casts the element's model to
 * TriangleElement and reads the vertex slots by name. recompute writes vertex 4, the area and the
 * perimeter only when the model's dirty flag is set, and the model is disabled while it writes.
 * hitTest and containsPoint return false while that flag is clear.
 */
package app.geometry.polygon

import app.geometry.GeometryUtils
import app.element.ElementInteraction
import app.polygon.PolygonElement
import geometry.lines.PolygonMeasures
import app.util2.GeometryMath
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

class ParallelogramHandler(val geometryView: GeometryView, val parallelogram: PolygonElement) : ElementInteraction {

    fun recompute(key: String) {
        val model = parallelogram.model as TriangleElement
        if (!model.dirty) return

        model.enabled = false
        val slot1 = model.findSlot("PolygonVertex1").value
        val slot2 = model.findSlot("PolygonVertex2").value
        val slot3 = model.findSlot("PolygonVertex3").value
        val slot4 = model.findSlot("PolygonVertex4").value

        val v1 = slot1.point
        val v2 = slot2.point
        val v3 = slot3.point

        // Compute v4 = v3 + (v1 - v2) to form a parallelogram
        // v1    v4
        //  *    *
        //  | \  |
        //  *---*
        // v2   v3
        val v4 = PointD(
            (v3.x + v1.x) - v2.x,
            (v3.y + v1.y) - v2.y)
        slot4.setValue(v4)

        // v4 is the point just computed, so the measures match the value now stored in slot 4.
        val vertices = listOf(v1, v2, v3, v4)
        model.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(vertices))
        model.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(vertices))

        model.enabled = true
    }

    override fun hitTest(ptClient: PointD, threshold: Double): Boolean {
        val model = parallelogram.model as TriangleElement
        if (!model.dirty) return false

        val axesManager = geometryView.axesManager
        val vertices = listOf(
            model.findSlot("PolygonVertex1").value.point,
            model.findSlot("PolygonVertex2").value.point,
            model.findSlot("PolygonVertex3").value.point,
            model.findSlot("PolygonVertex4").value.point)

        // The click point and the threshold are both converted into axes units before distances
        // are compared.
        val pixel = axesManager.toAxes(ptClient)
        val tolerance = axesManager.axesStrategy.lengthToAxes(threshold)

        if (vertices.size > 2) {
            var i = 0
            while (i < vertices.size) {
                // Edge i runs to index (i+1) mod size, so with four vertices the edges are (0,1),
                // (1,2), (2,3) and the closing edge (3,0).
                if (GeometryMath.distanceToSegment(pixel, vertices[i],
                        vertices[(i + 1) %vertices.size]) < tolerance) {

                    return true
                }
                i = i + 1
            }
        }

        return false
    }

    override fun containsPoint(ptClient: PointD, threshold: Double): Boolean {
        val model = parallelogram.model as TriangleElement
        // Requires the dirty flag and bit 0x10 of the element flags.
        if (!model.dirty || !parallelogram.flags.hasFlag(0x10)) return false

        val axesManager = geometryView.axesManager
        val vertices = listOf(
            model.findSlot("PolygonVertex1").value.point,
            model.findSlot("PolygonVertex2").value.point,
            model.findSlot("PolygonVertex3").value.point,
            model.findSlot("PolygonVertex4").value.point)

        return PolygonMeasures.containsPoint(axesManager.toAxes(ptClient), vertices)
    }

    override fun drag(delta: PointD, origin: Double) {
        val model = parallelogram.model as TriangleElement
        model.enabled = false

        // Vertices 1 to 3 move through dragSlot; vertex 4 is rotated with origin as the angle and
        // delta as the center.
        GeometryUtils.dragSlot(model.findSlot("PolygonVertex1").value, delta, origin)
        GeometryUtils.dragSlot(model.findSlot("PolygonVertex2").value, delta, origin)
        GeometryUtils.dragSlot(model.findSlot("PolygonVertex3").value, delta, origin)
        val slot4 = model.findSlot("PolygonVertex4").value
        slot4.setValue(GeometryMath.rotatePoint(origin, slot4.point, delta))

        model.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val model = parallelogram.model as TriangleElement
        model.enabled = false

        // Every vertex gets the same offset, so v4 = v3 + v1 - v2 still holds and nothing has to
        // be recomputed.
        val slot1 = model.findSlot("PolygonVertex1").value
        slot1.setValue(GeometryMath.translatePoint(slot1.point, offsetAxes))
        val slot2 = model.findSlot("PolygonVertex2").value
        slot2.setValue(GeometryMath.translatePoint(slot2.point, offsetAxes))
        val slot3 = model.findSlot("PolygonVertex3").value
        slot3.setValue(GeometryMath.translatePoint(slot3.point, offsetAxes))
        val slot4 = model.findSlot("PolygonVertex4").value
        slot4.setValue(GeometryMath.translatePoint(slot4.point, offsetAxes))

        // refresh is called only after all four slots hold their shifted positions.
        model.refresh()
    }
}
