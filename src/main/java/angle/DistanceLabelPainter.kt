/*
 * Computes and sizes a point-to-line distance label. drawLabel reads the point and the line's
 * LineSlopeK, LineInterceptionA and LineInterceptionB values and projects the point onto the line
 * with GeometryMath. It stores the Euclidean distance in DoubleDistance and writes the padded text
 * size of that value into SizeClient. containsPoint tests a point against the PointClient box of
 * that size, and both methods do nothing while dirty is false.
 */
package angle

import android.graphics.Paint
import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD
import app.util2.GeometryMath

class DistanceLabelPainter(geometryView: GeometryView, val distanceByPointStraight: AngleElement)
    : ElementInteraction {

    override fun containsPoint(ptClient: PointD, scale: Double): Boolean {
        // The source must hold a PointLineDistanceElement; any other element type makes this cast
        // throw ClassCastException.
        val element = distanceByPointStraight.element as PointLineDistanceElement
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
        val element = distanceByPointStraight.element as PointLineDistanceElement
        if (element.dirty) {
            val doubleDistanceValue = element.findSlot("DoubleDistance").value
            val textSizeValue = element.findSlot("TextSize").value
            val sizeClientValue = element.findSlot("SizeClient").value
            val ptC = element.findSlot("Point").value.asPoint()
            val slopeK = element.findSlot("LineSlopeK").value.asDouble()
            val interceptionA = element.findSlot("LineInterceptionA").value.asDouble()
            val interceptionB = element.findSlot("LineInterceptionB").value.asDouble()
            // Foot of the perpendicular from the point onto the line
            val ptP = GeometryMath.perpendicularFoot(ptC, slopeK, interceptionA, interceptionB)
            // hypot gives the straight-line length from the point to its foot. For example, point
            // (3, 4) with foot (0, 0) yields 5.
            val distance = kotlin.math.hypot((ptP.x - ptC.x), (ptP.y - ptC.y))
            doubleDistanceValue.setValue(distance)
            // The distance is written before the text is read, so the label measures the new value
            // rather than the previous one.
            val text = doubleDistanceValue.toString()
            val textSize = textSizeValue.toInteger()
            val paint = Paint()
            paint.textSize = textSize.toFloat()
            val metrics = paint.fontMetrics
            val textSizeByte = SizeD(paint.measureText(text).toDouble(), (metrics.bottom - metrics.top).toDouble())
            val textSizePadded = SizeD(textSizeByte.width + 6 * 2, textSizeByte.height + 6 * 2)
            // The padded size written here is the box that containsPoint later tests.
            sizeClientValue.setValue(textSizePadded)
        }
    }
}
