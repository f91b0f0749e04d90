/*
 * Computes and hit-tests the circle through three points held by a
 * CircumscribedCircleByThreePoints schema attached to the given element. updateCircle reads the
 * three points, derives centre and radius, and writes them back into the schema's slots together
 * with area and perimeter. hitTest and containsPoint later read those stored values. All three
 * methods act only while the schema's dirty flag is true.
 */
package app.geometry.circle

import app.element.GeometryElement

import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.geometry.io.GeometryIoUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import kotlin.math.abs

class CircumscribedCircleTool(val geometryView: GeometryView, val circle: GeometryElement) :
    ElementInteraction {

    /**
     * When dirty is false, the centre, radius, area and perimeter slots keep their previous
     * values. With r = 2, area πr² and perimeter 2πr both come out as 4π ≈ 12.566.
     */
    fun updateCircle(key: String) {
        val circleElement = circle
        val element = circleElement.element as CircumscribedCircleByThreePoints
        if (element.dirty) {
            val p1 = element.findSlot("Point1").value.asPoint()
            val p2 = element.findSlot("Point2").value.asPoint()
            val p3 = element.findSlot("Point3").value.asPoint()
            val center = GeometryIoUtils.circumcenter(p1, p2, p3)
            val r = GeometryUtils.computeDistance(center, p1.y, p1.x - center.x)
            element.findSlot("CircleCenter").value.setValue(center)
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
     * The client point and tolerance are first converted to axes units. The value from
     * computeDistance is then compared with the stored radius, and isWithin judges that difference
     * against the gap. Only a band around the outline can match, never the whole interior.
     */
    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val schema  = circle.element as CircumscribedCircleByThreePoints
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
     * Requires flag 16 on the element as well as dirty. The test distance < radius + gap uses a
     * strict less-than, so with radius 5 and gap 0.1 a point at 5.05 is inside and one at 5.1 is
     * not.
     */
    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val circ = circle
        val schema  = circ .element as CircumscribedCircleByThreePoints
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
