/*
 * Interaction helper for a point-and-slope line: its movement hooks do nothing and containsPoint
 * is always false. updateParallelIntercepts derives both intercepts from the point and the slope,
 * and hitTest checks a touch against the resulting line. Both methods cast the wrapped element to
 * ParallelLine and act only when its dirty flag is set.
 */
package app.geometry.line

import app.element.ElementInteraction
import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import app.util2.GeometryMath

class ParallelLineTool(
    private val geometryView: GeometryView,
    private val parallelLine: GeometryElement
) : ElementInteraction {
    override fun translate(offsetAxes: SizeD) {
    }

    override fun drag(point: PointD, amount: Double) {
    }

    override fun containsPoint(ptClient: PointD, hitTestRadius: Double): Boolean = false

    fun updateParallelIntercepts(key: String) {
        val line = parallelLine.element as ParallelLine
        if (line.dirty) {
            val point = line.findSlot("Point").value.asPoint()
            val slope = line.findSlot("LineSlopeK").value.asDouble()
            // For an infinite or undefined slope the division below is skipped, and the point's
            // own x and y are stored as A and B.
            if (slope == Double.POSITIVE_INFINITY || slope == -Double.POSITIVE_INFINITY || DoubleUtil.isUndefined(
                    slope
                )
            ) {
                line.findSlot("LineInterceptionA").value.setValue(point.x)
                line.findSlot("LineInterceptionB").value.setValue(point.y)
            } else {
                // A is where the line meets y = 0 and B is where it meets x = 0. The point (3, 5)
                // with slope 2 gives A = 3 - 2.5 = 0.5 and B = 5 - 6 = -1.
                val a = point.x - point.y / slope
                val b = point.y - point.x * slope
                line.findSlot("LineInterceptionA").value.setValue(a)
                line.findSlot("LineInterceptionB").value.setValue(b)
            }
        }
    }

    override fun hitTest(ptClient: PointD, hitTestRadius: Double): Boolean {
        val line = parallelLine.element as ParallelLine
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
