/*
 * Lets the user pick and move a point tied to a function element. element is the drawn function,
 * and outlinePoint wraps the FunctionElement whose slots hold the point's coordinate, polar form
 * and radius. updatePointFromFunction writes the point while element is dirty, and containsPoint,
 * drag and translate act only in that state. hitTest always returns false.
 */
package app.callbacks

import app.element2.ElementSchema
import app.element.ElementInteraction
import app.geometry.constraint.ElementWrapper
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.geometry.GeometryUtils

class FunctionOutline(
    val geometryView: GeometryView,
    val outlinePoint: ElementWrapper
) : ElementInteraction {
    /**
     * While this is null or not dirty, updatePointFromFunction resets both point slots and the
     * other methods do nothing or return false.
     */
    var element: ElementSchema? = null

    /**
     * With a dirty visual, the coordinate and polar slots always end up holding PointD.empty() and
     * its polar form.
     */
    fun updatePointFromFunction() {
        val value = outlinePoint.element as FunctionElement
        val pointCoordinate = value.findSlot("PointCoordinate").value
        val pointPolar = value.findSlot("PointPolar").value
        val visual: ElementSchema? = element
        if (visual != null && visual.dirty) {
            value.enabled = false
            // 读取表达式与当前点后，外观点取空点
            visual.findSlot("Expression").value.toString()
            pointCoordinate.pointValue()
            val axesPoint = PointD.empty()
            pointCoordinate.setValue(axesPoint)
            pointPolar.setValue(axesPoint.toPolar())
            value.enabled = true
        } else {
            pointCoordinate.reset()
            pointPolar.reset()
        }
    }

    /**
     * Hits when the distance from distanceToPoint, in axes units, is strictly below the converted
     * PointRadius plus padding. The outline element itself must also be dirty.
     */
    override fun containsPoint(
        clientPoint: PointD,
        clientPadding: Double
    ): Boolean {
        var containsOutline = false
        val visual = element
        if (visual != null && visual.dirty) {
            val value: FunctionElement =
                outlinePoint.element as FunctionElement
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
     * Moves only the PointCoordinate slot; PointPolar is left as it was.
     */
    override fun drag(clientPoint: PointD, clientPadding: Double) {
        val visual = element
        if (visual != null && visual.dirty) {
            val value =
                outlinePoint.element as FunctionElement
            GeometryUtils.dragPoint(
                value.findSlot("PointCoordinate")
                    .value, clientPoint, clientPadding
            )
        }
    }

    /**
     * Shifts the coordinate by the axes-unit offset; for example, (-1, 1) with offset (3, 0)
     * becomes (2, 1).
     */
    override fun translate(offsetAxes: SizeD) {
        val visual = element
        if (visual != null && visual.dirty) {
            val pointCoordinate =
                (outlinePoint.element as FunctionElement).findSlot("PointCoordinate").value
            val point = pointCoordinate.pointValue()
            GeometryUtils.updatePoint(
                point.x + offsetAxes.width, point.y + offsetAxes.height,
                pointCoordinate
            )
        }
    }
}
