/*
 * Defines the editable schema for an ellipse given by two foci and a point on the curve. The
 * constructor creates style slots, the three input points and output slots for center, semi-axes,
 * inclination angle, eccentricity, area and perimeter, then groups them for display. setKey sets
 * dirty from the three inputs and then defers to ElementSchema. EllipseElement.build connects the
 * input slots' onChange to setKey, and EllipseFocusHandler.render fills the outputs only while
 * dirty is true.
 */
package app.geometry.ellipse

import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.geometry.field.ShapeProperty
import app.geometry.field.LinePointProperty
import app.geometry.group.ValueGroup
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.profile.ProfileBundle

class EllipseDocument(geometryView: GeometryView) :
    ElementSchema(geometryView, 132353, R.string.geom_ellipse) {

    init {
        val app = App.instance
        val appSchema = app.profile
        val bundle = appSchema?.getBundle(ProfileBundle::class)
            ?: run { ProfileBundle(null) }

        // Flags, label, stroke color and stroke style are chained: each helper takes the property
        // produced by the previous one.
        val flagsProp = ShapeProperty(geometryView, 21)
        val flagsSlot = GeometryUtils.flagsProperty(slots, "ElementFlags", flagsProp, geometryView)
        val labelProp = GeometryUtils.labelProperty(slots, "ElementLabel", flagsSlot, geometryView)

        val strokeColorProp = GeometryUtils.colorProperty(slots, "StrokeColor", labelProp, geometryView)
        val strokeStyleProp = GeometryUtils.styleProperty(slots, "StrokeStyle", strokeColorProp, geometryView)
        slots["StrokeWidth"] = strokeStyleProp

        val fillColorProp = LinePointProperty(geometryView, "InteriorColor", R.string.fill_color, 0)
        slots["InteriorColor"] = fillColorProp

        // Both foci are stored under the key their property reports. The curve point and the
        // outputs are stored under literal names, which EllipseFocusHandler reads back.
        val focus1Prop = ShapeProperty(geometryView, "1")
        slots[focus1Prop.key] = focus1Prop

        val focus2Prop = ShapeProperty(geometryView, "2")
        slots[focus2Prop.key] = focus2Prop

        val majorPtProp = ShapeProperty(geometryView, 26)
        slots["EllipsePoint"] = majorPtProp

        // Center, semi-axes, angle, eccentricity, area and perimeter are outputs written by
        // EllipseFocusHandler.render, not inputs.
        val centerProp = ShapeProperty(geometryView, 23)
        slots["EllipseCenter"] = centerProp

        val semiMajorProp = ShapeProperty(geometryView, 27)
        slots["EllipseSemiMajorAxis"] = semiMajorProp

        val semiMinorProp = ShapeProperty(geometryView, 28)
        slots["EllipseSemiMinorAxis"] = semiMinorProp

        val angleProp = ShapeProperty(geometryView, 1)
        slots["AngleInclination"] = angleProp

        val eccentricityProp = ShapeProperty(geometryView, 24)
        slots["EllipseEccentricity"] = eccentricityProp

        val areaProp = ShapeProperty(geometryView, 17)
        val areaSlot = GeometryUtils.areaProperty(slots, "DoubleArea", areaProp, geometryView)

        // The perimeter group holds the three inputs: both foci and the curve point.
        val perimeterGroup = GeometryUtils.perimeterGroup(slots, "DoublePerimeter", areaSlot, geometryView)
        groups.add(perimeterGroup)
        perimeterGroup.slots.add(focus1Prop)
        perimeterGroup.slots.add(focus2Prop)
        perimeterGroup.slots.add(majorPtProp)

        // The value group repeats both foci alongside every derived quantity, so the foci appear
        // in both groups.
        val valueGroup = ValueGroup(geometryView, 0)
        groups.add(valueGroup)
        valueGroup.slots.add(centerProp)
        valueGroup.slots.add(semiMajorProp)
        valueGroup.slots.add(semiMinorProp)
        valueGroup.slots.add(angleProp)
        valueGroup.slots.add(focus1Prop)
        valueGroup.slots.add(focus2Prop)
        valueGroup.slots.add(eccentricityProp)
        valueGroup.slots.add(areaProp)
        valueGroup.slots.add(areaSlot)
    }

    /**
     * dirty is true only when both foci and the curve point are valid and pairwise distinct. Foci
     * (-3,0) and (3,0) with point (5,0) give true; placing the point on either focus gives false.
     */
    override fun setKey(key: String) {
        val points =
            listOf(
                findSlot("EllipseFoci1").value.point,
                findSlot("EllipseFoci2").value.point,
                findSlot("EllipsePoint").value.point
            )

        // All points valid and no two of them equal
        dirty =
            points.size >= 3 &&
            points.all { it.isValid() } &&
            (0 until points.size - 1).all { i ->
                (i + 1 until points.size).all { k -> points[i] != points[k] }
            }
        // Delegates only after dirty is settled, so the base class works with the new validity.
        super.setKey(key)
    }
}
