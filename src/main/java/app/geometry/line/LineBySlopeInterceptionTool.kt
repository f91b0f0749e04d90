/*
 * Interaction helper for a slope-intercept line: it cannot be moved or dragged and reports no
 * containment, but it derives the x-intercept and answers hit tests from the element's slots. Both
 * methods cast the wrapped element to LineBySlopeInterception and act only while that element is
 * dirty.
 */
package app.geometry.line

import app.element.ElementInteraction
import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import app.util2.GeometryMath

class LineBySlopeInterceptionTool(
    private val geometryView: GeometryView,
    private val lineBySlopeInterception: GeometryElement
) : ElementInteraction {
    override fun translate(offsetAxes: SizeD) {
    }

    override fun drag(point: PointD, amount: Double) {
    }

    override fun containsPoint(ptClient: PointD, hitTestRadius: Double): Boolean = false

    /**
     * Stores -b/k as intercept A, so k = 2 and b = 4 give -2. An undefined slope stores
     * -Double.MAX_VALUE instead, and a zero slope is divided through as it is, giving an infinity
     * or NaN.
     */
    fun updateInterceptionA(key: String){
        val line = lineBySlopeInterception.element as LineBySlopeInterception
        if (line.dirty) {
            val a = line.findSlot("LineSlopeK").value.asDouble()
            val b = line.findSlot("LineInterceptionB").value.asDouble()
            if (DoubleUtil.isUndefined(a)) {
                line.findSlot("LineInterceptionA").value.setValue(-Double.MAX_VALUE)
            } else {
                line.findSlot("LineInterceptionA").value.setValue(-b / a)
            }
        }
    }

    /**
     * Maps the touch point and radius into axes units and tests them against k, A and B, so A must
     * be refreshed by updateInterceptionA after each input change.
     */
    override fun hitTest(ptClient: PointD, hitTestRadius: Double): Boolean {
        val line = lineBySlopeInterception.element as LineBySlopeInterception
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
