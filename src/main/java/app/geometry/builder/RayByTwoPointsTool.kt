/*
 * Handles interaction for the two-point ray. updateLineFromPoints derives the inclination angle
 * and the line coefficients k, a and b from the start and end points and writes them back into the
 * element's slots. hitTest later reads exactly those slots to test a click against the ray. drag
 * and translate move the points, disabling the element first and calling refresh on it afterwards.
 * The element is always reached through the given BisectorTool and cast to RayByTwoPoints, and the
 * dirty flag from setKey decides whether the line is recomputed and whether it can be hit.
 */
package app.geometry.builder

import app.util2.GeometryMath
import app.geometry.GeometryUtils
import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import kotlin.math.abs
import kotlin.math.tan

class RayByTwoPointsTool(
    geometryView: GeometryView,
    rayByPoints: BisectorTool
) : ElementInteraction {
    val mGeometryView: GeometryView = geometryView

    val mRayByPoints: BisectorTool = rayByPoints

    fun updateLineFromPoints(key: String) {
        val element = mRayByPoints.element as RayByTwoPoints
        if (element.dirty) {
            val point1 = element.findSlot(RayByTwoPoints.FIELD_POINT_START)
                .value
            val point2 = element.findSlot(RayByTwoPoints.FIELD_POINT_END)
                .value

            val point1Value = point1.point()
            val point2Value = point2.point()
            val deltaY = point2Value.y - point1Value.y
            // The end point's x and the y difference from the start are passed to angleBetween;
            // the result feeds both the stored angle and calculateLineEquation.
            val angle = GeometryUtils.angleBetween(point1Value, point2Value.x, deltaY)

            val line = calculateLineEquation(point1Value, angle)

            // The angle is stored as well as the coefficients because hitTest passes it to
            // isPointOnRay alongside k, a and b.
            val property = element.findSlot(RayByTwoPoints.FIELD_ANGLE_THETA)
                .value
            property.setValue(angle)

            element.findSlot(RayByTwoPoints.FIELD_LINE_K).value
                .setValue(line.k)
            element.findSlot(RayByTwoPoints.FIELD_LINE_A).value
                .setValue(line.a)
            element.findSlot(RayByTwoPoints.FIELD_LINE_B).value
                .setValue(line.b)
        }
    }

    /**
     * Maps an angle to LineD(k, a, b). |angle| = π/2 gives slope +∞ with the start x as a and is
     * checked first because tan is huge there; 0 or π give slope 0 with the start y as b; any
     * other angle uses slope = tan(angle). Example: start (2, 1) and angle 3π/4 give slope −1,
     * interceptB = 1 − 2·(−1) = 3 and a = −3/−1 = 3.
     */
    private fun calculateLineEquation(startPoint: PointD, angle: Double): LineD {
        return if (DoubleUtil.isEqual(abs(angle), Math.PI / 2.0)) {
            // Vertical line
            LineD(Double.POSITIVE_INFINITY, startPoint.x, -Double.MAX_VALUE)
        } else if (DoubleUtil.isZero(angle) || DoubleUtil.isEqual(angle, Math.PI)) {
            // Horizontal line
            LineD(0.0, -Double.MAX_VALUE, startPoint.y)
        } else {
            // General line: slope, x-intercept, y-intercept
            val slope = tan(angle)
            // The horizontal branch above keeps the slope nonzero here, so −interceptB / slope is
            // defined.
            val interceptB = startPoint.y - startPoint.x * slope
            LineD(
                slope,
                -interceptB / slope,
                interceptB
            )
        }
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val element = mRayByPoints.element as RayByTwoPoints
        // Without two valid, distinct points there is no ray to hit.
        if (!element.dirty) {
            return false
        }
        val axes = mGeometryView.axesManager

        return GeometryMath.isPointOnRay(
            axes.toAxes(ptClient),
            axes.axesStrategy.toAxesLength(tolerance),
            element.findSlot(RayByTwoPoints.FIELD_POINT_START).value
                .point(),
            element.findSlot(RayByTwoPoints.FIELD_ANGLE_THETA).value
                .toDouble(),
            element.findSlot(RayByTwoPoints.FIELD_LINE_K).value
                .toDouble(),
            element.findSlot(RayByTwoPoints.FIELD_LINE_A).value
                .toDouble(),
            element.findSlot(RayByTwoPoints.FIELD_LINE_B).value.toDouble()
        )
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    /**
     * The start point follows the drag through dragPoint, and the end point is replaced by
     * GeometryMath.rotatePoint's result for the tolerance, its current position and the drag
     * position. The element is disabled first and refreshed only once both points have changed.
     */
    override fun drag(pointAxes: PointD, tolerance: Double) {
        val element = mRayByPoints.element as RayByTwoPoints
        element.enabled = false

        GeometryUtils.dragPoint(element.findSlot(RayByTwoPoints.FIELD_POINT_START).value, pointAxes, tolerance)

        val point2 = element.findSlot(RayByTwoPoints.FIELD_POINT_END).value
        point2.setValue(GeometryMath.rotatePoint(
            tolerance,
            point2.point(),
            pointAxes
        ))

        element.refresh()
    }

    /**
     * Both points move by the same offset, so the direction is kept; the angle and coefficients
     * are not touched here and are only rewritten by updateLineFromPoints.
     */
    override fun translate(offsetAxes: SizeD) {
        val element = mRayByPoints.element as RayByTwoPoints
        element.enabled = false

        val point1 = element.findSlot(RayByTwoPoints.FIELD_POINT_START)
            .value
        val p1 = point1.point()
        GeometryUtils.setPointCoordinates(
            p1.x + offsetAxes.width,
            p1.y + offsetAxes.height,
            point1
        )

        val point2 = element.findSlot(RayByTwoPoints.FIELD_POINT_END).value
        val p2 = point2.point()
        GeometryUtils.setPointCoordinates(
            p2.x + offsetAxes.width, p2.y + offsetAxes.height, point2
        )

        element.refresh()
    }
}
