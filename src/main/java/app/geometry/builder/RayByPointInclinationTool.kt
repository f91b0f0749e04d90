/*
 * Handles interaction for the point-and-inclination ray: it turns the element's start point and
 * angle into line coefficients, tests clicks against the ray, and moves the ray by dragging or
 * translating its start point. Every method reaches the element through the given BisectorTool and
 * casts it to RayByPointInclination, so it works only when that tool holds such an element. The
 * dirty flag set in RayByPointInclination.setKey gates both updateLineFromInclination and hitTest:
 * k, a and b are rewritten only while it is true, and hitTest uses whatever values they last held.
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
import kotlin.math.abs
import kotlin.math.tan

class RayByPointInclinationTool(
    geometryView: GeometryView,
    rayByPointInclination: BisectorTool
) : ElementInteraction {
    val mGeometryView: GeometryView = geometryView
    val mRayByPointInclination: BisectorTool = rayByPointInclination

    fun updateLineFromInclination(key: String) {
        val element = mRayByPointInclination.element as RayByPointInclination
        if (element.dirty) {
            val start = element.findSlot(RayByPointInclination.FIELD_POINT_START).value
            val inclination = element.findSlot(RayByPointInclination.FIELD_ANGLE_THETA).value
            val ptStart = start.point()
            // An angle with |angle| = π/2 is vertical and is tested first because tan is huge
            // there; it gets slope +∞ with the start x as a. Angles 0 and π are horizontal, with
            // the start y as b. Every other angle takes the general branch, where the slope is
            // nonzero, so dividing by it for the x-intercept is defined.
            val angle = inclination.toDouble()
            // LineD(k, a, b): slope, x-intercept, y-intercept
            val line = (if (DoubleUtil.isEqual(
                    abs(angle),
                    Math.PI / 2.0
                )
            ) LineD(Double.POSITIVE_INFINITY, ptStart.x, -Double.MAX_VALUE)
            else if (!DoubleUtil.isZero(angle) && !DoubleUtil.isEqual(angle, Math.PI)) {
                // Example: angle π/4 at start (1, 3) gives slope 1, interceptB = 3 − 1·1 = 2 and a
                // = −2/1 = −2, so the result is LineD(1, −2, 2).
                val slope = tan(angle)
                val interceptB = ptStart.y - ptStart.x * slope
                LineD(slope, -interceptB / slope, interceptB)
            }
            else LineD(0.0, -Double.MAX_VALUE, ptStart.y))
            element.findSlot(RayByPointInclination.FIELD_LINE_K).value
                .setValue(line.k)
            element.findSlot(RayByPointInclination.FIELD_LINE_A).value
                .setValue(line.a)
            element.findSlot(RayByPointInclination.FIELD_LINE_B).value
                .setValue(line.b)
        }
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val element = mRayByPointInclination.element as RayByPointInclination
        // An invalid element never hits, even if older coefficients are still in the slots. The
        // client point and the tolerance are converted into axes units before the ray test.
        if (!element.dirty) return false
        val axes = mGeometryView.axesManager
        return GeometryMath.isPointOnRay(
            axes.toAxes(ptClient),
            axes.axesStrategy.toAxesLength(tolerance),
            element.findSlot(RayByPointInclination.FIELD_POINT_START).value
                .point(),
            element.findSlot(RayByPointInclination.FIELD_ANGLE_THETA).value
                .toDouble(),
            element.findSlot(RayByPointInclination.FIELD_LINE_K).value
                .toDouble(),
            element.findSlot(RayByPointInclination.FIELD_LINE_A).value
                .toDouble(),
            element.findSlot(RayByPointInclination.FIELD_LINE_B).value
                .toDouble()
        )
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    /**
     * Only the start point slot is handed to dragPoint; the angle slot is left as it is.
     */
    override fun drag(pointAxes: PointD, tolerance: Double) {
        val element = mRayByPointInclination.element as RayByPointInclination
        GeometryUtils.dragPoint(
            element.findSlot(RayByPointInclination.FIELD_POINT_START).value,
            pointAxes,
            tolerance
        )
    }

    /**
     * Shifts the start point by the offset in axes units while the angle stays unchanged, so the
     * ray moves parallel to itself.
     */
    override fun translate(offsetAxes: SizeD) {
        val element = mRayByPointInclination.element as RayByPointInclination
        val point1 = element.findSlot(RayByPointInclination.FIELD_POINT_START)
            .value
        val p1 = point1.point()
        GeometryUtils.setPointCoordinates(p1.x + offsetAxes.width, p1.y + offsetAxes.height, point1)
    }
}
