/*
 * Lets the user pick and move a mark element. The mark's shape is a list of PointF offsets
 * relative to the element's PointCoordinate, so hitTest converts that point to client coordinates
 * and tests each edge of the closed outline. translate moves only the PointCoordinate, and the
 * whole outline follows it. containsPoint is always false and drag does nothing, so only hitTest
 * selects a mark.
 */
package app.geometry.element

import android.graphics.PointF
import app.element.ElementInteraction
import app.geometry.function.FunctionElement
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import java.util.LinkedList

class MarkHandle(
    val geometryView: GeometryView,
    val markBox: FunctionElement,
) : ElementInteraction {
    override fun hitTest(pointcp: PointD, distance: Double): Boolean {
        val elem = markBox.element as MarkElement
        val ptcp = elem.findSlot("PointCoordinate").value
        val mark = elem.findSlot("Mark").value
        val origin = geometryView.axesManager.toClient(ptcp.asPoint())
        // The Mark value must hold a LinkedList of PointF; other types fail these casts.
        val points = mark.getValue() as LinkedList<*>
        val numPoints = points.size
        // Each segment joins a mark point to the one before it, the first one to the last.
        var previousIndex = numPoints - 1
        // An empty list gives no segments and returns false; a single point gives a zero-length
        // segment from that point to itself.
        for (i in 0 until numPoints) {
            val previousPoint = points[previousIndex] as PointF
            val point = points[i] as PointF
            val start = PointD(origin.x + previousPoint.x, origin.y + previousPoint.y)
            val end = PointD(origin.x + point.x, origin.y + point.y)
            val distance1 = GeometryMath.distanceToSegment(pointcp, start, end)
            // The test is strict, so a point at exactly the given distance does not hit.
            if (distance1 < distance) return true
            previousIndex = i
        }
        return false
    }

    override fun containsPoint(pointcp: PointD, distance: Double): Boolean {
        return false
    }

    override fun drag(pointCP: PointD, lengIP: Double) {
    }

    override fun translate(offset: SizeD) {
        val elem = markBox.element as MarkElement
        val slot0 = elem.findSlot("PointCoordinate")
        val value0 = slot0.value
        val point0 = value0.asPoint()
        // The offset is added in the units of the stored coordinate; no client conversion is done
        // here.
        val x0 = point0.x + offset.width
        val y0 = point0.y + offset.height
        GeometryUtils.setPointValue(x0, y0, value0)
    }
}
