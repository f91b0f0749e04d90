/*
 * Places a point on a segment at a distance measured from its first end. recalculate reads Point1
 * and Point2 from the owner, gets a direction from GeometryUtils.angle, steps DoubleDistance from
 * Point1 along it, and writes the Cartesian and polar forms. The owner is attached through
 * element, and the interaction methods act only while it is dirty. containsPoint tests the click
 * in axes units. drag and translate edit only the stored coordinate.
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

class SegmentOutlineHandler(
    val geometryView: GeometryView,
    val segmentOutlinePoint: ElementWrapper
) : ElementInteraction {

    /**
     * Owner segment element. If it is null or not dirty, recalculate resets the point and the
     * interaction methods are no-ops.
     */
    var element: ElementSchema? = null

    fun recalculate() {
        val pt = segmentOutlinePoint.element as SegmentElement

        val xy = pt.findSlot("PointCoordinate").value
        val polar = pt.findSlot("PointPolar").value

        val owner = element
        if (owner != null && owner.dirty) {
            pt.enabled = false

            val a = GeometryUtils.readPoint(owner, "Point1")
            val b = GeometryUtils.readPoint(owner, "Point2")

            // The distance belongs to the SegmentElement. Nothing here clamps it to the segment's
            // length.
            val d = pt.findSlot("DoubleDistance").value.doubleValue()

            val angle = GeometryUtils.angle(a, b.x, b.y - a.y)

            // Example: with a = (0, 0), an angle of 0 and d = 5, the point is (5, 0). The angle is
            // used as radians by cos and sin.
            val ptd = PointD(a.x + d * cos(angle), a.y + d * sin(angle))
            xy.setValue(ptd)
            polar.setValue(ptd.toPolar())

            pt.enabled = true
        } else {
            // Both coordinate forms are reset when there is no dirty owner.
            xy.reset()
            polar.reset()
        }
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        if (element?.dirty == true) {
            val pt = segmentOutlinePoint.element as SegmentElement

            if (pt.dirty) {
                val axesManager = geometryView.axesManager
                val coord = pt.findSlot("PointCoordinate").value
                val r = pt.findSlot("PointRadius").value.toDouble()
                val cp = coord.pointValue()
                val ptAxes = axesManager.toAxes(ptClient)
                val tolA = axesManager.axesStrategy.toAxesLength(tolerance)
                // Example: rA 5 and tolA 1 register a hit only below an axes distance of 6.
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
            val point = segmentOutlinePoint.element as SegmentElement
            val xy = point.findSlot("PointCoordinate").value
            GeometryUtils.dragPoint(xy, pt, tolerance)
        }
    }

    override fun translate(offsetAxes: SizeD) {
        if (element?.dirty == true) {
            val point = segmentOutlinePoint.element as SegmentElement
            val xy = point.findSlot("PointCoordinate").value

            val deltaX = offsetAxes.width
            val deltaY = offsetAxes.height
            val xyV = xy.pointValue()

            // Example: a stored point (4, 0) with offset (-1, 2) becomes (3, 2).
            GeometryUtils.setPoint(xyV.x + deltaX, xyV.y + deltaY, xy)
        }
    }
}
