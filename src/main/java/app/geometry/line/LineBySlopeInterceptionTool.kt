package app.geometry.line

import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import app.util2.GeometryMath

/**
 * Hit testing and intercept update for a slope-intercept line. Dragging is a no-op.
 */
class LineBySlopeInterceptionTool(
    private val geometryView: GeometryView,
    private val lineBySlopeInterception: GeometryElement
) : ElementInteraction {
    override fun onOffsetChanged(offsetAxes: SizeD) {
    }

    override fun onDrag(point: PointD, amount: Double) {
    }

    override fun hitTestDrag(ptClient: PointD, hitTestRadius: Double): Boolean = false

    /**
     * Derives x-intercept A from slope k and y-intercept b as A = -b/k. For example, k=2 and b=4
     * gives A=-2. Nothing runs unless the line is dirty.
     */
    fun updateInterceptionA(key: String){
        val line = lineBySlopeInterception.kind as LineBySlopeInterception
        if (line.dirty) {
            val a = line.findSlot("LineSlopeK").getValue().asDouble()
            val b = line.findSlot("LineInterceptionB").getValue().asDouble()
            // An undefined slope gets the sentinel -Double.MAX_VALUE instead of going through the
            // division.
            if (DoubleUtil.isUndefined(a)) {
                line.findSlot("LineInterceptionA").getValue().setValue(-Double.MAX_VALUE)
            } else {
                line.findSlot("LineInterceptionA").getValue().setValue(-b / a)
            }
        }
    }

    /**
     * A line that is not dirty is never hit. Otherwise the client point and the radius are
     * converted to axes units before the distance test.
     */
    override fun hitTest(ptClient: PointD, hitTestRadius: Double): Boolean {
        val line = lineBySlopeInterception.kind as LineBySlopeInterception
        return if (line.dirty) {
            val axes = geometryView.axesManager
            val pointAxes = axes.toAxes(ptClient)
            GeometryMath.isNearLine(
                axes.axesStrategy.toAxesDistance(hitTestRadius), line.findSlot("LineSlopeK").getValue().asDouble(),
                line.findSlot("LineInterceptionA").getValue().asDouble(),
                line.findSlot("LineInterceptionB").getValue().asDouble(), pointAxes
            )
        } else {
            false
        }
    }
}
