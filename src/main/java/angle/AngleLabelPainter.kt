/*
 * Sizes and hit-tests the on-screen box of an angle label. drawLabel turns the Angle value into
 * text, measures it with an Android Paint at the element's text size, pads it and writes the
 * result into SizeClient. containsPoint then tests a point against the box spanned by PointClient
 * and that size. Both do nothing while the element's dirty flag is false, and hitTest, drag and
 * translate have no effect.
 */
package angle

import android.graphics.Paint
import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

/**
 * Handles hit testing and label sizing for an angle label. The source is cast to AngleLabelElement, so
 * any other source type throws ClassCastException.
 */
class AngleLabelPainter(geometryView: GeometryView, val angleByValue: AngleElement)
    : ElementInteraction {

    override fun containsPoint(ptClient: PointD, scale: Double): Boolean {
        val element = angleByValue.element as AngleLabelElement
        if (!element.dirty) return false
        val position = element.findSlot("PointClient").value.asPoint()
        val size = element.findSlot("SizeClient").value.asSize()
        val rect = RectD(position.x, position.y, position.x + size.width,
                position.y + size.height)
        // The bounds are strict, so a point on the edge misses. With PointClient (10, 20) and size
        // (30, 15), a point at x = 40 returns false.
        return rect.left < ptClient.x && ptClient.x < rect.right
                && rect.top < ptClient.y && ptClient.y < rect.bottom
    }

    override fun hitTest(ptClient: PointD, scale: Double): Boolean {
        return false
    }

    override fun drag(ptClient: PointD, scale: Double) {
    }

    override fun translate(offset: SizeD) {
    }

    fun drawLabel(key: String) {
        val element = angleByValue.element as AngleLabelElement
        if (element.dirty) {
            val angleValue = element.findSlot("Angle").value
            val textSizeValue = element.findSlot("TextSize").value
            val sizeClientValue = element.findSlot("SizeClient").value
            val text = angleValue.toString()
            val textSize = textSizeValue.toInteger()
            val paint = Paint()
            paint.textSize = textSize.toFloat()
            val metrics = paint.fontMetrics
            // The text height is fontMetrics.bottom minus top, so the box covers the full line,
            // descenders included.
            val textSizeByte = SizeD(paint.measureText(text).toDouble(), (metrics.bottom - metrics.top).toDouble())
            // Adds 6 on each side, so text measuring 50 by 20 becomes a 62 by 32 box, and that box
            // is what containsPoint tests.
            val textSizePadded = SizeD(textSizeByte.width + 6 * 2, textSizeByte.height + 6 * 2)
            sizeClientValue.setValue(textSizePadded)
        }
    }
}
