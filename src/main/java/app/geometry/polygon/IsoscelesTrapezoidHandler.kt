/*
 * Keeps the fourth vertex, area and perimeter of an isosceles trapezoid in step with its first
 * three vertices, and answers hit, inside, drag and translate requests. Every method reads the
 * IsoscelesTrapezoidDefinition held by the Quadrilateral and looks up vertex slots by name. render
 * is added as a listener on that definition in Quadrilateral.build. It returns at once unless the
 * definition's dirty flag, set by its setKey, is true; hitTest and containsPoint also answer false
 * in that case.
 */
package app.geometry.polygon

import app.geometry.io.GeometryIoUtils

import app.geometry.GeometryUtils
import app.element.ElementInteraction
import app.util2.GeometryMath
import geometry.lines.PolygonMeasures
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

class IsoscelesTrapezoidHandler(val geometryView: GeometryView, val isoscelesTrapezoid: Quadrilateral) : ElementInteraction {

    fun render(key: String) {
        val def = isoscelesTrapezoid.definition as IsoscelesTrapezoidDefinition
        if (!def.dirty) return

        // The definition is disabled while its slots are written and enabled again once all values
        // are stored.
        def.enabled = false
        val slot1 = def.findSlot("PolygonVertex1").value
        val slot2 = def.findSlot("PolygonVertex2").value
        val slot3 = def.findSlot("PolygonVertex3").value
        val slot4 = def.findSlot("PolygonVertex4").value
        val v1 = slot1.point
        val v2 = slot2.point
        val v3 = slot3.point

        // The fourth vertex is the first one rotated about the center by the angle from the third vertex to the second
        val center = GeometryIoUtils.circumcenter(v1, v2, v3)
        val dy = v2.y - center.y
        val v4 = GeometryMath.rotatePoint(
            GeometryUtils.angle(center, v2.x, dy) - Math.atan2(v3.y - center.y, v3.x - center.x),
            v1, center)

        // Keep the winding order; otherwise the last two vertices trade places
        val sameWinding = Math.signum(GeometryMath.orientation(v1, v2, v3)) == Math.signum(GeometryMath.orientation(v2, v3, v4))
        if (sameWinding) {
            slot4.setValue(v4)
        } else {
            slot3.setValue(v4)
            slot4.setValue(v3)
        }

        // This list follows the same vertex order as the slots in both branches.
        val vertices = if (sameWinding) listOf(v1, v2, v3, v4) else listOf(v1, v2, v4, v3)
        // Area and perimeter are computed from the reordered list, so they follow the vertex order
        // now stored in the slots.
        def.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(vertices))
        def.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(vertices))
        def.enabled = true
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val def = isoscelesTrapezoid.definition as IsoscelesTrapezoidDefinition
        if (!def.dirty) return false
        val axesManager = geometryView.axesManager
        val vertices = listOf(
                def.findSlot("PolygonVertex1").value.point,
                def.findSlot("PolygonVertex2").value.point,
                def.findSlot("PolygonVertex3").value.point,
                def.findSlot("PolygonVertex4").value.point)
        // The click point is converted to axes coordinates and the tolerance to an axes length, so
        // the distance test compares values in the same units.
        val axes = axesManager.toAxes(ptClient)
        val scaledTol = axesManager.axesStrategy.lengthToAxes(tolerance)
        val n = vertices.size
        if (n <= 2) return false
        // prev starts at the last index, so the closing edge is tested first: with four vertices
        // the edges are (3,0), (0,1), (1,2), (2,3).
        var prev = n - 1
        for (i in 0 until n) {
            if (GeometryMath.distanceToSegment(axes, vertices[prev], vertices[i]) < scaledTol) return true
            prev = i
        }
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val def = isoscelesTrapezoid.definition as IsoscelesTrapezoidDefinition
        // Inside tests also need bit 16 of the element flags; when it is clear, points inside the
        // shape never count.
        if (!def.dirty || !isoscelesTrapezoid.flags.hasFlag(16)) return false
        val axesManager = geometryView.axesManager
        val vertices = listOf(
                def.findSlot("PolygonVertex1").value.point,
                def.findSlot("PolygonVertex2").value.point,
                def.findSlot("PolygonVertex3").value.point,
                def.findSlot("PolygonVertex4").value.point)
        return PolygonMeasures.containsPoint(axesManager.toAxes(ptClient), vertices)
    }

    override fun drag(delta: PointD, origin: Double) {
        val def = isoscelesTrapezoid.definition as IsoscelesTrapezoidDefinition
        def.enabled = false
        // Vertices 1 to 3 go through dragSlot, while vertex 4 is rotated with origin as the angle
        // and delta as the center, the same argument order render uses.
        GeometryUtils.dragSlot(def.findSlot("PolygonVertex1").value, delta, origin)
        GeometryUtils.dragSlot(def.findSlot("PolygonVertex2").value, delta, origin)
        GeometryUtils.dragSlot(def.findSlot("PolygonVertex3").value, delta, origin)
        val slot4 = def.findSlot("PolygonVertex4").value
        slot4.setValue(GeometryMath.rotatePoint(origin, slot4.point, delta))
        def.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val def = isoscelesTrapezoid.definition as IsoscelesTrapezoidDefinition
        def.enabled = false
        val slot1 = def.findSlot("PolygonVertex1").value
        // All four vertices are shifted by the same offset, so the trapezoid keeps its size and
        // angles and only changes position.
        slot1.setValue(GeometryMath.translatePoint(slot1.point, offsetAxes))
        val slot2 = def.findSlot("PolygonVertex2").value
        slot2.setValue(GeometryMath.translatePoint(slot2.point, offsetAxes))
        val slot3 = def.findSlot("PolygonVertex3").value
        slot3.setValue(GeometryMath.translatePoint(slot3.point, offsetAxes))
        val slot4 = def.findSlot("PolygonVertex4").value
        slot4.setValue(GeometryMath.translatePoint(slot4.point, offsetAxes))
        def.refresh()
    }
}
