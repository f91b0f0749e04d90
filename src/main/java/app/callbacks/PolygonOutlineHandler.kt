/*
 * Places a point on a polygon's outline. recalculate gathers the owner's vertex points, passes
 * them with the point's own DoubleDistance to PolygonMeasures.pointAtLength, and stores the result
 * as Cartesian and polar values. The owner is set through element, and no interaction method acts
 * until that owner is dirty. containsPoint tests a click in axes units against radius plus
 * tolerance. drag and translate change only the stored coordinate.
 */
package app.callbacks

import app.element.ElementInteraction
import app.element2.ElementSchema
import app.geometry.constraint.ElementWrapper
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.PolygonMeasures

class PolygonOutlineHandler(
    val geometryView: GeometryView,
    val polygonOutlinePoint: ElementWrapper
) : ElementInteraction {

    /**
     * Owner polygon element. A null or non-dirty owner makes recalculate reset the point and turns
     * the other methods into no-ops.
     */
    var element: ElementSchema? = null

    fun recalculate() {
        // The cast throws ClassCastException unless the wrapper holds a PointOnDistanceElement,
        // the only shown element with this slot set.
        val pt = polygonOutlinePoint.element as PointOnDistanceElement

        val xy = pt.findSlot("PointCoordinate").value
        val polar = pt.findSlot("PointPolar").value

        val owner = element
        if (owner != null && owner.dirty) {
            pt.enabled = false

            // Collect the points of the polygon's vertices
            val vertices = owner.getPolygonVertexSlots()
            // The vertex points are collected in the order the owner returns its vertex slots, and
            // that is the order pointAtLength receives.
            val pls = ArrayList<PointD>()
            for (vertex in vertices) {
                GeometryUtils.addPoint(vertex, pls)
            }

            // The distance is read from the point element, not from the owner, which supplies only
            // the vertices.
            val d = pt.findSlot("DoubleDistance").value.doubleValue()

            val ptd = PolygonMeasures.pointAtLength(d, pls)

            xy.setValue(ptd)
            polar.setValue(ptd.toPolar())

            pt.enabled = true
        } else {
            // With no dirty owner, both coordinate forms are reset together.
            xy.reset()
            polar.reset()
        }
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        if (element?.dirty == true) {
            val pt = polygonOutlinePoint.element as PointOnDistanceElement

            if (pt.dirty) {
                val axesManager = geometryView.axesManager
                val coord = pt.findSlot("PointCoordinate").value
                val r = pt.findSlot("PointRadius").value.toDouble()
                val cp = coord.pointValue()
                val ptAxes = axesManager.toAxes(ptClient)
                val tolA = axesManager.axesStrategy.toAxesLength(tolerance)
                // The radius and tolerance are turned into axes lengths to match the axes point.
                // Example: rA 3 and tolA 1 hit only at distances under 4.
                val rA = axesManager.axesStrategy.toAxesLength(r)

                if (GeometryUtils.distance(ptAxes, cp.y, cp.x - ptAxes.x) < rA + tolA) {
                    return true
                }
            }
        }

        return false
    }

    override fun drag(pt: PointD, tolerance: Double) {
        if (element?.dirty == true) {
            val point = polygonOutlinePoint.element as PointOnDistanceElement
            val xy = point.findSlot("PointCoordinate").value
            GeometryUtils.dragPoint(xy, pt, tolerance)
        }
    }

    override fun translate(offsetAxes: SizeD) {
        if (element?.dirty == true) {
            val point = polygonOutlinePoint.element as PointOnDistanceElement
            val xy = point.findSlot("PointCoordinate").value

            val deltaX = offsetAxes.width
            val deltaY = offsetAxes.height
            val xyV = xy.pointValue()

            // Example: a stored point (2, 3) moved by the offset (0.5, -1) becomes (2.5, 2).
            GeometryUtils.setPoint(xyV.x + deltaX, xyV.y + deltaY, xy)
        }
    }
}
