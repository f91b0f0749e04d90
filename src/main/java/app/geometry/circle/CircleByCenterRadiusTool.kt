/*
 * Handles interaction with a centre-and-radius circle. refresh derives area and perimeter from the
 * stored radius, and hitTest and containsPoint compare a client point with the centre and radius
 * in axes units. drag and translate move only the centre. These two methods neither clear enabled
 * nor call the schema's refresh, and they never change the radius slot.
 */
package app.geometry.circle

import app.element.GeometryElement

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.geometry.GeometryUtils
import app.element.ElementInteraction
import geometry.lines.DoubleUtil
import kotlin.math.PI
import kotlin.math.abs

/**
 * 使用圆心和半径画圆
 */
class CircleByCenterRadiusTool(val view: GeometryView, val circle: GeometryElement) :
    ElementInteraction {

    /**
     * 计算并更新DoubleArea, DoublePerimeter
     */
    fun refresh(key: String) {
        val element = circle.element as CircleByCenterRadiusDef
        // This step is skipped when setKey left dirty false, so area and perimeter keep their old
        // values for a non-positive radius.
        if (!element.dirty) return

        val radius = element.findSlot("CircleRadius").value.doubleValue()

        // For example, radius 3 gives area 9π ≈ 28.27 and perimeter 6π ≈ 18.85.
        element.findSlot("DoubleArea").value.setValue(PI * radius * radius)
        element.findSlot("DoublePerimeter").value.setValue(2 * PI * radius)
    }

    override fun hitTest(ptClient: PointD, distPicker: Double): Boolean {
        val element = circle.element as CircleByCenterRadiusDef
        if (!element.dirty) return false

        // 计算交互容差
        val axesManager = view.axesManager
        val ptAxes = axesManager.toAxes(ptClient)
        val tolerance = axesManager.axesStrategy.toAxesDistance(distPicker)

        val center = element.findSlot("CircleCenter").value.pointValue()
        val radius = element.findSlot("CircleRadius").value.doubleValue()

        val r = GeometryUtils.distance(ptAxes, center.y, center.x - ptAxes.x)

        // The absolute gap is checked against the tolerance, so points just inside or just outside
        // the outline can both hit.
        val distance = abs(r - radius)
        return DoubleUtil.isWithin(distance, tolerance)
    }

    override fun containsPoint(ptClient: PointD, distPicker: Double): Boolean {
        val element = circle.element as CircleByCenterRadiusDef
        // An interior hit needs both a dirty schema and flag 16 on the element.
        if (!(element.dirty && circle.flags.hasFlag(16))) {
            return false
        }

        // 计算交互容差
        val axesManager = view.axesManager
        val ptAxes = axesManager.toAxes(ptClient)
        val tolerance = axesManager.axesStrategy.toAxesDistance(distPicker)

        val center = element.findSlot("CircleCenter").value.pointValue()
        val radius = element.findSlot("CircleRadius").value.doubleValue()

        val r = GeometryUtils.distance(ptAxes, center.y, center.x - ptAxes.x)

        // The comparison is strict. For example, radius 3 with tolerance 0.2 accepts a distance of
        // 3.19 but not 3.2.
        return r < radius + tolerance
    }

    override fun drag(pt: PointD, distPicker: Double) {
        val element = circle.element as CircleByCenterRadiusDef

        val f = element.findSlot("CircleCenter").value
        // Only the centre follows the drag; the radius slot is untouched, so the circle keeps its
        // size.
        GeometryUtils.moveSlotPoint(f, pt, distPicker)
    }

    override fun translate(offsetAxes: SizeD) {
        val element = circle.element as CircleByCenterRadiusDef

        val fc = element.findSlot("CircleCenter").value
        val ptc = fc.pointValue()
        // For example, centre (2,3) with offset (−1,1) becomes (1,4).
        GeometryUtils.setPoint(ptc.x + offsetAxes.width, ptc.y + offsetAxes.height, fc)
    }
}
