/*
 * Builds the property schema of an ellipse given by center, semi-axes and inclination, and decides
 * when those inputs form a drawable ellipse. The constructor fills the inherited slots map with
 * styling properties, the four defining properties, two focus properties, eccentricity, area and
 * perimeter properties. It then shares the same property objects between two value groups.
 * EllipseStandardFormHandler later reads these slots by key and writes derived values back. setKey
 * recomputes dirty from the current inputs before passing the key on, so handlers that check dirty
 * see the state left by the latest change.
 */
package app.geometry.ellipse

import android.graphics.Color
import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

class EllipseStandardFormDocument(geometryView: GeometryView): ElementSchema(geometryView, 132354, 2131952191)
{
    init
    {
        // The ProfileBundle made here when the profile or its bundle is absent is never stored or
        // returned.
        App.instance.profile.let {
            if (it == null || null == it.getBundle(ProfileBundle::class)) {
                ProfileBundle(null)
            }
        }

        // create visual properties [flags, label, color, line style, line width]
        val propFlags = GeometryUtils.addShapeProperty(slots, "ElementFlags",
            ShapeProperty(geometryView, 21), geometryView)

        // Each styling helper takes the property returned by the previous one, so the label, color
        // and style calls must run in this order.
        val propTextLabel = GeometryUtils.addLinePointProperty(slots, "ElementLabel", propFlags, geometryView)

        val propLineColor = GeometryUtils.addColorProperty(slots, "StrokeColor", propTextLabel, geometryView)
        val propLineType = GeometryUtils.addStyleProperty(slots, "StrokeStyle", propLineColor, geometryView)
        // StrokeWidth holds the object returned by addStyleProperty, not a property of its own.
        slots["StrokeWidth"] = propLineType

        slots["InteriorColor"] =
            LinePointProperty(geometryView, "InteriorColor", 2131952433, Color.TRANSPARENT)

        // create geometry properties [center, major axis, minor axis, inclination]
        val propEllipseCenter = ShapeProperty(geometryView, 23)
        slots["EllipseCenter"] = propEllipseCenter

        val propEllipseSemiMajorAxis = ShapeProperty(geometryView, 27)
        slots["EllipseSemiMajorAxis"] = propEllipseSemiMajorAxis

        val propEllipseSemiMinorAxis = ShapeProperty(geometryView, 28)
        slots["EllipseSemiMinorAxis"] = propEllipseSemiMinorAxis

        val propEllipseInclination = ShapeProperty(geometryView, 1)
        slots["AngleInclination"] = propEllipseInclination

        //两个焦点
        val propFocus1 = ShapeProperty(geometryView, "1")
        // The focus slots are keyed by each property's own key rather than by a literal name.
        slots[propFocus1.key] = propFocus1
        val propFocus2 = ShapeProperty(geometryView, "2")
        slots[propFocus2.key] = propFocus2

        val propEllipseEccentricity = ShapeProperty(geometryView, 24)
        slots["EllipseEccentricity"] = propEllipseEccentricity

        // derived quantities: area and perimeter
        val propEllipseArea = ShapeProperty(geometryView, 17)
        val propArea = GeometryUtils.addAreaProperty(
            slots,
            "DoubleArea",
            propEllipseArea, geometryView)

        val propCurvedSurface = GeometryUtils.addPerimeterGroup(
            slots,
            "DoublePerimeter",
            propArea, geometryView)
        // The perimeter group, the coordinate group and the slots map hold the same property
        // instances, so a value set through any of them is seen by all.
        groups.add(propCurvedSurface)

        propCurvedSurface.slots.add(propEllipseCenter)
        propCurvedSurface.slots.add(propEllipseSemiMajorAxis)
        propCurvedSurface.slots.add(propEllipseSemiMinorAxis)
        propCurvedSurface.slots.add(propEllipseInclination)

        val groupCoordinate = ValueGroup(geometryView, 0)
        groups.add(groupCoordinate)

        groupCoordinate.slots.add(propEllipseCenter)
        groupCoordinate.slots.add(propEllipseSemiMajorAxis)
        groupCoordinate.slots.add(propEllipseSemiMinorAxis)
        groupCoordinate.slots.add(propEllipseInclination)

        //两个焦点
        groupCoordinate.slots.add(propFocus1)
        groupCoordinate.slots.add(propFocus2)

        groupCoordinate.slots.add(propEllipseEccentricity)
        groupCoordinate.slots.add(propEllipseArea)
        groupCoordinate.slots.add(propArea)
    }

    override fun setKey(key: String)
    {
        val ptCenter = findSlot("EllipseCenter").value
        val sizeAxis = doubleArrayOf(
            findSlot("EllipseSemiMajorAxis").value.doubleValue(),
            findSlot("EllipseSemiMinorAxis").value.doubleValue())
        val inclination = findSlot("AngleInclination").value.doubleValue()

        // dirty is true only when the center is valid, both semi-axes exceed zero and the
        // inclination differs from -Double.MAX_VALUE; for example, a minor axis of 0 leaves it
        // false.
        dirty = ptCenter.isValid() && 0.0 < sizeAxis[0] && 0.0 < sizeAxis[1] && inclination != -Double.MAX_VALUE
        super.setKey(key)
    }
}
