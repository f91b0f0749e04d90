/*
 * Defines the interaction tool for a circle given by a center slot and a point slot on its schema,
 * covering its derived values and its pointer tests. refresh writes the radius, area and perimeter
 * into the schema's slots. hitTest and containsPoint then read the stored center and radius slots,
 * so they see current values only after refresh has run on the latest inputs. Every method does
 * its work only while the schema's dirty flag is set, and drag and translate change nothing.
 */
package app.geometry.circle

import app.element.GeometryElement

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction
import app.geometry.GeometryUtils
import geometry.lines.DoubleUtil
import kotlin.math.abs

class CircleByCenterAndPointTool(
        val view: GeometryView,
        val circle: GeometryElement
) : ElementInteraction {

    fun refresh(key: String) {
        val schema = circle.element as CircleByCenterAndPoint
        // When dirty is clear, the result slots keep whatever values they held before.
        if (schema.dirty) {
            val center = schema.findSlot("CircleCenter").value.asPoint()
            val point = schema.findSlot("CirclePoint").value.asPoint()
            // The radius comes from GeometryUtils.distanceTo with the center and the point's
            // coordinates, and area and perimeter are both derived from it. For example, radius 2
            // gives area 4π ≈ 12.566 and perimeter 4π.
            val radius = GeometryUtils.distanceTo(center, point.y, point.x - center.x)
            schema.findSlot("CircleRadius").value.setValue(radius)
            schema.findSlot("DoubleArea").value.setValue(Math.PI * radius * radius)
            schema.findSlot("DoublePerimeter").value.setValue(2.0 * Math.PI * radius)
        }
    }

    override fun hitTest(ptClient: PointD, clientLength: Double): Boolean {
        val schema = circle.element as CircleByCenterAndPoint
        if (schema.dirty) {
            val manager = view.axesManager
            // The client point and the client tolerance are both converted to axes units so that
            // they compare with the stored center and radius.
            val ptAxes = manager.toAxes(ptClient)
            val axesLength = manager.axesStrategy.lengthToAxes(clientLength)
            val c = schema.findSlot("CircleCenter").value.asPoint()
            val r = schema.findSlot("CircleRadius").value.asDouble()
            // A hit is a point whose distance from the center differs from the stored radius by an
            // amount that DoubleUtil.isWithin accepts against the axes tolerance. This counts
            // points on the rim, not points in the interior.
            return DoubleUtil.isWithin(abs(GeometryUtils.distanceTo(ptAxes, c.y, c.x - ptAxes.x) - r), axesLength)
        }
        return false
    }

    override fun containsPoint(ptClient: PointD, clientLength: Double): Boolean {
        val schema = circle.element as CircleByCenterAndPoint
        // The element must also carry flag 16, and the && chain skips all conversions when either
        // this flag or dirty fails.
        return (schema.dirty && circle.flags.hasFlag(16) && run {
            val manager = view.axesManager
            val ptAxes = manager.toAxes(ptClient)
            val axesLength = manager.axesStrategy.lengthToAxes(clientLength)
            val c = schema.findSlot("CircleCenter").value.asPoint()
            val r = schema.findSlot("CircleRadius").value.asDouble()
            // The comparison is strict, with the tolerance added to the radius. For radius 5 and
            // tolerance 0.1, distances below 5.1 count as contained.
            GeometryUtils.distanceTo(ptAxes, c.y, c.x - ptAxes.x) < r + axesLength
        })
    }

    override fun drag(point: PointD, clientLength: Double) {

    }

    override fun translate(offsetAxes: SizeD) {

    }
}
