/*
 * Derives and queries the geometry of a focus-defined ellipse. render turns the two foci and a
 * curve point into center, semi-axes, inclination, eccentricity, area and an approximate
 * perimeter, and stores them in the EllipseDocument. hitTest and containsPoint convert the pointer
 * to axes units and pass those stored values to AppUtils. drag and translate move the three inputs
 * and then call refresh. render and the two tests do nothing while dirty is false.
 */
package app.geometry.ellipse

import app.element.ElementInteraction
import app.util.AppUtils
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import kotlin.math.PI
import kotlin.math.sqrt

class EllipseFocusHandler(
    val geometryView: GeometryView,
    val ellipseByFocusPoint: EllipseElement
) : ElementInteraction {

    fun render(key: String) {
        val doc = ellipseByFocusPoint.element as EllipseDocument
        if (!doc.dirty) return

        val focus1 = doc.findSlot("EllipseFoci1").value.point
        val focus2 = doc.findSlot("EllipseFoci2").value.point
        val majorAxisPt = doc.findSlot("EllipsePoint").value.point

        // The center is the midpoint of the foci.
        val centerX = (focus1.x + focus2.x) * 0.5
        val centerY = (focus1.y + focus2.y) * 0.5
        val center = PointD(centerX, centerY)

        val distToPt = GeometryMath.distance(focus1, majorAxisPt)
        val distToFocus = GeometryMath.distance(focus2, majorAxisPt)
        // Every curve point has the same sum of distances to the foci, equal to 2a. For foci
        // (-3,0) and (3,0) with point (5,0), the distances are 8 and 2, so a = 5.
        val semiMajor = (distToPt + distToFocus) * 0.5

        val focalDist = GeometryMath.distance(focus1, focus2) * 0.5
        // By the triangle inequality the two distances sum to at least the distance between the
        // foci, so a ≥ c and the root is never negative. In the example c = 3, so b = 4.
        val semiMinor = sqrt(semiMajor * semiMajor - focalDist * focalDist)

        // The inclination is the direction from focus1 to focus2.
        val angle = GeometryUtils.angleOf(focus1, focus2.x, focus2.y - focus1.y)

        doc.findSlot("EllipseCenter").value.setValue(center)
        doc.findSlot("EllipseSemiMajorAxis").value.setValue(semiMajor)
        doc.findSlot("EllipseSemiMinorAxis").value.setValue(semiMinor)
        doc.findSlot("AngleInclination").value.setValue(angle)
        // Eccentricity is c / a, for example 3 / 5 = 0.6. The area is πab, for example 20π.
        doc.findSlot("EllipseEccentricity").value.setValue(focalDist / semiMajor)
        doc.findSlot("DoubleArea").value.setValue(PI * semiMajor * semiMinor)
        // This is the approximation 2π·√((a²+b²)/2); for a = 5 and b = 4 it gives 2π·√20.5 ≈
        // 28.45.
        doc.findSlot("DoublePerimeter").value.setValue(
            (PI * 2.0) * sqrt((semiMajor * semiMajor + semiMinor * semiMinor) * 0.5)
        )
    }

    /**
     * Uses the stored outputs, so it reflects the most recent render rather than recomputing from
     * the foci.
     */
    override fun hitTest(ptClient: PointD, radius: Double): Boolean {
        val doc = ellipseByFocusPoint.element as EllipseDocument
        if (!doc.dirty) return false

        val axesManager = geometryView.axesManager
        val pointAxes = axesManager.toAxes(ptClient)
        val radiusAxes = axesManager.axesStrategy.toAxesLength(radius)

        return AppUtils.isPointOnEllipseStroke(
            pointAxes, radiusAxes,
            doc.findSlot("EllipseCenter").value.point,
            doc.findSlot("EllipseSemiMajorAxis").value.doubleValue(),
            doc.findSlot("EllipseSemiMinorAxis").value.doubleValue(),
            doc.findSlot("AngleInclination").value.doubleValue()
        )
    }

    /**
     * The interior test runs only when the flags contain 16, in addition to dirty being true.
     */
    override fun containsPoint(ptClient: PointD, radius: Double): Boolean {
        val doc = ellipseByFocusPoint.element as EllipseDocument
        if (!doc.dirty || !ellipseByFocusPoint.flags.hasFlag(16)) return false

        val axesManager = geometryView.axesManager
        val pointAxes = axesManager.toAxes(ptClient)
        val radiusAxes = axesManager.axesStrategy.toAxesLength(radius)

        return AppUtils.isPointInsideEllipseArc(
            pointAxes, radiusAxes,
            doc.findSlot("EllipseCenter").value.point,
            doc.findSlot("EllipseSemiMajorAxis").value.doubleValue(),
            doc.findSlot("EllipseSemiMinorAxis").value.doubleValue(),
            doc.findSlot("AngleInclination").value.doubleValue()
        )
    }

    /**
     * enabled is cleared before the three point writes and refresh is called once afterwards. The
     * foci go through movePoint, while the curve point goes through dragPoint.
     */
    override fun drag(origin: PointD, radius: Double) {
        val doc = ellipseByFocusPoint.element as EllipseDocument
        doc.enabled = false
        GeometryUtils.movePoint(doc.findSlot("EllipseFoci1").value, origin, radius)
        GeometryUtils.movePoint(doc.findSlot("EllipseFoci2").value, origin, radius)
        val majorAxisProp = doc.findSlot("EllipsePoint").value
        majorAxisProp.setValue(GeometryMath.dragPoint(radius, majorAxisProp.point, origin))
        doc.refresh()
    }

    /**
     * All three inputs shift by the same offset, so after recomputation only the center changes;
     * the semi-axes, angle and eccentricity stay the same.
     */
    override fun translate(offsetAxes: SizeD) {
        val doc = ellipseByFocusPoint.element as EllipseDocument
        doc.enabled = false
        val focus1 = doc.findSlot("EllipseFoci1").value
        focus1.setValue(GeometryMath.offsetPoint(focus1.point, offsetAxes))
        val focus2 = doc.findSlot("EllipseFoci2").value
        focus2.setValue(GeometryMath.offsetPoint(focus2.point, offsetAxes))
        val majorAxisPt = doc.findSlot("EllipsePoint").value
        majorAxisPt.setValue(GeometryMath.offsetPoint(majorAxisPt.point, offsetAxes))
        doc.refresh()
    }
}
