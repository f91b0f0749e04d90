/*
 * Describes an angle label element. The constructor registers the label, text color, text size,
 * client position and client size slots, then an Angle slot that is the only member of one value
 * group. setKey sets dirty from the Angle value's validity before passing the key on.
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

class AngleLabelElement(geometryView: GeometryView) : ElementSchema(geometryView, 983297, R.string.angle_label) {
    init {
        val profile = App.instance.profile
        val bundle = profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        slots["ElementLabel"] = GeometryUtils.putAndCreateLabel(slots, "ElementFlags", ShapeProperty(geometryView, 21), geometryView)

        slots["TextColor"] = LinePointProperty(geometryView, 26)
        slots["TextSize"] = LinePointProperty(geometryView, 27)
        slots["PointClient"] = LinePointProperty(geometryView, "PointClient", R.string.point_client, 0)
        slots["SizeClient"] = LinePointProperty(geometryView, 20)

        val angleSlot = ShapeProperty(geometryView, 0)
        slots["Angle"] = angleSlot

        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        group.slots.add(angleSlot)
    }

    /**
     * dirty is computed before delegating. While it is false, AngleLabelPainter skips both hit
     * testing and label sizing.
     */
    override fun setKey(key: String) {
        dirty = findSlot("Angle").value.isValid()
        super.setKey(key)
    }
}
