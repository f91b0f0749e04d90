/*
 * Interaction handler for a right-trapezoid element whose model is a RightTrapezoidShape.
 * recalculate keeps vertices 1 to 3 as they are, derives vertex 4 through fourthVertex and writes
 * area and perimeter. hitTest and containsPoint test pointer positions, and drag and translate
 * move all four vertices. The class is open and fourthVertex is a protected open hook, so a
 * subclass can change how the fourth corner is derived while reusing every other method.
 * recalculate, hitTest and containsPoint do nothing, or return false, while dirty is false.
 */
package app.geometry.polygon

import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.util2.GeometryMath
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.PolygonMeasures
import app.polygon.PolygonElement

open class RightTrapezoidHandler(val geometryView: GeometryView, val rightTrapezoid: PolygonElement) :
    ElementInteraction {

    fun recalculate(key: String) {
        val model = rightTrapezoid.model as RightTrapezoidShape

        if (!model.dirty) {
            return
        }

        model.enabled = false

        val slot1 = model.findSlot("PolygonVertex1").value
        val slot2 = model.findSlot("PolygonVertex2").value
        val slot3 = model.findSlot("PolygonVertex3").value
        val slot4 = model.findSlot("PolygonVertex4").value

        val pt1 = slot1.point
        val pt2 = slot2.point
        val pt3 = slot3.point

        val a = pt1
        val b = pt2
        val c = pt3
        // Only vertex 4 is written back; vertices 1 to 3 are read and left unchanged.
        val d = fourthVertex(a, b, c, slot4.point)

        slot4.setValue(d)

        val points = listOf(a, b, c, d)
        model.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(points))
        model.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(points))

        model.enabled = true
    }

    /**
     * The default derivation ignores current and passes c, a, b to thirdCorner. Overrides also
     * receive vertex 4's present point.
     */
    protected open fun fourthVertex(a: PointD, b: PointD, c: PointD, current: PointD): PointD =
        GeometryMath.thirdCorner(c, a, b)

    override fun hitTest(ptClient: PointD, eps: Double): Boolean {
        val model = rightTrapezoid.model as RightTrapezoidShape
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
            // The edge loop closes the polygon: with four points, j goes 3, 0, 1, 2 while i goes
            // 0, 1, 2, 3. The closing edge 3-0 is tested first, and any edge within d0 returns
            // true.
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
        val model = rightTrapezoid.model as RightTrapezoidShape
        if (!model.dirty) return false

        val graphic = rightTrapezoid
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
        val model = rightTrapezoid.model as RightTrapezoidShape
        model.enabled = false

        GeometryUtils.movePolyVertex(model.findSlot("PolygonVertex1").value, center, angle)
        GeometryUtils.movePolyVertex(model.findSlot("PolygonVertex2").value, center, angle)
        GeometryUtils.movePolyVertex(model.findSlot("PolygonVertex3").value, center, angle)

        val slot = model.findSlot("PolygonVertex4").value
        // Vertex 4 is rotated with rotatePoint rather than movePolyVertex, using the same center
        // and angle as the other three.
        slot.setValue(GeometryMath.rotatePoint(angle, slot.point, center))

        model.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val model = rightTrapezoid.model as RightTrapezoidShape

        model.enabled = false

        val slot1 = model.findSlot("PolygonVertex1").value
        slot1.setValue(GeometryMath.offsetPoint(slot1.point, offsetAxes))
        val slot2 = model.findSlot("PolygonVertex2").value
        slot2.setValue(GeometryMath.offsetPoint(slot2.point, offsetAxes))
        val slot3 = model.findSlot("PolygonVertex3").value
        slot3.setValue(GeometryMath.offsetPoint(slot3.point, offsetAxes))
        val slot4 = model.findSlot("PolygonVertex4").value
        slot4.setValue(GeometryMath.offsetPoint(slot4.point, offsetAxes))

        // All four slots are offset before refresh runs, the same ordering drag uses.
        model.refresh()
    }

}
