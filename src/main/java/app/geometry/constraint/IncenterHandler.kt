/*
 * Computes and hit-tests the incentre of the IncenterElement held by the wrapper. updateIncenter
 * passes the three input points to GeometryIoUtils.incenter and writes the result into the
 * coordinate and polar slots. containsPoint tests against that stored coordinate. Both methods act
 * only while the element's dirty flag, set in IncenterElement.setKey, is true. hitTest always
 * returns false, and drag and translate do nothing.
 */
package app.geometry.constraint

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.geometry.io.GeometryIoUtils

// · incenter
class IncenterHandler(val view: GeometryView, val inscribedCenter: ElementWrapper) : ElementInteraction {

    /**
     * The coordinate and polar slots are both filled from the same point c, so they stay
     * consistent. When dirty is false, both keep whatever they held before.
     */
    fun updateIncenter(key: String) {
        val element = inscribedCenter.element as IncenterElement
        if (element.dirty) {
            val c = GeometryIoUtils.incenter(
                    element.findSlot("Point1").value.point,
                    element.findSlot("Point2").value.point,
                    element.findSlot("Point3").value.point)
            element.findSlot("PointCoordinate").value.setValue(c)
            element.findSlot("PointPolar").value.setValue(c.toPolar())
        }
    }

    override fun hitTest(ptClient: PointD, threshold: Double): Boolean = false

    override fun containsPoint(ptClient: PointD, threshold: Double): Boolean {
        var ok = false

        val element = inscribedCenter.element as IncenterElement
        // While the inputs are invalid or repeated, no click hits this point, even if an older
        // coordinate remains in the slot.
        if (element.dirty) {
            val axes = view.axesManager
            val coord = element.findSlot("PointCoordinate").value.point
            val r = element.findSlot("PointRadius").value.toDouble()

            val ptAxes = axes.toAxes(ptClient)
            val t = axes.axesStrategy.lengthToAxes(threshold)
            // The drawn radius and the tolerance are both turned into axes lengths, so the
            // comparison below happens entirely in axes space.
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
