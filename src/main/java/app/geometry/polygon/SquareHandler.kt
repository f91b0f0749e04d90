/*
 * Interaction handler for a square element whose model is a QuadrilateralWithCentroid. The
 * centroid and vertex 1 are the defining points, and recalculate rebuilds vertices 2 to 4 from
 * them and writes area and perimeter. hitTest and containsPoint gather vertices through
 * getPolygonVertexSlots and collectVertex rather than by named lookups. drag and translate change
 * only the centroid and vertex 1.
 */
package app.geometry.polygon

import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.util2.GeometryMath
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.PolygonMeasures
import app.polygon.PolygonController
import kotlin.math.PI

class SquareHandler(val geometryView: GeometryView, val square: PolygonController) : ElementInteraction {

    fun recalculate(key: String) {
        val model = square.element as QuadrilateralWithCentroid

        if (!model.dirty) {
            return
        }

        val centroid = model.findSlot("PolygonCentroid").value
        val slot1 = model.findSlot("PolygonVertex1").value
        val slot2 = model.findSlot("PolygonVertex2").value
        val slot3 = model.findSlot("PolygonVertex3").value
        val slot4 = model.findSlot("PolygonVertex4").value

        // remaining vertices are the first one rotated about the centroid in quarter turns
        val dAngle = PI * 2 / 4
        val c = centroid.point
        val a = slot1.point
        // With dAngle = π/2, b, d and e are vertex 1 turned by 90°, 180° and 270° about c, so all
        // four corners sit at the same distance from the centroid. For example, c=(0,0) and
        // a=(1,0) give the other three as (0,±1) and (-1,0).
        val b = GeometryMath.rotatePoint(dAngle, a, c)
        val d = GeometryMath.rotatePoint(2.0 * dAngle, a, c)
        val e = GeometryMath.rotatePoint(dAngle * 3.0, a, c)

        slot2.setValue(b)
        slot3.setValue(d)
        slot4.setValue(e)

        // The order a, b, d, e follows increasing rotation, so the polygon passed to the measures
        // does not cross itself.
        val points = listOf(a, b, d, e)
        model.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(points))
        model.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(points))
    }

    override fun hitTest(ptClient: PointD, eps: Double): Boolean {
        val model = square.element as QuadrilateralWithCentroid
        if (!model.dirty) return false

        val axesManager = geometryView.axesManager

        val vertexSlots = model.getPolygonVertexSlots()
        // Capacity is the slot count when getPolygonVertexSlots returns a Collection, otherwise
        // 10. points2 holds whatever collectVertex appends for each slot.
        val points2 = ArrayList<PointD>(if (vertexSlots is Collection<*>) vertexSlots.size else 10)
        for (slot in vertexSlots) {
            GeometryUtils.collectVertex(slot, points2)
        }

        val a = axesManager.toAxes(ptClient)

        // Convert screen space distance to axes space
        val d0 = axesManager.axesStrategy.toAxesDistance(eps)

        // Fewer than three collected points means no edge test and a false result. Otherwise j
        // trails i to walk every edge, including the closing one.
        if (points2.size > 2) {
            var j = points2.size - 1
            for (i in points2.indices) {
                val d = GeometryMath.segmentDistance(a, points2[j], points2[i])
                if (d < d0) {
                    return true
                }
                j = i
            }
        }
        return false
    }

    override fun containsPoint(ptClient: PointD, eps: Double): Boolean {
        val model = square.element as QuadrilateralWithCentroid
        if (!model.dirty) return false

        val graphic = square
        // Returns false unless the square's flags include 16.
        if (!graphic.flags.hasFlag(16)) {
            return false
        }

        val axesManager = geometryView.axesManager

        val vertexSlots = model.getPolygonVertexSlots()
        val points2 = ArrayList<PointD>(if (vertexSlots is Collection<*>) vertexSlots.size else 10)
        for (slot in vertexSlots) {
            GeometryUtils.collectVertex(slot, points2)
        }

        val a = axesManager.toAxes(ptClient)
        return PolygonMeasures.containsPoint(a, points2)
    }

    override fun drag(center: PointD, angle: Double) {
        val model = square.element as QuadrilateralWithCentroid

        model.enabled = false

        // The centroid moves through movePolyVertex, while vertex 1 is rotated by rotatePoint
        // about the same center by the same angle.
        GeometryUtils.movePolyVertex(model.findSlot("PolygonCentroid").value, center, angle)

        val slot = model.findSlot("PolygonVertex1").value
        slot.setValue(GeometryMath.rotatePoint(angle, slot.point, center))

        model.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val model = square.element as QuadrilateralWithCentroid

        model.enabled = false

        val centroid = model.findSlot("PolygonCentroid").value
        val centroidPoint = centroid.point
        // Both defining points are shifted by the offset's width in x and its height in y, and
        // written back through setPointValue.
        GeometryUtils.setPointValue(
            offsetAxes.width + centroidPoint.x,
            offsetAxes.height + centroidPoint.y,
            centroid
        )

        val slot = model.findSlot("PolygonVertex1").value
        val vertexPoint = slot.point
        GeometryUtils.setPointValue(
            offsetAxes.width + vertexPoint.x,
            offsetAxes.height + vertexPoint.y,
            slot
        )

        model.refresh()
    }

}
