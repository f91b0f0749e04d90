/*
 * Sizes and hit-tests the box of a coordinate label, in the same way as the angle label painter
 * but reading the PointCoordinate value. drawLabel turns that value into text, measures it with a
 * Paint at the TextSize value, pads it and stores the result in SizeClient. containsPoint checks a
 * point against the box at PointClient with that size.
 */
package angle

import android.graphics.Paint
import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

class CoordinateLabelPainter(geometryView: GeometryView, val coordinateByValue: AngleElement)
    : ElementInteraction {

    override fun containsPoint(ptClient: PointD, scale: Double): Boolean {
        // The source must hold a CoordinateElement; any other element type makes this cast throw
        // ClassCastException.
        val element = coordinateByValue.element as CoordinateElement
        if (!element.dirty) return false
        val position = element.findSlot("PointClient").value.asPoint()
        val size = element.findSlot("SizeClient").value.asSize()
        val rect = RectD(position.x, position.y, position.x + size.width,
                position.y + size.height)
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
        val element = coordinateByValue.element as CoordinateElement
        if (element.dirty) {
            val angleValue = element.findSlot("PointCoordinate").value
            val textSizeValue = element.findSlot("TextSize").value
            val sizeClientValue = element.findSlot("SizeClient").value
            val text = angleValue.toString()
            val textSize = textSizeValue.toInteger()
            val paint = Paint()
            paint.textSize = textSize.toFloat()
            val metrics = paint.fontMetrics
            val textSizeByte = SizeD(paint.measureText(text).toDouble(), (metrics.bottom - metrics.top).toDouble())
            // The height is fontMetrics.bottom minus top, so the box fits the whole line. Each
            // dimension then gains 12, for example 40 by 18 becomes 52 by 30.
            val textSizePadded = SizeD(textSizeByte.width + 6 * 2, textSizeByte.height + 6 * 2)
            sizeClientValue.setValue(textSizePadded)
        }
    }
}
