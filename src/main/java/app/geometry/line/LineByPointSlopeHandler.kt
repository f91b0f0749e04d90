/*
 * Handles pointer interaction for the point-and-slope line and derives its intercepts. Dragging
 * and translating change only the stored point and leave the slope slot alone. Hit testing
 * measures closeness, in axes coordinates, to the line described by slope and intercepts.
 * updateInterceptions refreshes those intercepts from the point and slope, so hit testing uses
 * whatever values it last wrote.
 */
package app.geometry.line

import app.collections.AxesManager
import app.element.ElementInteraction
import app.element.GeometryElement
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

class LineByPointSlopeHandler(
    geometryView: GeometryView,
    lineByPointSlope: GeometryElement
) : ElementInteraction {
    val view: GeometryView = geometryView
    val line: GeometryElement = lineByPointSlope

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val form = line.element as LineByPointSlopeForm
        // An invalid point or slope means no hit, whatever the intercept slots hold.
        if (form.dirty) {
            val axesManager: AxesManager = view.axesManager
            val ptAxes = axesManager.toAxes(ptClient)
            return GeometryMath.isNearLine(
                axesManager.axesStrategy.toAxesScale(tolerance),
                form.findSlot("LineSlopeK").value.doubleValue(),
                form.findSlot("LineInterceptionA").value.doubleValue(),
                form.findSlot("LineInterceptionB").value.doubleValue(), ptAxes
            )
        } else {
            return false
        }
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    /**
     * Only the point slot is passed to GeometryUtils.dragPoint; the slope slot is not touched.
     */
    override fun drag(pt: PointD, tolerance: Double) {
        val form = line.element as LineByPointSlopeForm
        val ptValue = form.findSlot("Point").value

        GeometryUtils.dragPoint(ptValue, pt, tolerance)
    }

    override fun translate(offsetAxes: SizeD) {
        val form = line.element as LineByPointSlopeForm
        val ptValue = form.findSlot("Point").value
        var pt = ptValue.point

        // The offset is already in axes units and is added straight to the point's coordinates.
        GeometryUtils.setPoint(pt.x + offsetAxes.width, pt.y + offsetAxes.height, ptValue)
    }

    fun updateInterceptions(key: String) {
        val form = line.element as LineByPointSlopeForm
        if (form.dirty) {
            val point = form.findSlot("Point").value.point
            val k: Double = form.findSlot("LineSlopeK").value.doubleValue()
            // From y = kx + b through the point: for point (2, 3) and k = 2, b = 3 - 4 = -1.
            val b: Double = point.y - point.x * k
            // X intercept from 0 = kx + b: for the same point, a = 2 - 3 / 2 = 0.5, which equals
            // -b / k. With k = 0 the division follows IEEE rules, giving an infinite value, or NaN
            // when y is also 0.
            val a: Double = point.x - point.y / k
            form.findSlot("LineInterceptionA").value.setValue(a)
            form.findSlot("LineInterceptionB").value.setValue(b)
        }
    }
}
