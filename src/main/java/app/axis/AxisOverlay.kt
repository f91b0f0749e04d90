/*
 * Handles hit testing, path building and translation for an axis line. Every call reads the
 * current axis offsets and length from the view's axesManager, and nothing is cached between
 * calls. The draw and drag methods do nothing, so the path from buildPath is the only geometry
 * this class produces.
 */
package app.axis

import android.graphics.Canvas
import android.graphics.Path
import app.element.ElementInteraction
import app.render.ElementPainter
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import kotlin.math.abs

class AxisOverlay(private val view: GeometryView, index: Int) : ElementInteraction, ElementPainter {
    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val offsetY = view.axesManager.axesOffsetY
        // The hit fails whenever axesOffsetY equals -2147483647. Otherwise the point must lie
        // within tolerance vertically: with offset 300, y 304 and tolerance 5, the distance 4 is
        // below 5, so it hits.
        return -2147483647 != offsetY && abs(ptClient.y - offsetY) < tolerance
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean = false

    override fun hitTest(rect: RectD): Boolean {
        val axesManager = view.axesManager
        // The rectangle hits when the X offset lies between its left and right edges; the
        // rectangle's vertical extent is not checked.
        return DoubleUtil.isBetween(
            axesManager.axesOffsetX.toDouble(),
            rect.left,
            rect.right
        )
    }

    override fun drawFill(canvas: Canvas) {
        // do nothing
    }

    override fun drawStroke(canvas: Canvas) {
        // do nothing
    }

    override fun buildPath(): Path
        {
            val axesManager = view.axesManager
            val axesLengthY = axesManager.axesLengthY
            val axesOffsetX = axesManager.axesOffsetX
            val path = Path()
            val f1 = axesOffsetX.toFloat()
            // Draws a vertical line at x = axesOffsetX from -axesLengthY to 2 * axesLengthY. For a
            // length of 500 this gives y from -500 to 1000.
            path.moveTo(f1, -axesLengthY.toFloat())
            path.lineTo(f1, (axesLengthY * 2).toFloat())
            return path
        }

    override fun drawLabel(canvas: Canvas) {
        // do nothing
    }

    override fun drag(point: PointD, delta: Double) {
        // do nothing
    }

    override fun drawHighlight(canvas: Canvas) {
        // do nothing
    }

    override fun translate(offsetAxes: SizeD) {
        val geometryView = this.view
        val axesManager = geometryView.axesManager
        // The drag delta is converted to device units so it can be added to the pixel offset. Only
        // its height is used, and the X offset passes through unchanged.
        val size = axesManager.axesStrategy.sizeToDevice(offsetAxes)
        val axesOffsetX = axesManager.axesOffsetX
        val axesOffsetY = axesManager.axesOffsetY.toDouble()
        // toInt truncates toward zero, so a sum of 300.7 becomes 300.
        val offsetY = (axesOffsetY + size.height).toInt()
        geometryView.axesManager.setOffsetFromClient(axesOffsetX, offsetY)
    }
}
