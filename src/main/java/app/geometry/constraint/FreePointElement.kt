/*
 * Defines a freely placed point with a label, a radius and a Cartesian/polar pair grouped
 * together, and no input point slots. setKey sets dirty from the coordinate's validity before the
 * base setKey runs. FreePointHandler runs its polar update and hit test only while that flag is
 * true.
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

// · free point
class FreePointElement(view: GeometryView) : ElementSchema(view, 65796, R.string.pl_free_point) {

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
        // When the coordinate is invalid, dirty is false, so FreePointHandler skips both the polar
        // update and the hit test for this point.
        this.dirty = findSlot("PointCoordinate").value.isValid()

        super.setKey(key)
    }
}
