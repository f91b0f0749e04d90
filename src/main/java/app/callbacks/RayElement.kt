/*
 * Defines the point element used by RayOutlineHandler, with label, radius, distance, Cartesian and
 * polar slots. The two coordinate properties are also kept in one value group. setKey keeps dirty
 * equal to the validity of whichever distance or coordinate slot changed last, and the handler
 * reads that flag before testing clicks.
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

class RayElement(geometryView: GeometryView) : ElementSchema(
    geometryView, 130566,
    2131952137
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

        // The group and the slots map hold the same coordinate property instances, so a write
        // through either is visible in both.
        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        val gSlots = group.slots
        gSlots.add(pointPropA)
        gSlots.add(pointPropB)
    }

    override fun setKey(key: String) {
        // Only the distance and coordinate keys change dirty and call super.setKey; other keys are
        // ignored. Example: setting an invalid distance after a valid coordinate makes dirty
        // false.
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
