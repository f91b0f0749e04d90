/*
 * Defines the schema for a circle through three points. The constructor adds the style slots,
 * three point slots and the center, radius, area and perimeter slots. It places the points in the
 * input group and the derived slots in the result group. setKey sets dirty only when the three
 * points form a proper triangle, and CircleByThreePointsTool checks that flag before it computes
 * the circumcenter.
 */
package app.geometry.circle

import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.element2.ElementSchema
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle

class CircleByThreePoints(view: GeometryView) : ElementSchema(view, 132101, R.string.sym_circle_by_three_points) {

    init {
        if (App.instance.profile?.getBundle(ProfileBundle::class) == null) ProfileBundle(null)

        val label = GeometryUtils.addShapeProperty(slots, "ElementFlags", ShapeProperty(view, 21), view)
        val strokeColor = GeometryUtils.addLabelProperty(slots, "ElementLabel", label, view)
        val strokeStyle = GeometryUtils.addColorProperty(slots, "StrokeColor", strokeColor, view)
        val strokeWidth = GeometryUtils.addStyleProperty(slots, "StrokeStyle", strokeStyle, view)
        slots["StrokeWidth"] = strokeWidth

        val filled = LinePointProperty(view, "InteriorColor", R.string.prop_interior_color, 0)
        slots["InteriorColor"] = filled

        // Each point slot is stored under its own key property. setKey and the tool read Point1 to
        // Point3, so the values of those keys must match these names.
        val a = LinePointProperty(view, "1", 9)
        slots[a.key] = a
        val b = LinePointProperty(view, "2", 9)
        slots[b.key] = b
        val c = LinePointProperty(view, "3", 9)
        slots[c.key] = c
        val center = ShapeProperty(view, 6)
        slots["CircleCenter"] = center
        val radius = ShapeProperty(view, 11)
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
        // listOfNotNull drops any null point, so a missing point leaves fewer than three entries
        // and fails the size check.
        val geometry = listOfNotNull(
                findSlot("Point1").value.asPoint(),
                findSlot("Point2").value.asPoint(),
                findSlot("Point3").value.asPoint())
        // all three points must be valid and pairwise distinct
        var z = (geometry.size >= 3 && geometry.none { !it.isValid() }).let {
            // Each index i is compared with every later index k using ==. With n = 3 this tests
            // the pairs (0,1), (0,2) and (1,2), so a repeat at the first and last positions is
            // also caught.
            it && geometry.size.let { n -> (0 until n - 1).none { i -> (i + 1 until n).any { k -> geometry[i] == geometry[k] } } }
        }
        // Collinear points have no circle through them.
        z = z && GeometryMath.orientation(geometry[0], geometry[1], geometry[2]) != 0.0
        // Because of the && before orientation, geometry[2] is read only after the list has proved
        // to hold three valid, distinct points. dirty is true only when both checks pass.
        dirty = z
        super.setKey(key)
    }
}
