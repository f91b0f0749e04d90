/*
 * Measures the text of a double element's value and hit-tests the resulting label box. When dirty,
 * updateText casts the source element to DoubleElement, sizes a Paint from TextSize, measures the
 * Double value's text and stores the padded size in SizeClient. containsPoint builds a rectangle
 * from PointClient and that stored size, tests the point against it strictly, and returns false
 * while dirty is false.
 */
package angle

import android.graphics.Paint
import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

class DoubleLabel(
    geometryView: GeometryView,
    val doubleSource: AngleElement
) : ElementInteraction {

    fun updateText(attrKey: String) {
        val elementsField = doubleSource.element
        val doubleElement = elementsField as DoubleElement
        if (doubleElement.dirty) {
            val localDValue = doubleElement.findSlot("Double").value
            val textSize = doubleElement.findSlot("TextSize").value
            val sizeClient = doubleElement.findSlot("SizeClient").value

            val label = localDValue.toString()
            val labelTextSize = textSize.toInteger()
            val paint = Paint()
            paint.textSize = labelTextSize.toFloat()
            // Height is bottom minus top of the font metrics; top is negative above the baseline,
            // so the box spans the full line height.
            val fm = paint.fontMetrics

            // Text bounds padded on both sides
            val background = SizeD(
                paint.measureText(label).toDouble(),
                (fm.bottom - fm.top).toDouble()
            )

            // Each dimension grows by 12, which is 6 on each side.
            background.width += 6.0f * 2.0
            background.height += 6.0f * 2.0

            sizeClient.setValue(background)
        }
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val elementsField = doubleSource.element
        val doubleElement = elementsField as DoubleElement
        if (doubleElement.dirty) {
            val pointClient = doubleElement.findSlot("PointClient").value.point
            val value = doubleElement.findSlot("SizeClient").value
            val size = value.toSizeD()
            // The box extends right and down from PointClient, which serves as its top-left
            // corner.
            val rect = RectD(
                pointClient.x, pointClient.y,
                pointClient.x + size.width, pointClient.y + size.height
            )

            return rect.left < ptClient.x && ptClient.x < rect.right &&
                    rect.top < ptClient.y && ptClient.y < rect.bottom
        }
        return false
    }

    override fun drag(ptDelta: PointD, verticalAxisDir: Double) {
    }

    override fun translate(offsetAxes: SizeD) {
    }
}
