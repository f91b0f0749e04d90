/*
 * Interaction handler for a rectangle element whose model is a RectangleShape. recalculate derives
 * vertices 3 and 4 from the first two and writes the area and perimeter slots. hitTest and
 * containsPoint test pointer positions against the four stored vertices, while drag and translate
 * move all four. recalculate, hitTest and containsPoint do nothing, or return false, while the
 * model's dirty flag is false. RectangleShape.setKey sets that flag only when vertices 1 to 3 are
 * defined and distinct.
 */
package app.geometry.polygon

import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.util2.GeometryMath
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.PolygonMeasures

class RectangleHandler(val geometryView: GeometryView, val rectangle: Quadrilateral) :
    ElementInteraction {

    fun recalculate(key: String) {
        val model = rectangle.definition as RectangleShape

        if (!model.dirty) {
            return
        }

        // The model stays disabled while the vertex, area and perimeter slots are written, and is
        // enabled again only after all of them are set.
        model.enabled = false

        val slot1 = model.findSlot("PolygonVertex1").value
        val slot2 = model.findSlot("PolygonVertex2").value
        val slot3 = model.findSlot("PolygonVertex3").value
        val slot4 = model.findSlot("PolygonVertex4").value

        val pt1 = slot1.point
        val pt2 = slot2.point

        val a = pt1
        val b = pt2
        // Vertex 3 is recomputed from its current point and the first two vertices, so recalculate
        // always overwrites it. Vertices 1 and 2 are never written here.
        val c = GeometryMath.thirdCorner(slot3.point, b, a)
        // fourth corner completes the parallelogram a, b, c
        val d = PointD(a.x + c.x - b.x, a.y + c.y - b.y)

        slot3.setValue(c)
        slot4.setValue(d)

        // Area and perimeter are measured over the corners in a, b, c, d order, the same order as
        // the vertex slots.
        val points = listOf(a, b, c, d)
        model.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(points))
        model.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(points))

        model.enabled = true
    }

    override fun hitTest(ptClient: PointD, eps: Double): Boolean {
        val model = rectangle.definition as RectangleShape
        if (!model.dirty) return false

        val axesManager = geometryView.axesManager

        val slot1 = model.findSlot("PolygonVertex1").value
        val slot2 = model.findSlot("PolygonVertex2").value
        val slot3 = model.findSlot("PolygonVertex3").value
        val slot4 = model.findSlot("PolygonVertex4").value

        val points = listOf(
            slot1.point,
            slot2.point,
            slot3.point,
            slot4.point
        )

        val a = axesManager.toAxes(ptClient)

        // Convert screen space distance to axes space
        val d0 = axesManager.axesStrategy.toAxesDistance(eps)

        if (points.size > 2) {
            // j trails i by one and starts at the last index. With four points the loop tests the
            // closing edge 3-0 first, then 0-1, 1-2 and 2-3, and the first edge closer than d0
            // returns true.
            var j = points.size - 1
            for (i in points.indices) {
                val d = GeometryMath.segmentDistance(a, points[j], points[i])
                if (d < d0) {
                    return true
                }
                j = i
            }
        }
        return false
    }

    override fun containsPoint(ptClient: PointD, eps: Double): Boolean {
        val model = rectangle.definition as RectangleShape
        if (!model.dirty) return false

        val graphic = rectangle
        // Returns false before any coordinate work unless the element's flags include 16.
        if (!graphic.flags.hasFlag(16)) {
            return false
        }

        val axesManager = geometryView.axesManager

        val slot1 = model.findSlot("PolygonVertex1").value
        val slot2 = model.findSlot("PolygonVertex2").value
        val slot3 = model.findSlot("PolygonVertex3").value
        val slot4 = model.findSlot("PolygonVertex4").value

        val points = listOf(
            slot1.point,
            slot2.point,
            slot3.point,
            slot4.point
        )

        val a = axesManager.toAxes(ptClient)
        return PolygonMeasures.containsPoint(a, points)
    }

    override fun drag(center: PointD, angle: Double) {
        val model = rectangle.definition as RectangleShape
        model.enabled = false

        // Vertices 1 to 3 go through movePolyVertex, while vertex 4 is rotated directly with
        // rotatePoint about the same center by the same angle.
        GeometryUtils.movePolyVertex(model.findSlot("PolygonVertex1").value, center, angle)
        GeometryUtils.movePolyVertex(model.findSlot("PolygonVertex2").value, center, angle)
        GeometryUtils.movePolyVertex(model.findSlot("PolygonVertex3").value, center, angle)

        val slot = model.findSlot("PolygonVertex4").value
        slot.setValue(GeometryMath.rotatePoint(angle, slot.point, center))

        model.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val model = rectangle.definition as RectangleShape
        model.enabled = false

        val slot1 = model.findSlot("PolygonVertex1").value
        slot1.setValue(GeometryMath.offsetPoint(slot1.point, offsetAxes))
        val slot2 = model.findSlot("PolygonVertex2").value
        slot2.setValue(GeometryMath.offsetPoint(slot2.point, offsetAxes))
        val slot3 = model.findSlot("PolygonVertex3").value
        slot3.setValue(GeometryMath.offsetPoint(slot3.point, offsetAxes))
        val slot4 = model.findSlot("PolygonVertex4").value
        slot4.setValue(GeometryMath.offsetPoint(slot4.point, offsetAxes))

        model.refresh()
    }

}
