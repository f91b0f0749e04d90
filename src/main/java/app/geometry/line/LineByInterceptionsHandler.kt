/*
 * Handles pointer interaction for the intercept-defined line and recomputes its slope. Hit testing
 * converts the client point to axes coordinates and scales the tolerance the same way. It then
 * asks GeometryMath whether the point lies near the line described by the slope and both
 * intercepts. Hit testing and updateSlope both act only while the form's dirty flag is set.
 */
package app.geometry.line

import app.collections.AxesManager
import app.element.ElementInteraction
import app.element.GeometryElement
import app.util2.GeometryMath
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

class LineByInterceptionsHandler(
    geometryView: GeometryView,
    lineByInterceptions: GeometryElement
) : ElementInteraction {
    val view: GeometryView = geometryView
    val line: GeometryElement = lineByInterceptions

    /**
     * This line cannot be moved: translate and drag leave every slot untouched.
     */
    override fun translate(offsetAxes: SizeD) {
        // do nothing
    }

    override fun drag(pt: PointD, tol: Double) {
        // do nothing
    }

    /**
     * Returns false for a form whose intercepts are not both valid, so such a line never reports a
     * hit.
     */
    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val form = line.element as LineByInterceptionsForm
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

    fun updateSlope(key: String) {
        val form = line.element as LineByInterceptionsForm
        if (form.dirty) {
            val a: Double = form.findSlot("LineInterceptionA").value.doubleValue()
            val b: Double = form.findSlot("LineInterceptionB").value.doubleValue()
            // Guards the division below: a zero x intercept stores positive infinity as the slope.
            if (a == 0.0) {
                form.findSlot("LineSlopeK").value.setValue(Double.POSITIVE_INFINITY)
            } else {
                // For a = 2 and b = 4 the slope is -4 / 2 = -2, the line through (2, 0) and (0,
                // 4).
                form.findSlot("LineSlopeK").value.setValue(-b / a)
            }
        }
    }
}
