/*
 * Defines a point element given directly by one coordinate, with a label, a radius and a
 * Cartesian/polar pair placed in a single group. setKey marks the element dirty only when that
 * coordinate is valid. CrossPointHandler checks this flag before deriving the polar form or
 * hit-testing.
 */
package app.geometry.constraint

import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.GeometryUtils
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import app.element2.ElementSchema

class CoordinatePointElement(view: GeometryView) : ElementSchema(view, 65795, R.string.pl_coordinate) {

    init {
        val profileBundle = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        /*Elements*/
        val flag = GeometryUtils.addShapeProperty(slots, "ElementFlags", ShapeProperty(view, 21), view)
        slots.put("ElementLabel", flag)

        val radius = LinePointProperty(view, "PointRadius", R.string.font_size, 0)
        slots.put("PointRadius", radius)

        val coord = LinePointProperty(view, 11)
        slots.put("PointCoordinate", coord)
        val polar = LinePointProperty(view, 12)
        slots.put("PointPolar", polar)

        /*Groups*/
        val group = ValueGroup(view, 0)
        groups.add(group)
        group.slots.add(coord)
        group.slots.add(polar)
    }

    override fun setKey(key: String) {
        // Only the Cartesian slot is checked. The polar slot is derived from it by
        // CrossPointHandler.updatePolar, so the polar slot's own validity plays no part here.
        dirty = findSlot("PointCoordinate").value.isValid()

        super.setKey(key)
    }
}
