/*
 * Computes and queries the incircle of an InscribedCircleDocument. updateCircle finds the incenter
 * of the three vertices, takes the radius as its distance to side p1–p2, and writes center,
 * radius, area and circumference back into the document's slots. hitTest and containsPoint only
 * read those stored values, after converting the client pointer and tolerance into axes units.
 * Every method except the empty drag and translate returns early while the document's dirty flag
 * is false.
 */
package app.geometry.circle

import app.util2.GeometryMath

import app.element.ElementInteraction
import geometry.lines.DoubleUtil
import app.geometry.GeometryUtils
import app.geometry.io.GeometryIoUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import kotlin.math.PI
import kotlin.math.abs

class InscribedCircleHandler(
    val geometryView: GeometryView,
    val inscribedCircleByThreePoints: CircleElement
) : ElementInteraction {

    fun updateCircle(key: String) {
        val doc = inscribedCircleByThreePoints.element as InscribedCircleDocument
        if (!doc.dirty) return

        val p1 = doc.findSlot("Point1").value.point
        val p2 = doc.findSlot("Point2").value.point
        val p3 = doc.findSlot("Point3").value.point

        // Incenter of the triangle
        val center = GeometryIoUtils.incenter(p1, p2, p3)

        // The incircle touches every side, so the distance to any one side is the radius. For
        // (0,0), (4,0), (0,3) the incenter is (1,1), the radius is 1, the area is π and the
        // circumference is 2π.
        val radius = GeometryMath.distanceToLine(center, p1, p2)

        doc.findSlot("CircleCenter").value.setValue(center)
        doc.findSlot("CircleRadius").value.setValue(radius)
        doc.findSlot("DoubleArea").value.setValue(PI * radius * radius)
        doc.findSlot("DoublePerimeter").value.setValue(radius * (PI * 2.0))
    }

    /**
     * Outline hit: the difference between the pointer's distance to the center and the radius must
     * not exceed the tolerance in axes length.
     */
    override fun hitTest(ptClient: PointD, radius: Double): Boolean {
        val doc = inscribedCircleByThreePoints.element as InscribedCircleDocument
        if (!doc.dirty) return false

        val axesManager = geometryView.axesManager
        val pointAxes = axesManager.toAxes(ptClient)
        val radiusAxes = axesManager.axesStrategy.toAxesLength(radius)

        val center = doc.findSlot("CircleCenter").value.point
        val circleRadius = doc.findSlot("CircleRadius").value.doubleValue()
        val distToCenter = GeometryUtils.distanceTo(pointAxes, center.y, center.x - pointAxes.x)

        return DoubleUtil.isLessOrEqual(abs(distToCenter - circleRadius), radiusAxes)
    }

    /**
     * Interior test, active only when the element flags contain 16. A point matches when its
     * distance to the center is below radius plus tolerance, so a band just outside the outline
     * also counts.
     */
    override fun containsPoint(ptClient: PointD, radius: Double): Boolean {
        val doc = inscribedCircleByThreePoints.element as InscribedCircleDocument
        if (!doc.dirty) return false
        if (!inscribedCircleByThreePoints.flags.hasFlag(16)) return false

        val axesManager = geometryView.axesManager
        val pointAxes = axesManager.toAxes(ptClient)
        val radiusAxes = axesManager.axesStrategy.toAxesLength(radius)

        val center = doc.findSlot("CircleCenter").value.point
        val circleRadius = doc.findSlot("CircleRadius").value.doubleValue()
        val distToCenter = GeometryUtils.distanceTo(pointAxes, center.y, center.x - pointAxes.x)

        return distToCenter < circleRadius + radiusAxes
    }

    /**
     * Both movement callbacks are empty, so dragging or translating this element changes none of
     * its points.
     */
    override fun drag(origin: PointD, radius: Double) {
    }

    override fun translate(offsetAxes: SizeD) {
    }
}
