/*
 * Handles pointer interaction for a line through two points stored in a TwoPointLine element, and
 * derives slope and intercepts from them. Translation and dragging clear the form's enabled flag,
 * rewrite both point slots and then call refresh. Hit testing reads the derived slope and
 * intercepts in axes coordinates. updateFromPoints fills those three slots, with special values
 * for vertical and horizontal lines, and acts only while dirty is set.
 */
package app.geometry.line

import app.collections.AxesManager
import app.element.ElementInteraction
import app.element.GeometryElement
import app.element2.ElementValue as Value
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil

class LineByPointsHandler(geometryView: GeometryView, lineByPoints: GeometryElement) : ElementInteraction {
    val view: GeometryView = geometryView
    val line: GeometryElement = lineByPoints

    /**
     * Both points get the same offset, so the line moves while its slope stays the same.
     */
    override fun translate(offsetAxes: SizeD) {
        val form: TwoPointLine = line.element as TwoPointLine
        form.enabled = false
        val pointValue1 = form.findSlot("Point1").value
        val pt1 = pointValue1.point
        GeometryUtils.setPoint(pt1.x + offsetAxes.width, pt1.y + offsetAxes.height, pointValue1)
        val pointValue2: Value = form.findSlot("Point2").value
        val pt2 = pointValue2.point
        GeometryUtils.setPoint(pt2.x + offsetAxes.width, pt2.y + offsetAxes.height, pointValue2)

        // Refresh runs once, after both points have been written.
        form.refresh()
    }

    override fun drag(pt: PointD, tolerance: Double) {
        val form: TwoPointLine = line.element as TwoPointLine
        form.enabled = false
        val pointValue1 = form.findSlot("Point1").value
        GeometryUtils.dragPoint(pointValue1, pt, tolerance)
        val pointValue2 = form.findSlot("Point2").value
        val pt2 = pointValue2.point
        // Point2 is not dragged like Point1. It is replaced by the result of
        // GeometryMath.rotatePoint on its current position, the drag point and the tolerance.
        pointValue2.setValue(GeometryMath.rotatePoint(tolerance, pt2, pt))
        form.refresh()
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val form = line.element as TwoPointLine
        // A form that is not dirty never reports a hit.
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

    fun updateFromPoints(key: String) {
        val form = line.element as TwoPointLine
        if (form.dirty) {
            val pt1 = form.findSlot("Point1").value.point
            val pt2 = form.findSlot("Point2").value.point

            val x1 = pt1.x
            val y1 = pt1.y
            val x2 = pt2.x
            val y2 = pt2.y
            val k: Double
            val a: Double
            val b: Double

            // The vertical case is tested first. It stores slope positive infinity and x intercept
            // x1, plus -Double.MAX_VALUE for the y intercept, which a vertical line lacks.
            if (DoubleUtil.isClose(x1, x2)) {
                k = Double.POSITIVE_INFINITY
                b = -Double.MAX_VALUE
                a = x1
            } else if (DoubleUtil.isClose(y1, y2)) {
                k = 0.0
                b = y1
                a = -Double.MAX_VALUE
            } else {
                // Example: (1, 1) and (3, 5) give k = 4 / 2 = 2, b = 1 - 2 = -1 and a = 1 - 1 / 2
                // = 0.5.
                k = (y2 - y1) / (x2 - x1)
                b = y1 - k * x1
                a = x1 - y1 / k
            }
            // A line based on the two points.
            val generalLine = LineD(k, a, b)

            // The slots are filled from the LineD just built, and hitTest reads these values.
            form.findSlot("LineSlopeK").value.setValue(generalLine.k)
            form.findSlot("LineInterceptionA").value.setValue(generalLine.a)
            form.findSlot("LineInterceptionB").value.setValue(generalLine.b)
        }
    }
}
