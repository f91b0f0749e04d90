/*
 * Works out the angle between two lines from their slopes, shows it as label text and sizes the
 * box for that text. render takes the slopes from the owner's element, writes the angle into the
 * "Angle" slot, measures that slot's string with a Paint at the "TextSize" size, and stores the
 * padded result in "SizeClient". containsPoint then builds the hit rectangle from "PointClient"
 * and that stored size. Both methods do nothing, or return false, while the element's dirty flag
 * is off; AngleByStraightsData.setKey turns it off for invalid or equal slopes.
 */
package angle

import android.graphics.Paint
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction

final class AngleByStraights(geometryView: GeometryView,
                             val owner: AngleElement)
    : ElementInteraction {
    fun render(key: String) {

        val label = owner.element

        if (label.dirty) {
            val angleThreePoint = label.findSlot("Angle").value
            val textValue = label.findSlot("TextSize").value
            val sizeClient = label.findSlot("SizeClient").value

            val k1 = label.findSlot("LineSlopeK1").value
            val k2 = label.findSlot("LineSlopeK2").value
            val angle= Math.atan(k1.asDouble())
            // atan maps each slope into (-PI/2, PI/2), so the absolute difference lies in [0, PI).
            // For example, k1 = 2 and k2 = -2 give about 1.107 and -1.107, a difference of 2.214,
            // which the check below folds to PI - 2.214 ≈ 0.927.
            var angle2= Math.abs(Math.atan(k2.asDouble()) - angle)
            // 两直线夹角取不大于 PI/2 的一侧
            if (angle2>Math.PI /2)
                angle2= Math.PI -angle2
            angleThreePoint.setValue(angle2)

            // The label text is the Angle slot's string after it has been set, so the text size
            // always matches the value just computed.
            val angleT = angleThreePoint.toString()
            val sizeValue = textValue.toInteger()//textSize

            val mTextPaint = Paint()
            mTextPaint.textSize = sizeValue.toFloat()
            val fontMetrics = mTextPaint.fontMetrics
            val textSize2 = SizeD(
                mTextPaint.measureText(angleT).toDouble(),
                (fontMetrics.bottom - fontMetrics.top).toDouble()//以TextPaint为基础获取 能够包裹文字的最小边界矩形的高度
            )
            // This adds 12.0 in total to each dimension. For example, text measured 40 by 20
            // becomes a SizeClient of 52 by 32.
            val padding = 6.0f * 2.0
            textSize2.width = textSize2.width + padding//宽度加上2倍的labelPadding
            textSize2.height = textSize2.height + padding
            sizeClient.setValue(textSize2)
        }
    }

    override fun translate(offsetAxes: SizeD) {

    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val label = owner.element
        // Parallel or invalid slopes leave dirty false, so such an element can never be hit
        // through its label.
        if (!label.dirty) {
            return false
        }

        val ptCLabel = label.findSlot("PointClient").value.asPoint()
        val sizeClientLabel = label.findSlot("SizeClient").value.asSize()
        val rectLabel = RectD(
            ptCLabel.x,
            ptCLabel.y,
            ptCLabel.x + sizeClientLabel.width,
            ptCLabel.y + sizeClientLabel.height
        )
        // The comparisons are strict, so a point exactly on the box edge does not count as inside.
        return rectLabel.left < ptClient.x && ptClient.x < rectLabel.right && rectLabel.top < ptClient.y && ptClient.y < rectLabel.bottom
    }

    override fun drag(point: PointD, delta: Double) {

    }

}
