/*
 * Keeps the derived values of a standard-form ellipse in step and answers touch queries for it.
 * updateDependentValues reads the semi-axes, center and inclination from the
 * EllipseStandardFormDocument slots, then writes eccentricity, foci, area and perimeter back into
 * them. hitTest and containsPoint convert the client point and threshold into axes units before
 * testing the ellipse, and both first require the element's dirty flag. drag and translate move
 * only the center slot.
 */
package app.geometry.ellipse

import app.element.ElementInteraction
import app.util.AppUtils
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class EllipseStandardFormHandler(geometryView: GeometryView, ellipseByStandardForm: EllipseElement): ElementInteraction
{
    private val geometryView = geometryView
    private val ellipseByStandardForm = ellipseByStandardForm

    // The key argument is not used, and nothing is written while dirty is false.
    fun updateDependentValues(key: String)
    {
        val element = ellipseByStandardForm.element as EllipseStandardFormDocument
        if (element.dirty) {
            val a = element.findSlot("EllipseSemiMajorAxis").value.doubleValue()
            val b = element.findSlot("EllipseSemiMinorAxis").value.doubleValue()
            // c is real only when a ≥ b; a major axis smaller than the minor axis makes sqrt
            // return NaN, which then reaches e and both foci.
            val c = sqrt(a * a - b * b) //distance from the center to each focus
            // With a = 5 and b = 3, c = 4 and e = 0.8.
            val e = c / a //eccentricity

            val propEccentricity = element.findSlot("EllipseEccentricity")
            propEccentricity.value.setValue(e)

            val ptCenter = element.findSlot("EllipseCenter").value.pointValue()
            val inclination = element.findSlot("AngleInclination").value.doubleValue()
            // The foci lie at the center minus and plus c along the inclination, which cos and sin
            // read as radians; with center (0, 0), inclination 0 and c = 4 they are (-4, 0) and
            // (4, 0).
            val ptFocus1 = PointD(ptCenter.x + cos(inclination) * (-c), ptCenter.y + sin(inclination) * (-c))
            val ptFocus2 = PointD(ptCenter.x + cos(inclination) * c, ptCenter.y + sin(inclination) * c)

            element.findSlot("EllipseFoci1").value.setValue(ptFocus1)
            element.findSlot("EllipseFoci2").value.setValue(ptFocus2)

            val area = PI * a * b
            // The perimeter is 2π times the root mean square of the semi-axes; a = 5 and b = 3
            // give 2π·√17 ≈ 25.91, and an area of 15π ≈ 47.12.
            val perimeter = 2.0 * PI * sqrt((a * a + b * b) * 0.5)

            element.findSlot("DoubleArea").value.setValue(area)
            element.findSlot("DoublePerimeter").value.setValue(perimeter)
        }
    }

    override fun hitTest(ptClient: PointD, distanceThreshold: Double): Boolean
    {
        val element = ellipseByStandardForm.element as EllipseStandardFormDocument
        if (element.dirty) {
            val axesManager = geometryView.axesManager
            return AppUtils.isPointOnEllipseStroke(
                axesManager.toAxes(ptClient), axesManager.axesStrategy.toAxesDistance(
                    distanceThreshold),
                element.findSlot("EllipseCenter").value.pointValue(),
                element.findSlot("EllipseSemiMajorAxis").value.doubleValue(),
                element.findSlot("EllipseSemiMinorAxis").value.doubleValue(),
                element.findSlot("AngleInclination").value.doubleValue())
        }
        return false
    }

    override fun containsPoint(ptClient: PointD, distanceThreshold: Double): Boolean
    {
        if (ellipseByStandardForm.element.dirty) {
            // The interior test runs only when flag 16 is set on the element's flags.
            if (ellipseByStandardForm.flags.hasFlag(16)) {
                val axesManager = geometryView.axesManager
                return AppUtils.isPointInsideEllipseArc(
                    axesManager.toAxes(ptClient), axesManager.axesStrategy.toAxesDistance(
                        distanceThreshold),
                    (ellipseByStandardForm.element as EllipseStandardFormDocument).findSlot("EllipseCenter").value.pointValue(),
                    (ellipseByStandardForm.element as EllipseStandardFormDocument).findSlot("EllipseSemiMajorAxis").value.doubleValue(),
                    (ellipseByStandardForm.element as EllipseStandardFormDocument).findSlot("EllipseSemiMinorAxis").value.doubleValue(),
                    (ellipseByStandardForm.element as EllipseStandardFormDocument).findSlot("AngleInclination").value.doubleValue())
            }
        }
        return false
    }

    override fun drag(ptClient: PointD, distanceThreshold: Double)
    {
        GeometryUtils.dragCenter(
            (ellipseByStandardForm.element as EllipseStandardFormDocument).findSlot("EllipseCenter").value,
            ptClient, distanceThreshold)
    }

    override fun translate(offsetAxes: SizeD)
    {
        val propCenter = (ellipseByStandardForm.element as EllipseStandardFormDocument).findSlot("EllipseCenter").value
        val coord = propCenter.pointValue()
        // Adds the axes offset to the current center; center (1, 2) moved by (3, -1) becomes (4,
        // 1).
        GeometryUtils.setCenter(coord.x + offsetAxes.width, coord.y + offsetAxes.height, propCenter)
    }
}
