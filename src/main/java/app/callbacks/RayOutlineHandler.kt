/*
 * Places a point along a ray. recalculate takes the owner's PointStart and AngleInclination, steps
 * the RayElement's DoubleDistance from the start in that direction, and writes the Cartesian and
 * polar results. The owner is set through element, and all interaction goes through its dirty
 * flag. containsPoint compares the click with radius plus tolerance in axes units. drag and
 * translate move only the stored coordinate.
 */
package app.callbacks

import app.element.ElementInteraction
import app.element2.ElementSchema
import app.geometry.constraint.ElementWrapper
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import kotlin.math.cos
import kotlin.math.sin

class RayOutlineHandler(
    val geometryView: GeometryView,
    val rayOutlinePoint: ElementWrapper
) : ElementInteraction {

    /**
     * Owner ray element. While it is null or not dirty, recalculate resets the point and the other
     * methods do nothing.
     */
    var element: ElementSchema? = null

    fun recalculate() {
        val pt = rayOutlinePoint.element as RayElement

        val xy = pt.findSlot("PointCoordinate").value
        val polar = pt.findSlot("PointPolar").value

        val owner = element
        if (owner != null && owner.dirty) {
            // enabled is cleared before the two slot writes and set again only after both are
            // done.
            pt.enabled = false

            val ps = GeometryUtils.readPoint(owner, "PointStart")

            // The angle goes straight into cos and sin, which take radians.
            val a = GeometryUtils.readDouble(owner, "AngleInclination")

            val d = pt.findSlot("DoubleDistance").value.doubleValue()

            // Example: start (1, 2), angle 0 and distance 3 give (4, 2). A negative distance lands
            // on the other side of the start.
            val ptd = PointD(ps.x + d * cos(a), ps.y + d * sin(a))
            xy.setValue(ptd)
            polar.setValue(ptd.toPolar())

            pt.enabled = true
        } else {
            // Both coordinate forms are reset when no dirty owner exists.
            xy.reset()
            polar.reset()
        }
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        if (element?.dirty == true) {
            val pt = rayOutlinePoint.element as RayElement

            if (pt.dirty) {
                val axesManager = geometryView.axesManager
                val coord = pt.findSlot("PointCoordinate").value
                val r = pt.findSlot("PointRadius").value.toDouble()
                val cp = coord.pointValue()
                val ptAxes = axesManager.toAxes(ptClient)
                val tolA = axesManager.axesStrategy.toAxesLength(tolerance)
                // Example: rA 2 and tolA 1 count a click as inside only when its axes distance is
                // below 3.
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
            val point = rayOutlinePoint.element as RayElement
            val xy = point.findSlot("PointCoordinate").value
            GeometryUtils.dragPoint(xy, pt, tolerance)
        }
    }

    override fun translate(offsetAxes: SizeD) {
        if (element?.dirty == true) {
            val point = rayOutlinePoint.element as RayElement
            val xy = point.findSlot("PointCoordinate").value

            val deltaX = offsetAxes.width
            val deltaY = offsetAxes.height
            val xyV = xy.pointValue()

            // Adds the axes offset to the stored coordinate. Example: (1, 1) shifted by (2, -3)
            // becomes (3, -2).
            GeometryUtils.setPoint(xyV.x + deltaX, xyV.y + deltaY, xy)
        }
    }
}
