/*
 * Builds the named slots of a text label whose displayed value is the Size property, and ties the
 * element's dirty flag to that value's validity. SizeLabelHandler reads these slots back by key to
 * size and hit-test the label, so the keys here and there must match.
 */
package angle

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

/**
 * Text label element whose content comes from the "Size" value.
 */
class SizeLabelElement(
    geometryView: GeometryView
) : ElementSchema(geometryView, 0x000f0111, 0x7f130353) {
    init {
        val profile = App.instance.profile
        if (profile == null || profile.getBundle(ProfileBundle::class) == null) {
            ProfileBundle(null)
        }
        val elementFlags = GeometryUtils.putAndCreateLabel(
            slots,
            "ElementFlags",
            ShapeProperty(geometryView, 21),
            geometryView
        )
        slots["ElementLabel"] = elementFlags
        slots["TextColor"] = LinePointProperty(geometryView, 26)
        slots["TextSize"] = LinePointProperty(geometryView, 27)
        slots["PointClient"] = LinePointProperty(geometryView, "PointClient", 0x7f13034c, 0)
        slots["SizeClient"] = LinePointProperty(geometryView, 20)
        // SizeLabelHandler looks up Size, TextSize, SizeClient and PointClient by these exact
        // keys, so renaming one breaks its findSlot calls.
        val size = LinePointProperty(geometryView, 19)
        slots["Size"] = size

        // The Size object is shared between the slot map and this group, so both see the same
        // value.
        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        group.slots.add(size)
    }

    override fun setKey(key: String) {
        // The flag is refreshed before super.setKey, and the handler skips fitting and hit-testing
        // while it is false.
        dirty = findSlot("Size").value.isValid()
        super.setKey(key)
    }
}
