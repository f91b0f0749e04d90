/*
 * Measures the angle at vertex Point2 between the directions towards Point1 and Point3, stores it
 * in the "Angle" slot, and sizes the text box that displays it. render does the work only while
 * the owner's element is dirty. It measures the angle string with a Paint at the "TextSize" size
 * and writes the padded size to "SizeClient". containsPoint reads "PointClient" and that size back
 * as the hit rectangle. translate, hitTest and drag do nothing.
 */
package angle

import android.graphics.Paint
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction
import app.geometry.GeometryUtils
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2

final class AngleByThreePoints(geometryView: GeometryView,
                               val owner: AngleElement)
    : ElementInteraction {
    fun render(key: String) {

        val label = owner.element
        if (label.dirty) {
            val angleThreePoint = label.findSlot("Angle").value
            val textValue = label.findSlot("TextSize").value
            val sizeClient = label.findSlot("SizeClient").value

            val ptAngle1 = label.findSlot("Point1").value.asPoint()
            val ptAngle2 = label.findSlot("Point2").value.asPoint()
            val ptAngle3 = label.findSlot("Point3").value.asPoint()

            val rightValue = ptAngle3.y - ptAngle2.y
            // The direction towards Point3 comes from GeometryUtils.directionAngle, given the
            // vertex, Point3's x and Point3's y offset from the vertex.
            val angle2=GeometryUtils.directionAngle(ptAngle2,ptAngle3.x,rightValue)
            // The direction towards Point1 is atan2 of the offset from the vertex. For example,
            // Point2 (0,0) and Point1 (1,1) give PI/4.
            val angle1= atan2((ptAngle1.y-ptAngle2.y),ptAngle1.x-ptAngle2.x)
            // The absolute difference of two directions can reach almost 2PI; it is folded
            // into [0, PI] here.
            val angle =  abs(angle1-angle2).let { if (it > PI) 2 * PI - it else it }

            // For example, directions 3PI/4 and -3PI/4 differ by 3PI/2, which the fold above turns
            // into PI/2 before it is stored here.
            angleThreePoint.setValue(angle)
            val angleT = angleThreePoint.toString()
            val sizeValue = textValue.toInteger()//textSize

            val mTextPaint = Paint()
            mTextPaint.textSize = sizeValue.toFloat()
            val fontMetrics = mTextPaint.fontMetrics
            val textSize = SizeD(
                mTextPaint.measureText(angleT).toDouble(),
                (fontMetrics.bottom - fontMetrics.top).toDouble()//以TextPaint为基础获取 能够包裹文字的最小边界矩形的高度
            )
            // This adds 12.0 to width and height alike, so the box grows by the same amount in
            // both directions.
            val padding = 6.0f * 2.0
            textSize.width = textSize.width + padding//宽度加上2倍的labelPadding
            textSize.height = textSize.height + padding
            sizeClient.setValue(textSize)
        }
    }

    override fun translate(offsetAxes: SizeD) {

    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val label = owner.element
        // The element stays not dirty until the three points have been validated, and until then
        // no point is inside.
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
        // The comparisons are strict, so the rectangle's border itself counts as outside.
        return rectLabel.left < ptClient.x && ptClient.x < rectLabel.right && rectLabel.top < ptClient.y && ptClient.y < rectLabel.bottom
    }

    override fun drag(point: PointD, delta: Double) {

    }

}
