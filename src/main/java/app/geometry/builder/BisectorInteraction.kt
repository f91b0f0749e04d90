/*
 * Computes the line that bisects the angle at PointStart between Point1 and Point2, then stores
 * its inclination and line parameters back into the element's output slots. hitTest tests the ray
 * built from those stored values. render must run after the points change, since hitTest only
 * reads the slots and never recomputes them. Both methods return early while the element's dirty
 * flag is false. containsPoint, translate and drag change nothing.
 */
package app.geometry.builder

import app.element.ElementInteraction
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.tan

class BisectorInteraction(geometryView: GeometryView, bisectorByThreePoints: BisectorTool) : ElementInteraction {
    val view: GeometryView = geometryView
    val bisector: BisectorTool = bisectorByThreePoints

    //更新线信息
    fun render(key: String) {
        val bc = bisector.element as BisectorElement
        if (!bc.dirty) return

        val ptPosition1 = bc.findSlot("Point1").value.point
        val ptsBisector = bc.findSlot("PointStart").value.point
        val ptPosition2 = bc.findSlot("Point2").value.point
        val angle1 = GeometryUtils.angleOf(ptsBisector, ptPosition2.x, ptPosition2.y - ptsBisector.y)
        val angle2 = GeometryUtils.angleOf(ptsBisector, ptPosition1.x, ptPosition1.y - ptsBisector.y)

        //夹角差
        val angleBetween = abs((angle2 - angle1))

        var angle = 0.0
        if (angleBetween < PI) //180
            angle = (angle2 + angle1) * 0.5
        else
            angle = (angle2 + angle1) * 0.5 + PI

        var lineSlopeK = 0.0
        var lineK = ptsBisector.x
        var lineB = ptsBisector.y

        // Vertical and horizontal directions are handled apart because tan is unbounded at π/2 and
        // dividing by a zero slope is undefined. Each case puts a fixed large negative value in
        // the intercept that the line lacks: lineB for vertical, lineK for horizontal.
        if (DoubleUtil.equal(abs(angle), PI / 2)) //90
        {
            lineSlopeK = Double.Companion.POSITIVE_INFINITY
            lineB = -1.7976931348623157E308
        } else if (DoubleUtil.isZero(angle) || DoubleUtil.equal(angle, PI)) //0  180
        {
            lineSlopeK = 0.0
            lineK = -1.7976931348623157E308
        } else {
            // For a slanted line, lineB becomes the y-intercept y0 − x0·k and lineK the
            // x-intercept −b/k. For example, start (1, 3) at angle π/4 gives k = 1, b = 2 and
            // x-intercept −2.
            lineSlopeK = tan(angle)
            lineB -= ptsBisector.x * lineSlopeK
            lineK = -lineB / lineSlopeK
        }

        // The output slots are filled from lineBisector's k, a and b, not from the local variables
        // directly.
        val lineBisector = LineD(lineSlopeK, lineK, lineB)
        bc.findSlot("AngleInclination").value.setValue(angle)
        bc.findSlot("LineSlopeK").value.setValue(lineBisector.k)
        bc.findSlot("LineInterceptionA").value.setValue(lineBisector.a)
        bc.findSlot("LineInterceptionB").value.setValue(lineBisector.b)
    }

    /**
     * Converts the client point and tolerance into axes units and passes the stored ray data to
     * GeometryMath.hitTestRay, so the result reflects the last render.
     */
    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val bc = bisector.element as BisectorElement
        if (!bc.dirty) return false

        val axesManager = view.axesManager
        val ptAxes = axesManager.toAxes(ptClient)
        // convert tolerance from client to axes
        val dblAxesTolerance = axesManager.axesStrategy.toAxesDistance(tolerance)

        val ptsStart = bc.findSlot("PointStart").value.point
        val angleInclination = bc.findSlot("AngleInclination").value.doubleValue()
        val lineSlopeK = bc.findSlot("LineSlopeK").value.doubleValue()
        val lineParamA = bc.findSlot("LineInterceptionA").value.doubleValue()
        val lineParamB = bc.findSlot("LineInterceptionB").value.doubleValue()
        return GeometryMath.hitTestRay(
            ptAxes, dblAxesTolerance, ptsStart,
            angleInclination, lineSlopeK, lineParamA, lineParamB
        )
    }

    /**
     * Always reports no containment.
     */
    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun translate(offsetAxes: SizeD) {
    }

    override fun drag(ptClient: PointD, tolerance: Double) {
    }
}
