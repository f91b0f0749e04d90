/*
 * Lets the user pick and move a point on a circle's outline. element is the drawn circle, read for
 * "CircleCenter" and "CircleRadius". outlinePoint wraps the CircleElement whose slots hold the
 * angle, the point's coordinate and its polar form. updatePointFromCircle writes the point from
 * the circle, while containsPoint, drag and translate act only when element is set and dirty.
 * hitTest always answers false.
 */
package app.callbacks

import app.element2.ElementSchema
import app.element.ElementInteraction
import app.geometry.constraint.ElementWrapper
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.geometry.GeometryUtils
import kotlin.math.cos
import kotlin.math.sin

class CircleOutline(
    val geometryView: GeometryView,
    val outlinePoint: ElementWrapper
) : ElementInteraction {
    /**
     * Null until assigned; while it is null or not dirty, updatePointFromCircle resets both point
     * slots and the other methods do nothing or return false.
     */
    var element: ElementSchema? = null

    /**
     * With center (1, 2), radius 3 and inclination 0, the point is (4, 2); with inclination π/2 it
     * is (1, 5), since cos and sin take radians.
     */
    fun updatePointFromCircle() {
        val value = outlinePoint.element as CircleElement
        val pointCoordinate = value.findSlot("PointCoordinate").value
        val pointPolar = value.findSlot("PointPolar").value
        val visual: ElementSchema? = element
        if (visual != null && visual.dirty) {
            value.enabled = false
            val circleCenter =
                GeometryUtils.readPoint(visual, "CircleCenter")
            val circleRadius =
                GeometryUtils.readDouble(visual, "CircleRadius")
            val angleInclination = value.findSlot("AngleInclination").value.toDouble()
            val axesPoint = PointD(
                circleCenter.x + circleRadius * cos(angleInclination),
                circleCenter.y + circleRadius * sin(angleInclination)
            )
            pointCoordinate.setValue(axesPoint)
            pointPolar.setValue(axesPoint.toPolar())
            value.enabled = true
        } else {
            pointCoordinate.reset()
            pointPolar.reset()
        }
    }

    /**
     * Converts the client point and both lengths into axes units and reports a hit when the
     * distance from distanceToPoint is strictly below radius plus padding. The radius comes from
     * the element's PointRadius slot, not from the circle.
     */
    override fun containsPoint(
        clientPoint: PointD,
        clientPadding: Double
    ): Boolean {
        var containsOutline = false
        val visual = element
        if (visual != null && visual.dirty) {
            val value: CircleElement =
                outlinePoint.element as CircleElement
            if (value.dirty) {
                val manager = geometryView.axesManager
                val center =
                    value.findSlot("PointCoordinate").value
                        .pointValue()
                val radius = value.findSlot("PointRadius").value
                    .toDouble()
                val axesPoint = manager.toAxes(clientPoint)
                val axesPadding = manager.axesStrategy.lengthToAxes(clientPadding)
                val axesRadius = manager.axesStrategy.lengthToAxes(radius)
                if (GeometryUtils.distanceToPoint(
                        axesPoint,
                        center.y,
                        center.x - axesPoint.x
                    ) < axesRadius + axesPadding
                ) {
                    containsOutline = true
                }
            }
        }

        return containsOutline
    }

    override fun hitTest(
        clientPoint: PointD,
        clientPadding: Double
    ): Boolean {
        return false
    }

    /**
     * Only PointCoordinate moves here; PointPolar keeps its old value until updatePointFromCircle
     * rewrites both.
     */
    override fun drag(clientPoint: PointD, clientPadding: Double) {
        val visual = element
        if (visual != null && visual.dirty) {
            val value =
                outlinePoint.element as CircleElement
            GeometryUtils.dragPoint(
                value.findSlot("PointCoordinate")
                    .value, clientPoint, clientPadding
            )
        }
    }

    /**
     * The offset is already in axes units, so a point at (2, 3) shifted by (1, -1) lands at (3,
     * 2).
     */
    override fun translate(offsetAxes: SizeD) {
        val visual = element
        if (visual != null && visual.dirty) {
            val pointCoordinate =
                (outlinePoint.element as CircleElement).findSlot("PointCoordinate").value
            val point = pointCoordinate.pointValue()
            GeometryUtils.updatePoint(
                point.x + offsetAxes.width, point.y + offsetAxes.height,
                pointCoordinate
            )
        }
    }
}
