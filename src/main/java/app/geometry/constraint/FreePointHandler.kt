/*
 * Lets the user pick, drag and shift a FreePointElement, and keeps its polar slot matched to its
 * coordinate. containsPoint and updatePolar act only when the element is dirty. drag and translate
 * write straight to the coordinate slot through GeometryUtils, so updatePolar must run afterwards
 * for the polar value to match. hitTest always returns false.
 */
package app.geometry.constraint

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction
import app.geometry.GeometryUtils

// · free point
class FreePointHandler(val view: GeometryView, val freePoint: ElementWrapper) : ElementInteraction {

    /**
     * Converts the current coordinate to polar form. Call it after drag or translate, because
     * neither of those touches the polar slot.
     */
    fun updatePolar(key: String) {
        val element = freePoint.element as FreePointElement
        if (element.dirty) {
            val coord = element.findSlot("PointCoordinate").value.point
            element.findSlot("PointPolar").value.setValue(coord.toPolar())
        }
    }

    override fun hitTest(ptClient: PointD, threshold: Double): Boolean = false

    override fun containsPoint(ptClient: PointD, threshold: Double): Boolean {
        var ok = false

        val element = freePoint.element as FreePointElement
        if (element.dirty) {
            val axes = view.axesManager
            val coord = element.findSlot("PointCoordinate").value.point
            val r = element.findSlot("PointRadius").value.toDouble()

            val ptAxes = axes.toAxes(ptClient)
            val t = axes.axesStrategy.lengthToAxes(threshold)
            val radius = axes.axesStrategy.lengthToAxes(r)

            ok = GeometryUtils.distanceToCenter(ptAxes, coord.y, coord.x - ptAxes.x) < radius + t
        }

        return ok
    }

    /**
     * ptAxes is already in axes units, unlike the client point given to containsPoint. The
     * threshold is passed on to movePoint unchanged.
     */
    override fun drag(ptAxes: PointD, threshold: Double) {
        val element = freePoint.element as FreePointElement
        GeometryUtils.movePoint(element.findSlot("PointCoordinate").value, ptAxes, threshold)
    }

    /**
     * Adds the offset to the current coordinate, so (2,3) shifted by width 1 and height -2 becomes
     * (3,1). Unlike containsPoint, this runs whether or not dirty is set.
     */
    override fun translate(offsetAxes: SizeD) {
        val element = freePoint.element as FreePointElement
        val value = element.findSlot("PointCoordinate").value
        val coord = value.point
        GeometryUtils.setPointCoordinates(coord.x + offsetAxes.width, coord.y + offsetAxes.height, value)
    }

}
