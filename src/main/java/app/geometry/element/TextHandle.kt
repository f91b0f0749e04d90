/*
 * Lets the user pick and move a text element by its bounding box. updateTextSize measures the Text
 * at TextSize with an Android Paint and stores the width and line height in SizeClient;
 * containsPoint then builds a client rectangle from the anchor and that size. Both act only when
 * the element's dirty flag is set, so an element without valid point and text is neither measured
 * nor hit. hitTest is always false, drag does nothing, and translate shifts only the anchor point.
 */
package app.geometry.element

import android.graphics.Paint
import app.element.ElementInteraction
import app.geometry.function.FunctionElement
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

class TextHandle(val geometryView: GeometryView, val textBox: FunctionElement) :
    ElementInteraction {
    fun updateTextSize(key: String) {
        val element = textBox.element
        val elemText = element as TextElement
        if (elemText.dirty) {
            val text = elemText.findSlot("Text").value
            val textSize = elemText.findSlot("TextSize").value
            val sizeClient = elemText.findSlot("SizeClient").value
            val string = text.toString()
            // TextSize is read as an integer and used as the paint's text size in pixels.
            val iSize = textSize.toInteger()
            val paint = Paint()
            paint.textSize = iSize.toFloat()
            val metrics = paint.fontMetrics
            val width = paint.measureText(string).toDouble()
            // Height is the font's top-to-bottom extent, not the bounds of this string's glyphs,
            // so it is the same for any text at one size.
            val height = (metrics.bottom - metrics.top).toDouble()
            sizeClient.setValue(SizeD(width, height))
        }
    }

    override fun hitTest(pointcp: PointD, distance: Double): Boolean {
        return false
    }

    override fun containsPoint(pointcp: PointD, distance: Double): Boolean {
        val element = textBox.element
        val elemText = element as TextElement
        if (elemText.dirty) {
            val corner = elemText.findSlot("PointCoordinate").value
            val cornerClient = geometryView.axesManager.toClient(corner.asPoint())
            val sizeClient = elemText.findSlot("SizeClient").value.asSize()
            // The box runs right and down from the anchor: anchor (100, 200) and size (50, 20)
            // accept x between 100 and 150 and y between 200 and 220.
            val area = RectD(
                cornerClient.x,
                cornerClient.y,
                cornerClient.x + sizeClient.width,
                cornerClient.y + sizeClient.height
            )
            // The comparisons are strict, so points on the edge miss, and distance plays no part.
            return area.left < pointcp.x && pointcp.x < area.right
                    && area.top < pointcp.y && pointcp.y < area.bottom
        }
        return false
    }

    override fun drag(pointCP: PointD, lengIP: Double) {
    }

    override fun translate(offset: SizeD) {
        val elem = textBox.element as TextElement
        val slot0 = elem.findSlot("PointCoordinate")
        val value0 = slot0.value
        val point0 = value0.asPoint()
        val x0 = point0.x + offset.width
        val y0 = point0.y + offset.height
        GeometryUtils.setPointValue(x0, y0, value0)
    }
}
