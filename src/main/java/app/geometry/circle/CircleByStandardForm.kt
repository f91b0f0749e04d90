/*
 * Defines the schema for a circle in standard form, given by center coordinates A and B and radius
 * R. The constructor builds the same style slots and derived slots as the other circle schemas,
 * with A, B and R in the input group and center, radius, area and perimeter in the result group.
 * setKey stores in dirty whether the inputs describe a circle. CircleStandardFormTool checks that
 * flag before copying A, B and R into the result slots.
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

class CircleByStandardForm(view: GeometryView) : ElementSchema(view, 132100, R.string.sym_circle_standard_form) {

    init {
        if (App.instance.profile?.getBundle(ProfileBundle::class) == null) ProfileBundle(null)

        val label = GeometryUtils.addShapeProperty(slots, "ElementFlags", ShapeProperty(view, 21), view)
        val strokeColor = GeometryUtils.addLabelProperty(slots, "ElementLabel", label, view)
        val strokeStyle = GeometryUtils.addColorProperty(slots, "StrokeColor", strokeColor, view)
        val strokeWidth = GeometryUtils.addStyleProperty(slots, "StrokeStyle", strokeStyle, view)
        slots["StrokeWidth"] = strokeWidth

        val filled = LinePointProperty(view, "InteriorColor", R.string.prop_interior_color, 0)
        slots["InteriorColor"] = filled

        val a = ShapeProperty(view, 12)
        val b = ShapeProperty(view, 13)
        val c = ShapeProperty(view, 14)
        val center = ShapeProperty(view, 6)
        val radius = ShapeProperty(view, 11)

        slots["CircleStandardA"] = a
        slots["CircleStandardB"] = b
        // The radius input is held in the local c but stored under CircleStandardR, which is the
        // key that setKey and CircleStandardFormTool read.
        slots["CircleStandardR"] = c
        slots["CircleCenter"] = center
        slots["CircleRadius"] = radius

        val area = ShapeProperty(view, 17)
        val perimeter = GeometryUtils.addAreaProperty(slots, "DoubleArea", area, view)

        val inputGroup = GeometryUtils.addPerimeterGroup(slots, "DoublePerimeter", perimeter, view)
        groups.add(inputGroup)
        inputGroup.slots.apply {
            add(a)
            add(b)
            add(c)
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

    override fun setKey(key: String) {
        val x = findSlot("CircleStandardA").value.asDouble()
        val y = findSlot("CircleStandardB").value.asDouble()
        val r = findSlot("CircleStandardR").value.asDouble()
        // A and B only have to differ from -Double.MAX_VALUE, while R must be strictly positive. R
        // = 0, a negative R or NaN all leave dirty false. For example, A = 3, B = -1, R = 2
        // passes.
        dirty = (x != -Double.MAX_VALUE && y != -Double.MAX_VALUE && 0.0 < r)
        // dirty is set first so that the base setKey sees it.
        super.setKey(key)
    }
}
