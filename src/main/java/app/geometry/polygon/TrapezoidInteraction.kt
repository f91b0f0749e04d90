package app.geometry.polygon

import app.polygon.PolygonElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

/**
 * Interaction handler for a trapezoid whose fourth vertex stays on the side through vertex 3
 * parallel to the side from vertex 1 to vertex 2; otherwise it behaves as RightTrapezoidHandler.
 */
class TrapezoidInteraction(geometryView: GeometryView, trapezoid: PolygonElement) :
    RightTrapezoidHandler(geometryView, trapezoid) {

    fun updateShape(key: String) = recalculate(key)

    // Vertex 4 is moved onto the line through c parallel to a-b, at its nearest point.
    override fun fourthVertex(a: PointD, b: PointD, c: PointD, current: PointD): PointD {
        val dx = b.x - a.x
        val dy = b.y - a.y
        // t is the projection of current minus c on a-b, divided by the squared length of a-b. For
        // example, a=(0,0), b=(2,0), c=(0,1) and current=(3,5) give t=1.5 and the point (3,1).
        val t = ((current.x - c.x) * dx + (current.y - c.y) * dy) / (dx * dx + dy * dy)
        return PointD(c.x + t * dx, c.y + t * dy)
    }
}
