package app.geometry.constraint

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.util2.GeometryMath

// · point projection
internal class ProjectionPointHandler(val view: GeometryView, val projectionPoint: ElementWrapper) : ElementInteraction {

    /**
     * Computes the point from Point and the line values LineSlopeK, LineInterceptionA and
     * LineInterceptionB, and only while the element is dirty.
     */
    fun updateProjection(key: String) {
        val element = projectionPoint.model as PointElement
        if (element.dirty) {
            val c = GeometryMath.projectPoint(
                    element.findSlot("Point").value.point,
                    element.findSlot("LineSlopeK").value.scalar,
                    element.findSlot("LineInterceptionA").value.scalar,
                    element.findSlot("LineInterceptionB").value.scalar)
            // Both slots are taken from the same c, so the coordinate and polar forms agree.
            element.findSlot("PointCoordinate").value.value = c
            element.findSlot("PointPolar").value.value = c.toPolar()
        }
    }

    /**
     * This point follows its inputs, so it cannot be dragged, and drag and offset are no-ops.
     */
    override fun canDrag(ptClient: PointD, threshold: Double): Boolean = false

    /**
     * Returns false when the element is not dirty. The threshold and radius are converted to axes
     * units before they are compared.
     */
    override fun hitTest(ptClient: PointD, threshold: Double): Boolean {
        var ok = false

        val element = projectionPoint.model as PointElement
        if (element.dirty) {
            val axes = view.axesManager
            val c = element.findSlot("PointCoordinate").value.point
            val r = element.findSlot("PointRadius").value.radius

            val ptAxes = axes.toAxes(ptClient)
            val t = axes.strategy.scaleLength(threshold)
            val radius = axes.strategy.scaleLength(r)

            ok = GeometryUtils.distanceToCenter(ptAxes, c.y, c.x - ptAxes.x) < radius + t
        }

        return ok

    }

    override fun drag(ptAxes: PointD?, threshold: Double) {
    }

    override fun offset(offsetAxes: SizeD) {
    }
}
