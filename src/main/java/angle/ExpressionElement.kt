/*
 * Builds the named slots of a text label whose displayed value is the Expression property, and
 * keeps the element's dirty flag tied to that value's validity. The constructor fills the slot
 * map, then puts the Expression property into one value group. setKey refreshes dirty before
 * deferring to the base class.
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
 * Text label element whose content comes from the "Expression" value.
 */
class ExpressionElement(
    geometryView: GeometryView
) : ElementSchema(geometryView, 0x000f0105, 0x7f130340) {
    init {
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        val flags = GeometryUtils.putAndCreateLabel(
            slots,
            "ElementFlags",
            ShapeProperty(geometryView, 21),
            geometryView
        )
        slots["ElementLabel"] = flags
        slots["TextColor"] = LinePointProperty(geometryView, 26)
        slots["TextSize"] = LinePointProperty(geometryView, 27)
        slots["PointClient"] = LinePointProperty(geometryView, "PointClient", 0x7f13034c, 0)
        slots["SizeClient"] = LinePointProperty(geometryView, 20)
        val expression = ShapeProperty(geometryView, 29)
        slots["Expression"] = expression

        // The same Expression object is held both in the slot map and in this group, so a change
        // made through either reference is seen by the other.
        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        group.slots.add(expression)
    }

    override fun setKey(key: String) {
        // dirty is assigned before super.setKey runs, so the base implementation already sees the
        // current validity of Expression.
        dirty = findSlot("Expression").value.isValid()
        super.setKey(key)
    }
}
