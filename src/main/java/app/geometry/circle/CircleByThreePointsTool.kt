/*
 * Defines the interaction tool for a circle through the three points held on a CircleByThreePoints
 * schema. refresh computes the circumcenter and radius and writes center, radius, area and
 * perimeter into the schema's result slots. hitTest and containsPoint read those stored slots
 * back, so they reflect the last refresh. drag and translate rewrite all three point slots with
 * the schema disabled and then call schema.refresh().
 */
package app.geometry.circle

import app.util2.GeometryMath

import app.element.GeometryElement

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction
import app.geometry.GeometryUtils
import geometry.lines.DoubleUtil
import app.geometry.io.GeometryIoUtils
import kotlin.math.abs

class CircleByThreePointsTool(
        val view: GeometryView,
        val circle: GeometryElement
) : ElementInteraction {

    fun refresh(key: String) {
        val schema = circle.element as CircleByThreePoints
        if (schema.dirty) {
            val point1 = schema.findSlot("Point1").value.asPoint()
            // The circumcenter is computed only under the dirty gate, which setKey sets only for
            // three valid, distinct, non-collinear points.
            val center = GeometryIoUtils.circumcenter(point1, schema.findSlot("Point2").value.asPoint(), schema.findSlot("Point3").value.asPoint())
            // The radius is measured to Point1 only, since the circumcenter lies at the same
            // distance from all three points. For example, points (0,0), (2,0) and (0,2) give
            // center (1,1) and radius √2 ≈ 1.414.
            val radius = GeometryUtils.distanceTo(center, point1.y, point1.x - center.x)
            schema.findSlot("CircleCenter").value.setValue(center)
            schema.findSlot("CircleRadius").value.setValue(radius)
            // Area and perimeter are both derived from that one radius. Radius √2 gives area 2π
            // and perimeter 2√2π.
            schema.findSlot("DoubleArea").value.setValue(Math.PI * radius * radius)
            schema.findSlot("DoublePerimeter").value.setValue(2.0 * Math.PI * radius)
        }
    }

    override fun hitTest(ptClient: PointD, clientLength: Double): Boolean {
        val schema = circle.element as CircleByThreePoints
        if (schema.dirty) {
            val manager = view.axesManager
            val ptAxes = manager.toAxes(ptClient)
            val axesLength = manager.axesStrategy.lengthToAxes(clientLength)
            val center = schema.findSlot("CircleCenter").value.asPoint()
            val r = schema.findSlot("CircleRadius").value.asDouble()
            // The test is against the stored slots, so a hit before the first refresh uses
            // whatever values those slots held at that point.
            return DoubleUtil.isWithin(abs(GeometryUtils.distanceTo(ptAxes, center.y, center.x - ptAxes.x) - r), axesLength)
        }
        return false
    }

    override fun containsPoint(ptClient: PointD, clientLength: Double): Boolean {
        val schema = circle.element as CircleByThreePoints
        // Flag 16 on the element is required in addition to dirty. Without it, containsPoint
        // returns false even at the center.
        return (schema.dirty && circle.flags.hasFlag(16) && run {
            val manager = view.axesManager
            val ptAxes = manager.toAxes(ptClient)
            val axesLength = manager.axesStrategy.lengthToAxes(clientLength)
            val center = schema.findSlot("CircleCenter").value.asPoint()
            val r = schema.findSlot("CircleRadius").value.asDouble()
            GeometryUtils.distanceTo(ptAxes, center.y, center.x - ptAxes.x) < r + axesLength
        })
    }

    override fun drag(point: PointD, clientLength: Double) {
        val schema = circle.element as CircleByThreePoints
        // The schema is disabled before any point changes, and nothing in this method enables it
        // again.
        schema.enabled = (false)
        var property = schema.findSlot("Point1").value
        GeometryUtils.dragPoint(property, point, clientLength)
        property = schema.findSlot("Point2").value
        GeometryUtils.dragPoint(property, point, clientLength)
        property = schema.findSlot("Point3").value
        // Point3 is not passed to dragPoint. Instead it is replaced by the result of
        // GeometryMath.rotatePoint, called with clientLength, its current value and the pointer
        // position.
        property.setValue(GeometryMath.rotatePoint(clientLength, property.asPoint(), point))
        // refresh runs once, after all three points hold their new values.
        schema.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val schema = circle.element as CircleByThreePoints
        schema.enabled = (false)
        var property = schema.findSlot("Point1").value
        // All three points go through GeometryMath.offsetPoint with the same offsetAxes before the
        // single refresh below.
        property.setValue(GeometryMath.offsetPoint(property.asPoint(), offsetAxes))
        property = schema.findSlot("Point2").value
        property.setValue(GeometryMath.offsetPoint(property.asPoint(), offsetAxes))
        property = schema.findSlot("Point3").value
        property.setValue(GeometryMath.offsetPoint(property.asPoint(), offsetAxes))
        schema.refresh()
    }
}
