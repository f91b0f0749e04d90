/*
 * Keeps a point element tied to a line: recalculate projects the point's current coordinate onto
 * the line given by the owner element's LineSlopeK, LineInterceptionA and LineInterceptionB
 * values, then stores the result in both Cartesian and polar form. The owner is attached through
 * element, and every interaction method does nothing unless that owner is dirty. containsPoint
 * compares the click with the point's radius plus tolerance, all in axes units. drag and translate
 * only change the stored coordinate, so a following recalculate projects it back onto the line.
 */
package app.callbacks

import app.element.ElementInteraction
import app.element2.ElementSchema
import app.geometry.constraint.ElementWrapper
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

class LineOutlineHandler(
    val geometryView: GeometryView,
    val lineOutlinePoint: ElementWrapper
) : ElementInteraction {

    /**
     * Owner line element. While it is null or not dirty, recalculate resets the point and drag,
     * translate and containsPoint do nothing.
     */
    var element: ElementSchema? = null

    fun recalculate() {
        // The cast with as throws ClassCastException if the wrapper holds any element other than a
        // PointOnLineElement.
        val pt = lineOutlinePoint.element as PointOnLineElement

        val xy = pt.findSlot("PointCoordinate").value
        val polar = pt.findSlot("PointPolar").value

        val owner = element
        if (owner != null && owner.dirty) {
            // enabled stays false while both coordinate slots are written, and is set back to true
            // only after the polar value is stored.
            pt.enabled = false

            val k = GeometryUtils.readDouble(owner, "LineSlopeK")
            val a = GeometryUtils.readDouble(owner, "LineInterceptionA")
            val b = GeometryUtils.readDouble(owner, "LineInterceptionB")

            // The projection starts from the coordinate already stored, so a position set by drag
            // or translate decides which point of the line is produced.
            val projected = GeometryMath.projectToLine(xy.pointValue(), k, a, b)
            xy.setValue(projected)
            polar.setValue(projected.toPolar())

            pt.enabled = true
        } else {
            // Runs when no owner is set or the owner is not dirty, and resets the Cartesian and
            // polar slots together.
            xy.reset()
            polar.reset()
        }
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        if (element?.dirty == true) {
            val pt = lineOutlinePoint.element as PointOnLineElement

            if (pt.dirty) {
                val axesManager = geometryView.axesManager
                val coord = pt.findSlot("PointCoordinate").value
                val r = pt.findSlot("PointRadius").value.toDouble()
                val cp = coord.pointValue()
                val ptAxes = axesManager.toAxes(ptClient)
                // The tolerance and the radius are both converted to axes lengths, so they share
                // units with the distance worked out from the axes point. Example: rA 4 and tolA 2
                // give a hit only below 6; a distance of exactly 6 misses.
                val tolA = axesManager.axesStrategy.toAxesLength(tolerance)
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
            val point = lineOutlinePoint.element as PointOnLineElement
            val xy = point.findSlot("PointCoordinate").value
            GeometryUtils.dragPoint(xy, pt, tolerance)
        }
    }

    override fun translate(offsetAxes: SizeD) {
        if (element?.dirty == true) {
            val point = lineOutlinePoint.element as PointOnLineElement
            val xy = point.findSlot("PointCoordinate").value

            val deltaX = offsetAxes.width
            val deltaY = offsetAxes.height
            val xyV = xy.pointValue()

            GeometryUtils.setPoint(xyV.x + deltaX, xyV.y + deltaY, xy)
        }
    }


}
