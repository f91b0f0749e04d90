/*
 * Keeps the polar slot of a CoordinatePointElement in step with its Cartesian coordinate, and
 * tests whether a client-space point lands on it. Both of these methods cast the wrapped element
 * and act only when its dirty flag is true. hitTest always reports false, and drag and translate
 * do nothing, so this handler cannot move the point.
 */
package app.geometry.constraint

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction
import app.geometry.GeometryUtils

// · point of cross
class CrossPointHandler(val view: GeometryView, val crossPoint: ElementWrapper) : ElementInteraction {

    /**
     * The polar form is recomputed from the stored coordinate, so call this after the coordinate
     * changes and after setKey has refreshed dirty.
     */
    fun updatePolar(key: String) {
        val element = crossPoint.element as CoordinatePointElement
        if (element.dirty) {
            val coord = element.findSlot("PointCoordinate").value.point
            element.findSlot("PointPolar").value.setValue(coord.toPolar())
        }
    }

    override fun hitTest(ptClient: PointD, threshold: Double): Boolean = false

    override fun containsPoint(ptClient: PointD, threshold: Double): Boolean {
        var ok = false

        val element = crossPoint.element as CoordinatePointElement
        if (element.dirty) {
            val axes = view.axesManager
            val coord = element.findSlot("PointCoordinate").value.point
            val r = element.findSlot("PointRadius").value.toDouble()

            val ptAxes = axes.toAxes(ptClient)
            val t = axes.axesStrategy.lengthToAxes(threshold)
            // The hit radius is the point's drawn radius plus the tolerance, both converted into
            // axes units to match ptAxes.
            val radius = axes.axesStrategy.lengthToAxes(r)

            ok = GeometryUtils.distanceToCenter(ptAxes, coord.y, coord.x - ptAxes.x) < radius + t
        }

        return ok
    }

    override fun drag(ptAxes: PointD, threshold: Double) {
    }

    override fun translate(offsetAxes: SizeD) {
    }
}
