/*
 * Handles interaction with a circle given by the general equation x² + y² + Dx + Ey + F = 0.
 * refresh turns the D, E and F slots into centre, radius, area and perimeter. The hit tests then
 * use that centre and radius in axes units. drag and translate do nothing, so the circle changes
 * only through its coefficient slots. Every method casts circle.element to CircleByGeneralForm.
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
import kotlin.math.sqrt

/**
 * 使用圆方程画圆
 */
class CircleByGeneralFormTool(val view: GeometryView, val circle: GeometryElement) :
    ElementInteraction {

    /**
     * 计算并更新CircleCenter, CircleRadius, DoubleArea, DoublePerimeter
     */
    fun refresh(key: String) {
        val element = circle.element as CircleByGeneralForm
        // refresh runs only for a dirty schema. The square root below yields NaN when d² + e² − 4f
        // is negative.
        if (!element.dirty) return

        val d = element.findSlot("CircleGeneralD").value.doubleValue()
        val e = element.findSlot("CircleGeneralE").value.doubleValue()
        val f = element.findSlot("CircleGeneralF").value.doubleValue()

        // The centre is (−d/2, −e/2) and the radius is ½√(d² + e² − 4f). For example, d = −4, e =
        // 6, f = 4 gives centre (2, −3) and radius ½√(16 + 36 − 16) = 3.
        val ptCenter = PointD(-d * 0.5, -e * 0.5)
        val r = 0.5 * sqrt(d * d + e * e - 4 * f)

        element.findSlot("CircleCenter").value.setValue(ptCenter)
        element.findSlot("CircleRadius").value.setValue(r)
        element.findSlot("DoubleArea").value.setValue(PI * r * r)
        element.findSlot("DoublePerimeter").value.setValue(2 * PI * r)
    }

    override fun hitTest(ptClient: PointD, distPicker: Double): Boolean {
        val element = circle.element as CircleByGeneralForm
        if (!element.dirty) return false

        // 计算交互容差
        val axesManager = view.axesManager
        val ptAxes = axesManager.toAxes(ptClient)
        val tolerance = axesManager.axesStrategy.toAxesDistance(distPicker)

        val center = element.findSlot("CircleCenter").value.pointValue()
        val radius = element.findSlot("CircleRadius").value.doubleValue()

        val r = GeometryUtils.distance(ptAxes, center.y, center.x - ptAxes.x)

        val distance = abs(r - radius)
        // The point hits when the gap between its distance and the computed radius is accepted by
        // DoubleUtil.isWithin against the tolerance.
        return DoubleUtil.isWithin(distance, tolerance)
    }

    override fun containsPoint(ptClient: PointD, distPicker: Double): Boolean {
        val element = circle.element as CircleByGeneralForm
        // An interior hit also needs flag 16 on the element.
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

        // For example, radius 3 with tolerance 0.2 counts any point closer than 3.2 to the centre.
        return r < radius + tolerance
    }

    /**
     * Both movement handlers are empty, so a drag or translate leaves D, E, F and every derived
     * slot as they are.
     */
    override fun drag(pt: PointD, distPicker: Double) {
        // 禁止拖动
    }

    override fun translate(offsetAxes: SizeD) {
        // 禁止移动
    }
}
