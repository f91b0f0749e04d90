/*
 * Sizes and hit-tests the box of a counting label. drawLabel reads the Counting value as text,
 * measures its width and line height with a Paint at the TextSize value, pads both dimensions and
 * writes the result into SizeClient. containsPoint tests a point strictly inside the box formed by
 * PointClient and that size. hitTest, drag and translate have no effect.
 */
package angle

import android.graphics.Paint
import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

class CountingLabelPainter(geometryView: GeometryView, val countingByValue: AngleElement)
    : ElementInteraction {

    override fun containsPoint(ptClient: PointD, scale: Double): Boolean {
        val element = countingByValue.element as CountingElement
        // Until setKey has found a valid Counting value, no point counts as inside the label.
        if (!element.dirty) return false
        val position = element.findSlot("PointClient").value.asPoint()
        val size = element.findSlot("SizeClient").value.asSize()
        val rect = RectD(position.x, position.y, position.x + size.width,
                position.y + size.height)
        return rect.left < ptClient.x && ptClient.x < rect.right
                && rect.top < ptClient.y && ptClient.y < rect.bottom
    }

    /**
     * Always false, so containsPoint is the only check here that can report a hit.
     */
    override fun hitTest(ptClient: PointD, scale: Double): Boolean {
        return false
    }

    override fun drag(ptClient: PointD, scale: Double) {
    }

    override fun translate(offset: SizeD) {
    }

    fun drawLabel(key: String) {
        val element = countingByValue.element as CountingElement
        if (element.dirty) {
            val angleValue = element.findSlot("Counting").value
            val textSizeValue = element.findSlot("TextSize").value
            val sizeClientValue = element.findSlot("SizeClient").value
            // The label text is the value's toString, so its format is whatever that value type
            // produces.
            val text = angleValue.toString()
            val textSize = textSizeValue.toInteger()
            val paint = Paint()
            paint.textSize = textSize.toFloat()
            val metrics = paint.fontMetrics
            val textSizeByte = SizeD(paint.measureText(text).toDouble(), (metrics.bottom - metrics.top).toDouble())
            val textSizePadded = SizeD(textSizeByte.width + 6 * 2, textSizeByte.height + 6 * 2)
            sizeClientValue.setValue(textSizePadded)
        }
    }
}
