/*
 * Defines a point element with slots for a label, a radius, a distance, a Cartesian coordinate and
 * a polar coordinate. The two coordinate properties also go into one value group.
 * PolygonOutlineHandler looks these slots up by name. setKey sets dirty to the validity of
 * whichever slot, distance or coordinate, changed last.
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

class PointOnDistanceElement(geometryView: GeometryView) : ElementSchema(
    geometryView, 130565,
    2131952136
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

        // The group receives the same property instances that are stored in slots, so a value
        // written through one is visible through the other.
        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        val gSlots = group.slots
        gSlots.add(pointPropA)
        gSlots.add(pointPropB)
    }

    override fun setKey(key: String) {
        // Only the distance and coordinate keys update dirty and reach super.setKey; any other key
        // returns with no effect. Example: a valid coordinate followed by an invalid distance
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
