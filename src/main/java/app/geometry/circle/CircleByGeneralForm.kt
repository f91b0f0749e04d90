/*
 * Defines the schema for a circle given by general-form coefficients D, E and F. The constructor
 * registers the style slots, the three coefficient slots and the center, radius, area and
 * perimeter slots. It then places D, E and F in the input group and the derived slots in a result
 * ValueGroup. setKey computes validity from the coefficients and stores it in dirty before
 * deferring to the base setKey. No center or radius is calculated in this class.
 */
package app.geometry.circle

import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle

class CircleByGeneralForm(view: GeometryView) : ElementSchema(view, 132099, R.string.sym_circle_by_general_form) {

    init {
        // This check runs before any slot is created.
        if (App.instance.profile?.getBundle(ProfileBundle::class) == null) ProfileBundle(null)

        // Each GeometryUtils.add call receives the property returned by the previous call together
        // with the next slot key. The last result is stored directly under StrokeWidth.
        val label = GeometryUtils.addShapeProperty(slots, "ElementFlags", ShapeProperty(view, 21), view)
        val strokeColor = GeometryUtils.addLabelProperty(slots, "ElementLabel", label, view)
        val strokeStyle = GeometryUtils.addColorProperty(slots, "StrokeColor", strokeColor, view)
        val strokeWidth = GeometryUtils.addStyleProperty(slots, "StrokeStyle", strokeStyle, view)
        slots["StrokeWidth"] = strokeWidth

        val filled = LinePointProperty(view, "InteriorColor", R.string.prop_interior_color, 0)
        slots["InteriorColor"] = filled

        // setKey reads the coefficients back through these exact keys, so the strings here and
        // there must match.
        val d = ShapeProperty(view, 7)
        slots["CircleGeneralD"] = d
        val e = ShapeProperty(view, 8)
        slots["CircleGeneralE"] = e
        val f = ShapeProperty(view, 9)
        slots["CircleGeneralF"] = f
        val center = ShapeProperty(view, 6)
        slots["CircleCenter"] = center
        val radius = ShapeProperty(view, 11)
        slots["CircleRadius"] = radius

        val area = ShapeProperty(view, 17)
        val perimeter = GeometryUtils.addAreaProperty(slots, "DoubleArea", area, view)

        // The group returned for DoublePerimeter becomes the input group and holds only the three
        // coefficients. The outputs go into the separate ValueGroup below.
        val inputGroup = GeometryUtils.addPerimeterGroup(slots, "DoublePerimeter", perimeter, view)
        groups.add(inputGroup)
        inputGroup.slots.apply {
            add(d)
            add(e)
            add(f)
        }

        val resultGroup = ValueGroup(view, 0)
        groups.add(resultGroup)
        resultGroup.slots.apply {
            add(center)
            add(radius)
            add(area)
            add(perimeter)
        }
    }

    /**
     * Marks the schema dirty only when D, E and F are set and D² + E² > 4F; -Double.MAX_VALUE marks
     * an unset value. For example D = 2, E = 0, F = 0 gives 4 > 0, a circle of radius 1.
     */
    override fun setKey(key: String) {
        val geometryD = findSlot("CircleGeneralD").value.asDouble()
        val geometryE = findSlot("CircleGeneralE").value.asDouble()
        val geometryF = findSlot("CircleGeneralF").value.asDouble()
        // a real circle needs D² + E² > 4F
        dirty = geometryD != -Double.MAX_VALUE && geometryE != -Double.MAX_VALUE && geometryF != -Double.MAX_VALUE && 4.0 * geometryF < geometryE * geometryE + geometryD * geometryD
        // When 4F equals D² + E², the radius would be zero and the strict comparison leaves dirty
        // false. For example, D = 2, E = 0, F = 1 gives 4 = 4, which is rejected. dirty is
        // assigned before the base setKey runs, so that call sees the new value.
        super.setKey(key)
    }
}
