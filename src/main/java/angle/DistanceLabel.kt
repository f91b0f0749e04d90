/*
 * Computes and measures the text label for a distance element, and tests whether a client point
 * lies inside that label. updateText casts the source's element to DistanceElement and writes the
 * Euclidean distance into DoubleDistance. It then measures that text with an Android Paint sized
 * from TextSize and stores the padded box in SizeClient. containsPoint later reads PointClient and
 * SizeClient to build the box rectangle, so it uses the size from the last updateText call. While
 * dirty is false, updateText changes nothing and containsPoint returns false.
 */
package angle

import android.graphics.Paint
import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD
import kotlin.math.hypot

class DistanceLabel(
    geometryView: GeometryView,
    val distanceSource: AngleElement
) : ElementInteraction {

    fun updateText(attrKey: String) {
        val elementsField = distanceSource.element
        val distanceElement = elementsField as DistanceElement
        if (distanceElement.dirty) {
            val localDValue = distanceElement.findSlot("DoubleDistance").value
            val textSize = distanceElement.findSlot("TextSize").value
            val sizeClient = distanceElement.findSlot("SizeClient").value

            // Distance between the two selected points
            val pt1 = distanceElement.findSlot("Point1").value.point
            val pt2 = distanceElement.findSlot("Point2").value.point

            // hypot gives sqrt(dx² + dy²); for example, points (0, 0) and (3, 4) give 5.0.
            localDValue.setValue(hypot(pt2.x - pt1.x, pt2.y - pt1.y))

            val label = localDValue.toString()
            val labelTextSize = textSize.toInteger()
            val paint = Paint()
            paint.textSize = labelTextSize.toFloat()
            val fm = paint.fontMetrics

            // Text bounds padded on both sides
            val background = SizeD(
                paint.measureText(label).toDouble(),
                (fm.bottom - fm.top).toDouble()
            )
            // Six units of padding go on each side, so a text 40 wide and 15 high becomes 52 by
            // 27.
            background.width += 6.0f * 2.0
            background.height += 6.0f * 2.0

            sizeClient.setValue(background)
        }
    }

    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val elementsField = distanceSource.element
        val distanceElement = elementsField as DistanceElement
        if (distanceElement.dirty) {
            val pointClient = distanceElement.findSlot("PointClient").value.point
            val value = distanceElement.findSlot("SizeClient").value
            val size = value.toSizeD()
            val rect = RectD(
                pointClient.x, pointClient.y,
                pointClient.x + size.width, pointClient.y + size.height
            )

            // The comparisons are strict, so a point exactly on the box edge counts as outside.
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
