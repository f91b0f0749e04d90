/*
 * Computes and hit-tests a point projected onto a line, stored in a PointElement. updateProjection
 * passes the source point and the three line parameters from LineSlopeK, LineInterceptionA and
 * LineInterceptionB to GeometryMath.projectPoint. It writes the result into both the coordinate
 * and polar slots. containsPoint then tests against that stored coordinate. Both act only while
 * dirty is true, hitTest always returns false, and drag and translate do nothing.
 */
package app.geometry.constraint

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.util2.GeometryMath

// · point projection
class ProjectionPointHandler(val view: GeometryView, val projectionPoint: ElementWrapper) : ElementInteraction {

    /**
     * The coordinate and polar values come from the same result c, so they stay consistent. When
     * dirty is false, both keep whatever they held before.
     */
    fun updateProjection(key: String) {
        val element = projectionPoint.element as PointElement
        if (element.dirty) {
            val c = GeometryMath.projectPoint(
                    element.findSlot("Point").value.point,
                    element.findSlot("LineSlopeK").value.toDouble(),
                    element.findSlot("LineInterceptionA").value.toDouble(),
                    element.findSlot("LineInterceptionB").value.toDouble())
            element.findSlot("PointCoordinate").value.setValue(c)
            element.findSlot("PointPolar").value.setValue(c.toPolar())
        }
    }

    override fun hitTest(ptClient: PointD, threshold: Double): Boolean = false

    override fun containsPoint(ptClient: PointD, threshold: Double): Boolean {
        var ok = false

        val element = projectionPoint.element as PointElement
        if (element.dirty) {
            val axes = view.axesManager
            val c = element.findSlot("PointCoordinate").value.point
            val r = element.findSlot("PointRadius").value.toDouble()

            val ptAxes = axes.toAxes(ptClient)
            val t = axes.axesStrategy.lengthToAxes(threshold)
            val radius = axes.axesStrategy.lengthToAxes(r)

            // A hit requires the distance to be strictly less than radius plus tolerance, so a
            // point exactly on that boundary does not count.
            ok = GeometryUtils.distanceToCenter(ptAxes, c.y, c.x - ptAxes.x) < radius + t
        }

        return ok

    }

    override fun drag(ptAxes: PointD, threshold: Double) {
    }

    override fun translate(offsetAxes: SizeD) {
    }
}
