/*
 * Defines the point element that LineOutlineHandler uses, with label, radius, Cartesian and polar
 * coordinate slots. The two coordinate properties are also grouped together. Unlike the
 * distance-based elements, it has no DoubleDistance slot, because its position comes from a
 * projection and not from a length.
 */
package app.callbacks

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

class PointOnLineElement(geometryView: GeometryView) : ElementSchema(
    geometryView, 130564,
    2131952135
) {
    init {
        val profile = App.instance.profile
        val appBundlePX = profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
        val flags = GeometryUtils.putWithLabel(
            slots, "ElementFlags",
            ShapeProperty(geometryView, 21),
            geometryView
        )
        slots.put("ElementLabel", flags)

        val radius = LinePointProperty(
            geometryView,
            "PointRadius", 2131952466, 0
        )
        slots.put("PointRadius", radius)

        val pointPropA =
            LinePointProperty(geometryView, 11)
        slots.put("PointCoordinate", pointPropA)

        val pointPropB = LinePointProperty(geometryView, 12)
        slots.put("PointPolar", pointPropB)

        // The group holds the same property objects as the PointCoordinate and PointPolar slots,
        // so the two always share values.
        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        val gSlots = group.slots
        gSlots.add(pointPropA)
        gSlots.add(pointPropB)
    }

    override fun setKey(key: String) {

        // Only the coordinate key sets dirty, to whether the coordinate is valid, and passes on to
        // super.setKey. Every other key is dropped here.
        if (key == "PointCoordinate") {
            dirty = findSlot("PointCoordinate").value.isValid()
            super.setKey(key)
            return
        }

    }
}
