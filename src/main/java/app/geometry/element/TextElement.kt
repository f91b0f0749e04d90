/*
 * Defines the schema of a text element: flag and label slots, text color and size, a SizeClient
 * slot for the measured text box, the anchor PointCoordinate, and the Text itself. The value group
 * lists PointCoordinate and Text, the two values setKey checks: dirty is true only when both are
 * valid. TextHandle reads dirty and SizeClient to measure and hit-test the text.
 */
package app.geometry.element

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

class TextElement(overlay: GeometryView) : ElementSchema(overlay, 917762, R.string.lm_element_text) {
    init {
        val app = App.instance
        val psApp = app.profile
        var bundleAxes: ProfileBundle? = null
        if (psApp != null) bundleAxes = psApp.getBundle(ProfileBundle::class)
        if (bundleAxes == null) ProfileBundle(null)
        var slot = ShapeProperty(overlay, 21)
        slot = GeometryUtils.addShapeProperty(slots, "ElementFlags", slot, overlay)
        // ElementLabel gets the same property that the shape helper returned for ElementFlags.
        slots.put("ElementLabel", slot)
        var property = LinePointProperty(overlay, 26)
        slots.put("TextColor", property)
        property = LinePointProperty(overlay, 27)
        slots.put("TextSize", property)
        property = LinePointProperty(overlay, 20)
        slots.put("SizeClient", property)
        property = LinePointProperty(overlay, 11)
        slots.put("PointCoordinate", property)
        val slot2 = LinePointProperty(overlay, 25)
        slots.put("Text", slot2)

        val group = ValueGroup(overlay, 1)
        groups.add(group)
        // property was last assigned the PointCoordinate property, so that is what the group
        // receives.
        group.slots.add(property)
        group.slots.add(slot2)
    }

    override fun setKey(key: String) {
        val slot1 = findSlot("PointCoordinate")
        val slot2 = findSlot("Text")
        dirty = (slot1.value.isValid() && slot2.value.isValid())
        super.setKey(key)
    }

}
