/*
 * Keeps a point at the midpoint between two endpoint slots of its model and answers pointer
 * queries for it. ElementWrapper.build() adds render to the model's listeners and calls it once.
 * Both render and containsPoint act only while the model's dirty flag is set.
 */
package app.geometry.constraint

import app.element.ElementInteraction
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

/**
 * 线段中点：两端点连线的中点.
 */
class SegmentMidpoint(
    val geometryView: GeometryView,
    val centerPoint: ElementWrapper
) : ElementInteraction {

    /**
     * Averages the endpoints and writes both Cartesian and polar slots. For example, Point1 (0, 0)
     * and Point2 (4, 2) give (2, 1).
     */
    fun render(key: String) {
        val ge = centerPoint.element as LineThroughTwoPoints
        if (ge.dirty) {
            val pt1 = ge.findSlot("Point1").value.asPoint()
            val pt2 = ge.findSlot("Point2").value.asPoint()
            val midPoint = PointD(
                (pt2.x + pt1.x) * 0.5,
                (pt2.y + pt1.y) * 0.5
            )
            with(ge.findSlot("PointCoordinate").value) { setValue(midPoint) }
            with(ge.findSlot("PointPolar").value) { setValue(midPoint.toPolar()) }
        }
    }

    /**
     * Always false, so hit testing never selects this point.
     */
    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean = false

    /**
     * Converts the pointer to axes coordinates and both the tolerance and the point radius to axes
     * lengths, then accepts a distance below their sum.
     */
    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val ge = centerPoint.element as LineThroughTwoPoints
        if (ge.dirty) {
            val segmentMidPoint = geometryView.axesManager
            val segmentPoint = ge.findSlot("PointCoordinate").value.asPoint()
            val pointRadius = ge.findSlot("PointRadius").value.asDouble()

            val axesPoint = segmentMidPoint.toAxes(ptClient)

            val axesTolerance = segmentMidPoint.axesStrategy.toAxesLength(tolerance)
            val axesPointRadius = segmentMidPoint.axesStrategy.toAxesLength(pointRadius)
            val distance = GeometryUtils.distance(axesPoint, segmentPoint.y, segmentPoint.x - axesPoint.x)
            return (distance < axesPointRadius + axesTolerance)
        } else return false
    }

    /**
     * Dragging and translating do nothing, so the midpoint moves only when render recomputes it
     * from its endpoints.
     */
    override fun drag(point: PointD, delta: Double) { }

    override fun translate(offsetAxes: SizeD) { }
}
