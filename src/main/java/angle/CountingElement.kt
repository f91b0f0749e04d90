/*
 * Describes a counting label element. The constructor registers the label, text color, text size,
 * client position and client size slots, then a Counting slot that is the only member of one value
 * group. setKey sets dirty from the Counting value's validity before passing the key on.
 */
package angle

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import com.briravo.eflib.App
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import app.geometry.GeometryUtils
import app.profile.ProfileBundle

class CountingElement(geometryView: GeometryView) : ElementSchema(geometryView, 983299, R.string.couting_label) {
    init {
        val profile = App.instance.profile
        val bundle = profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        slots["ElementLabel"] = GeometryUtils.putAndCreateLabel(slots, "ElementFlags", ShapeProperty(geometryView, 21),
                geometryView)

        slots["TextColor"] = LinePointProperty(geometryView, 26)
        slots["TextSize"] = LinePointProperty(geometryView, 27)
        slots["PointClient"] = LinePointProperty(geometryView, "PointClient", R.string.point_client, 0)
        slots["SizeClient"] = LinePointProperty(geometryView, 20)

        val countingSlot = ShapeProperty(geometryView, 15)
        slots["Counting"] = countingSlot

        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        group.slots.add(countingSlot)
    }

    /**
     * An invalid Counting value leaves dirty false, which makes CountingLabelPainter skip both
     * sizing and hit testing.
     */
    override fun setKey(key: String) {
        dirty = findSlot("Counting").value.isValid()
        super.setKey(key)
    }
}
