/*
 * Interaction helper for the perpendicular line: it ignores moves and drags and never reports
 * containment. updateVerticalIntercepts turns the point and the reference slope into the output
 * slope and intercepts, which hitTest then reads. Both methods cast the wrapped element to
 * VerticalLine and act only while it is dirty.
 */
package app.geometry.line

import app.element.ElementInteraction
import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import app.util2.GeometryMath

class VerticalLineTool(
    private val geometryView: GeometryView,
    private val verticalLine: GeometryElement
) : ElementInteraction {

    override fun translate(offsetAxes: SizeD) {
    }

    override fun drag(point: PointD, amount: Double) {
    }

    override fun containsPoint(ptClient: PointD, hitTestRadius: Double): Boolean = false

    fun updateVerticalIntercepts(key: String) {
        val line = verticalLine.element as VerticalLine

        if (line.dirty) {
            // enabled stays false while the slope and both intercepts are written, and it is set
            // back to true only after all three match the current inputs.
            line.enabled = false
            val point = line.findSlot("Point").value.asPoint()

            val lastK = line.findSlot("LineSlopeK1").value.asDouble()
            if (lastK == Double.POSITIVE_INFINITY || lastK == -Double.POSITIVE_INFINITY) {
                // perpendicular to a vertical line is horizontal
                line.findSlot("LineSlopeK").value.setValue(0.0)
                line.findSlot("LineInterceptionA").value.setValue(point.x)
                line.findSlot("LineInterceptionB").value.setValue(point.y)
            } else if (DoubleUtil.isUndefined(lastK)) {
                // perpendicular to a horizontal line is vertical
                line.findSlot("LineSlopeK").value.setValue(Double.POSITIVE_INFINITY)
                line.findSlot("LineInterceptionA").value.setValue(point.x)
                line.findSlot("LineInterceptionB").value.setValue(point.y)
            } else {
                // The negative reciprocal gives the perpendicular slope: lastK = 2 at the point
                // (4, 1) yields k = -0.5, A = 4 + 2 = 6 and B = 1 + 2 = 3. A lastK of exactly 0
                // also reaches this branch and divides by zero.
                val k = -1.0 / lastK
                val a = point.x - point.y / k
                val b = point.y - point.x * k
                line.findSlot("LineSlopeK").value.setValue(k)
                line.findSlot("LineInterceptionA").value.setValue(a)
                line.findSlot("LineInterceptionB").value.setValue(b)
            }
            line.enabled = true
        }
    }

    /**
     * Uses the output slope and intercepts rather than slope1, so the result is current only after
     * updateVerticalIntercepts has run.
     */
    override fun hitTest(ptClient: PointD, hitTestRadius: Double): Boolean {
        val line = verticalLine.element as VerticalLine

        return if (line.dirty) {
            val axes = geometryView.axesManager
            val pointAxes = axes.toAxes(ptClient)
            GeometryMath.isNearLine(
                axes.axesStrategy.toAxesDistance(hitTestRadius), line.findSlot("LineSlopeK").value.asDouble(),
                line.findSlot("LineInterceptionA").value.asDouble(),
                line.findSlot("LineInterceptionB").value.asDouble(), pointAxes
            )
        } else {
            false
        }
    }
}
