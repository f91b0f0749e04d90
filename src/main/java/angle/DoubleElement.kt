/*
 * Builds the schema for an element that holds a single double value and shows it in a label box.
 * The constructor registers label, text, position and size slots plus the Double slot, and places
 * only the Double slot in a group. setKey derives dirty from that slot's validity before calling
 * the base setKey, and DoubleLabel relies on that flag.
 */
package angle

import app.element2.ElementSchema
import app.geometry.field.ShapeProperty
import app.geometry.field.LinePointProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import app.geometry.GeometryUtils
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.storage.profile.v1.ProfileSchema

class DoubleElement(geometryView: GeometryView) :
    ElementSchema(geometryView, 983300, R.string.action_Double) {

    init {
        val profile: ProfileSchema? = App.instance.profile
        if (profile == null || profile.getBundle(ProfileBundle::class) == null) {
            ProfileBundle(null)
        }

        val flags = GeometryUtils.makeSlot(slots,
            "ElementFlags",
            ShapeProperty(geometryView, 21),
            geometryView)
        slots["ElementLabel"] = flags
        slots["TextColor"] = LinePointProperty(geometryView, 26)
        slots["TextSize"] = LinePointProperty(geometryView, 27)
        slots["PointClient"] = LinePointProperty(
            geometryView,
            "PointClient",
            R.string.prop_LabelPos, 0
        )
        slots["SizeClient"] =
            LinePointProperty(geometryView, 20)

        // The Double key here must match the name read by setKey and by DoubleLabel.
        val dValue = ShapeProperty(geometryView, 16)
        slots["Double"] = dValue
        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        group.slots.add(dValue)
    }

    override fun setKey(updateKey: String) {
        dirty = findSlot("Double").value.isValid()

        super.setKey(updateKey)
    }
}
