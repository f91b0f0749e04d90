/*
 * Sizes and hit-tests the on-screen box of a StringLabelElement. fitSizeToText measures the String
 * value's text at the TextSize and stores the padded box in SizeClient. containsPoint tests a
 * point against the box anchored at PointClient. Both act only while the element's dirty flag is
 * set. translate and drag leave the label unchanged.
 */
package angle

import android.graphics.Paint
import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

/**
 * Interaction for a string label: fits the client size to the text and hit-tests its rectangle.
 */
class StringLabelHandler(
    geometryView: GeometryView,
    private val stringByValue: AngleElement
) : ElementInteraction {
    fun fitSizeToText(key: String) {
        // The wrapped element must be a StringLabelElement, or this cast throws.
        val schema = stringByValue.element as StringLabelElement
        if (schema.dirty) {
            val stringSlot = schema.findSlot("String").value
            val textSizeSlot = schema.findSlot("TextSize").value
            val sizeClientSlot = schema.findSlot("SizeClient").value

            // Width is the measured advance of the value's string form. Height is the font's
            // top-to-bottom extent, so an empty string still gets a full line height and zero
            // width.
            val textRect = Paint().apply {
                textSize = textSizeSlot.toInteger().toFloat()
            }.let { paint ->
                val fontMetrics = paint.fontMetrics
                stringSlot.toString().let(paint::measureText).toDouble() to
                    (fontMetrics.bottom - fontMetrics.top).toDouble()
            }

            // Add padding on both sides.
            val fittedSize = SizeD(textRect.first, textRect.second).apply {
                // Six units are added on each side, so a 40 by 14 text box becomes 52 by 26.
                width += 6.0f * 2
                height += 6.0f * 2
            }
            sizeClientSlot.setValue(fittedSize)
        }
    }

    override fun translate(offsetAxes: SizeD) {
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val schema = stringByValue.element as StringLabelElement
        val contains = schema.dirty && run {
            val pointClient = schema.findSlot("PointClient").value.asPoint()
            val sizeClient = schema.findSlot("SizeClient").value.asSize()
            val rect = RectD(
                pointClient.x,
                pointClient.y,
                pointClient.x + sizeClient.width,
                pointClient.y + sizeClient.height
            )
            // Edges are excluded. With PointClient (10, 20) and SizeClient 52 by 26, the box spans
            // x 10 to 62 and y 20 to 46, so a point at x 62 is outside.
            rect.left < ptClient.x &&
                ptClient.x < rect.right &&
                rect.top < ptClient.y &&
                ptClient.y < rect.bottom
        }
        return contains
    }

    override fun drag(point: PointD, tolerance: Double) {
    }
}
