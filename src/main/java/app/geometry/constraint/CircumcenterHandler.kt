/*
 * Computes and hit-tests the circumcentre of the CircumcircleElement held by the wrapper.
 * updateCircumcenter reads the three input points and writes the result into the coordinate and
 * polar slots. It does this only when the element's dirty flag, set by CircumcircleElement.setKey,
 * marks the inputs as usable. containsPoint reads the stored coordinate back, so it reflects the
 * last update. Dragging and translating the point do nothing.
 */
package app.geometry.constraint

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.geometry.io.GeometryIoUtils

class CircumcenterHandler(val view: GeometryView, val circumscribedCenter: ElementWrapper) : ElementInteraction {

    /**
     * Both output slots are written from the same point c, so after an update the polar slot
     * matches the coordinate slot. When dirty is false, both slots keep their previous values.
     */
    fun updateCircumcenter(key: String) {
        val element = circumscribedCenter.element as CircumcircleElement
        if (element.dirty) {
            val c = GeometryIoUtils.circumcenter(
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

        val element = circumscribedCenter.element as CircumcircleElement
        // While the inputs are unusable, clicks never hit this point, even if an old coordinate is
        // still stored.
        if (element.dirty) {
            val axes = view.axesManager
            val c = element.findSlot("PointCoordinate").value.point
            val r = element.findSlot("PointRadius").value.toDouble()

            val ptAxes = axes.toAxes(ptClient)
            // The pick tolerance and the drawn radius are both converted from screen length to
            // axes length, so they can be added and compared with a distance measured in axes
            // space.
            val t = axes.axesStrategy.lengthToAxes(threshold)
            val radius = axes.axesStrategy.lengthToAxes(r)

            // A hit needs the distance to be strictly less than radius plus tolerance, so a point
            // exactly on that boundary is not a hit.
            ok = GeometryUtils.distanceToCenter(ptAxes, c.y, c.x - ptAxes.x) < radius + t
        }

        return ok
    }

    override fun drag(ptAxes: PointD, threshold: Double) {
    }

    override fun translate(offsetAxes: SizeD) {
    }
}
