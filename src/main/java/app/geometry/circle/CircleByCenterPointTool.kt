/*
 * Handles interaction with a centre-and-point circle held by a GeometryElement. refresh recomputes
 * radius, area and perimeter from the two points, and hitTest and containsPoint test a client
 * point against the stored centre and radius. drag and translate move the input points, then call
 * the schema's refresh. Every method casts circle.element to CircleByCenterPointDef, so any other
 * schema throws ClassCastException. The hit tests read CircleRadius, which refresh writes, so they
 * depend on refresh having run after the points last changed.
 */
package app.geometry.circle

import app.util2.GeometryMath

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
 * 使用圆心和圆上一点画圆
 */
class CircleByCenterPointTool(val view: GeometryView, val circle: GeometryElement) :
    ElementInteraction {

    /**
     * 计算并更新CircleRadius, DoubleArea, DoublePerimeter
     */
    fun refresh(key: String) {
        val element = circle.element as CircleByCenterPointDef
        // When setKey left dirty false (invalid or coincident points), the derived slots keep
        // their previous values.
        if (!element.dirty) return

        val ptCenter = element.findSlot("CircleCenter").value.pointValue()
        val ptPoint = element.findSlot("CirclePoint").value.pointValue()

        // The value from GeometryUtils.distance becomes the radius, and area and perimeter follow
        // from it. For example, r = 2 gives area 4π ≈ 12.566 and perimeter 4π ≈ 12.566.
        val r = GeometryUtils.distance(ptCenter, ptPoint.y, ptPoint.x - ptCenter.x)

        element.findSlot("CircleRadius").value.setValue(r)
        element.findSlot("DoubleArea").value.setValue(PI * r * r)
        element.findSlot("DoublePerimeter").value.setValue(2 * PI * r)
    }

    override fun hitTest(ptClient: PointD, distPicker: Double): Boolean {
        val element = circle.element as CircleByCenterPointDef
        if (!element.dirty) return false

        // 计算交互容差
        val axesManager = view.axesManager
        // The client point and the pick distance are both converted to axes units so they can be
        // compared with the stored centre and radius.
        val ptAxes = axesManager.toAxes(ptClient)
        val tolerance = axesManager.axesStrategy.toAxesDistance(distPicker)

        val center = element.findSlot("CircleCenter").value.pointValue()
        val radius = element.findSlot("CircleRadius").value.doubleValue()

        val r = GeometryUtils.distance(ptAxes, center.y, center.x - ptAxes.x)

        // This measures the gap between the point's distance and the radius. For example, 5.05
        // against radius 5 gives 0.05, and DoubleUtil.isWithin compares that gap with the
        // tolerance.
        val distance = abs(r - radius)
        return DoubleUtil.isWithin(distance, tolerance)
    }

    override fun containsPoint(ptClient: PointD, distPicker: Double): Boolean {
        val element = circle.element as CircleByCenterPointDef
        // An interior hit also needs flag 16 set on the element's flags.
        if (!(element.dirty && circle.flags.hasFlag(16))) return false

        // 计算交互容差
        val axesManager = view.axesManager
        val ptAxes = axesManager.toAxes(ptClient)
        val tolerance = axesManager.axesStrategy.toAxesDistance(distPicker)

        val center = element.findSlot("CircleCenter").value.pointValue()
        val radius = element.findSlot("CircleRadius").value.doubleValue()

        val r = GeometryUtils.distance(ptAxes, center.y, center.x - ptAxes.x)

        // A point counts as inside when its distance is below radius plus tolerance. For example,
        // radius 5 with tolerance 0.1 accepts 5.09 but not 5.1.
        return r < radius + tolerance
    }

    override fun drag(pt: PointD, distPicker: Double) {
        val element = circle.element as CircleByCenterPointDef
        // enabled is cleared before the points move, and element.refresh() runs only after both
        // slots have changed.
        element.enabled = false

        val f = element.findSlot("CircleCenter").value
        GeometryUtils.moveSlotPoint(f, pt, distPicker)

        val fp = element.findSlot("CirclePoint").value
        // The point on the circle is recomputed with GeometryMath.rotatePoint from distPicker, its
        // current value and the drag point, then written back.
        val ng = GeometryMath.rotatePoint(distPicker, fp.pointValue(), pt)
        fp.setValue(ng)

        element.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val element = circle.element as CircleByCenterPointDef
        element.enabled = false

        val fc = element.findSlot("CircleCenter").value
        val ptc = fc.pointValue()
        // Both points shift by the same axes offset, so the radius is unchanged. For example,
        // offset (1, −2) moves centre (0,0) to (1,−2) and point (3,0) to (4,−2).
        GeometryUtils.setPoint(ptc.x + offsetAxes.width, ptc.y + offsetAxes.height, fc)

        val fp = element.findSlot("CirclePoint").value
        val ptp = fp.pointValue()
        GeometryUtils.setPoint(ptp.x + offsetAxes.width, ptp.y + offsetAxes.height, fp)

        element.refresh()
    }
}
