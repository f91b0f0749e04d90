/*
 * Computes and hit-tests a circle whose centre is given and whose radius is set by two further
 * points, using a CircleByCenterAndTwoPoints schema attached to the element. updateCircle takes
 * the radius from GeometryMath.distanceToLine of the centre and the two points, then stores
 * radius, area and perimeter. The centre is left as entered. hitTest and containsPoint read the
 * stored centre and radius, and like updateCircle they do nothing unless dirty is true.
 */
package app.geometry.circle

import app.element.GeometryElement

import app.element.ElementInteraction
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import kotlin.math.abs

class InscribedCircleTool(val geometryView: GeometryView, val circle: GeometryElement) :
    ElementInteraction {

    fun updateCircle(key: String) {
        val circleElement = circle
        val element = circleElement.element as CircleByCenterAndTwoPoints
        if (element.dirty) {
            val centre = element.findSlot("CircleCenter").value.asPoint()
            val p1 = element.findSlot("Point1").value.asPoint()
            val p2 = element.findSlot("Point2").value.asPoint()
            // For r = 1, the values written are area π ≈ 3.1416 and perimeter 2π ≈ 6.2832. With
            // dirty false, all three slots keep their previous values.
            val r = GeometryMath.distanceToLine(centre, p1, p2)
            element.findSlot("CircleRadius").value.setValue(r)
            element.findSlot("DoubleArea").value.setValue(Math.PI * r * r)
            element.findSlot("DoublePerimeter").value.setValue(2 * Math.PI * r)
        }
    }

    override fun drag(point: PointD, tolerance: Double) {

    }

    override fun translate(offsetAxes: SizeD) {

    }

    /**
     * Converts both the point and the tolerance to axes units before comparing, so the gap scales
     * with the current view.
     */
    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val schema  = circle.element as CircleByCenterAndTwoPoints
        if (schema.dirty) {
            val axesManager = geometryView.axesManager
            var ptAxes = axesManager.toAxes(ptClient)
            var gapAxes = axesManager.axesStrategy.toAxesDistance(tolerance)

            val circleCenter = schema.findSlot("CircleCenter").value.asPoint()
            val circleRadius = schema.findSlot("CircleRadius").value.asDouble()
            val distance = GeometryUtils.computeDistance(ptAxes, circleCenter.y, circleCenter.x - ptAxes.x)
            return DoubleUtil.isWithin(abs(distance - circleRadius), gapAxes)
        }
        return false
    }

    /**
     * Unlike hitTest, this accepts any point strictly inside radius + gap, not only points near
     * the outline. It also requires flag 16 on the element.
     */
    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val circ = circle
        val schema  = circ .element as CircleByCenterAndTwoPoints
        if (schema.dirty && circ.flags.hasFlag(16)) {
            val axesManager = geometryView.axesManager
            var ptAxes = axesManager.toAxes(ptClient)
            var gapAxes = axesManager.axesStrategy.toAxesDistance(tolerance)

            val circleCenter = schema.findSlot("CircleCenter").value.asPoint()
            val circleRadius = schema.findSlot("CircleRadius").value.asDouble()
            val distance = GeometryUtils.computeDistance(ptAxes, circleCenter.y, circleCenter.x - ptAxes.x)
            return distance < circleRadius + gapAxes
        }
        return false
    }


}
