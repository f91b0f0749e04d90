/*
 * Defines the interaction tool for a circle whose schema is CircleByStandardForm. refresh copies
 * the A and B inputs into the center slot and the R input into the radius slot, and derives area
 * and perimeter from R. hitTest and containsPoint then measure against those stored result slots.
 * All of this work is gated by the schema's dirty flag, and drag and translate are empty.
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

class CircleStandardFormTool(
        val view: GeometryView,
        val circle: GeometryElement
) : ElementInteraction {

    fun refresh(key: String) {
        val schema = circle.element as CircleByStandardForm
        if (schema.dirty) {
            // The center is written as a two-element DoubleArray [A, B]. hitTest and containsPoint
            // read it back through asPoint.
            val center = doubleArrayOf(
                    schema.findSlot("CircleStandardA").value.asDouble(),
                    schema.findSlot("CircleStandardB").value.asDouble())
            // R becomes the radius unchanged, and setKey has already required it to be positive.
            // For example, R = 3 gives area 9π ≈ 28.27 and perimeter 6π ≈ 18.85.
            val radius = schema.findSlot("CircleStandardR").value.asDouble()
            schema.findSlot("CircleCenter").value.setValue(center)
            schema.findSlot("CircleRadius").value.setValue(radius)
            schema.findSlot("DoubleArea").value.setValue(Math.PI * radius * radius)
            schema.findSlot("DoublePerimeter").value.setValue(2.0 * Math.PI * radius)
        }
    }

    override fun hitTest(ptClient: PointD, clientLength: Double): Boolean {
        val schema = circle.element as CircleByStandardForm
        if (schema.dirty) {
            val manager = view.axesManager
            val ptAxes = manager.toAxes(ptClient)
            val axesLength = manager.axesStrategy.lengthToAxes(clientLength)
            val c = schema.findSlot("CircleCenter").value.asPoint()
            val r = schema.findSlot("CircleRadius").value.asDouble()
            // This is a rim test: it accepts points whose distance from the center differs from R
            // by an amount that DoubleUtil.isWithin allows against the axes tolerance.
            return DoubleUtil.isWithin(abs(GeometryUtils.distanceTo(ptAxes, c.y, c.x - ptAxes.x) - r), axesLength)
        }
        return false
    }

    override fun containsPoint(ptClient: PointD, clientLength: Double): Boolean {
        val schema = circle.element as CircleByStandardForm
        // Both dirty and flag 16 must hold, and the && chain skips the conversions when either one
        // fails.
        return (schema.dirty && circle.flags.hasFlag(16) && run {
            val manager = view.axesManager
            val ptAxes = manager.toAxes(ptClient)
            val axesLength = manager.axesStrategy.lengthToAxes(clientLength)
            val c = schema.findSlot("CircleCenter").value.asPoint()
            val r = schema.findSlot("CircleRadius").value.asDouble()
            // A point at distance R + 0.05 still counts as contained when the axes tolerance is
            // 0.1.
            GeometryUtils.distanceTo(ptAxes, c.y, c.x - ptAxes.x) < r + axesLength
        })
    }

    override fun drag(point: PointD, clientLength: Double) {

    }

    override fun translate(offsetAxes: SizeD) {

    }
}
