/*
 * Sizes and hit-tests the label of an expression element, in the same way as the distance and
 * double labels but without computing a value. updateText reads the text of the Expression slot
 * and the TextSize, measures the text with an Android Paint and writes the padded box into
 * SizeClient. containsPoint then reads PointClient and SizeClient to decide whether a client point
 * falls inside. Both methods act only while the element's dirty flag is true, and hitTest, drag
 * and translate provide no interaction.
 */
package angle

import android.graphics.Paint
import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

/**
 * Label for an ExpressionElement that sizes its box to the expression text.
 * expressionSource.element must be an ExpressionElement, not ExpressionValidity, or the cast
 * throws.
 */
class ExpressionLabel(
    geometryView: GeometryView,
    val expressionSource: AngleElement
) : ElementInteraction {

    fun updateText(attrKey: String) {
        val elementsField = expressionSource.element
        val expressionElement = elementsField as ExpressionElement
        if (expressionElement.dirty) {
            val localExpressionValue = expressionElement.findSlot("Expression").value
            val textSize = expressionElement.findSlot("TextSize").value
            val sizeClient = expressionElement.findSlot("SizeClient").value

            val label = localExpressionValue.toString()
            val labelTextSize = textSize.toInteger()
            val paint = Paint()
            paint.textSize = labelTextSize.toFloat()
            val fm = paint.fontMetrics

            // Text bounds padded on both sides
            val background = SizeD(
                paint.measureText(label).toDouble(),
                (fm.bottom - fm.top).toDouble()
            )
            // For example, a label 80 wide with metrics spanning 20 gives a SizeClient of 92 by
            // 32.
            background.width += 6.0f * 2.0
            background.height += 6.0f * 2.0

            sizeClient.setValue(background)
        }
    }

    /**
     * hitTest returns false here, so containsPoint is the only test in this class that can report
     * a hit.
     */
    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val elementsField = expressionSource.element
        val expressionElement = elementsField as ExpressionElement
        if (expressionElement.dirty) {
            val pointClient = expressionElement.findSlot("PointClient").value.point
            val value = expressionElement.findSlot("SizeClient").value
            val size = value.toSizeD()
            val rect = RectD(
                pointClient.x, pointClient.y,
                pointClient.x + size.width, pointClient.y + size.height
            )

            // A point on any edge counts as outside, and so does any point when the stored size is
            // zero.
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
