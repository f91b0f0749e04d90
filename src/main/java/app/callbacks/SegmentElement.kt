/*
 * Defines the point element used by SegmentOutlineHandler, with label, radius, distance, Cartesian
 * and polar slots. The two coordinate properties are also placed in one value group. setKey sets
 * dirty to the validity of the distance or coordinate slot that changed last, and the handler
 * checks that flag before it treats a click as a hit.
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

class SegmentElement(geometryView: GeometryView) : ElementSchema(
    geometryView, 130567,
    2131952138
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

        val radius =
            LinePointProperty(geometryView, "PointRadius", 2131952466, 0)
        slots.put("PointRadius", radius)

        val distance =
            ShapeProperty(geometryView, 18)
        slots.put("DoubleDistance", distance)

        val pointPropA =
            LinePointProperty(geometryView, 11)
        slots.put("PointCoordinate", pointPropA)

        val pointPropB = LinePointProperty(geometryView, 12)
        slots.put("PointPolar", pointPropB)

        // The group takes the same property objects stored under PointCoordinate and PointPolar,
        // so both views share one value.
        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        val gSlots = group.slots
        gSlots.add(pointPropA)
        gSlots.add(pointPropB)
    }

    override fun setKey(key: String) {
        // Only the distance and coordinate keys update dirty and reach super.setKey; every other
        // key returns with no effect. Example: a valid distance followed by an invalid coordinate
        // leaves dirty false.
        if (key == "DoubleDistance") {
            dirty = findSlot("DoubleDistance").value.isValid()
            super.setKey(key)
            return
        }

        if (key == "PointCoordinate") {
            dirty = findSlot("PointCoordinate").value.isValid()
            super.setKey(key)
            return
        }

    }
}
