/*
 * Defines the schema of a mark element: its slots and one value group. The shape, label, color and
 * style helpers each take the previous property and return one for the next step, and the property
 * returned by the style step is also put under StrokeWidth. setKey sets dirty from the Mark value
 * alone before the key is passed on.
 */
package app.geometry.element

import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import app.element2.ElementSchema
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

class MarkElement(geometryView: GeometryView) :
    ElementSchema(geometryView, 917761, R.string.lm_element_perpendicular) {
    init {
        val app = App.instance
        val psApp = app.profile
        var bundleAxes: ProfileBundle? = null
        if (psApp != null) bundleAxes = psApp.getBundle(ProfileBundle::class)
        if (bundleAxes == null) ProfileBundle(null)
        var shape = ShapeProperty(geometryView, 21)
        shape = GeometryUtils.addShapeProperty(slots, "ElementFlags", shape, geometryView)
        var property = GeometryUtils.addLabelProperty(slots, "ElementLabel", shape, geometryView)
        property = GeometryUtils.addColorProperty(slots, "StrokeColor", property, geometryView)
        property = GeometryUtils.addStyleProperty(slots, "StrokeStyle", property, geometryView)
        slots.put("StrokeWidth", property)
        property = LinePointProperty(geometryView, 11)
        slots.put("PointCoordinate", property)
        property = LinePointProperty(geometryView, 8)
        slots.put("Mark", property)

        var group = ValueGroup(geometryView, 1)
        groups.add(group)
        // property holds the Mark property at this point, so the group lists only Mark.
        group.slots.add(property)
    }

    override fun setKey(key: String) {
        val slot = findSlot("Mark")
        val value = slot.value
        // The point coordinate is not checked here; only Mark decides dirty.
        dirty = value.isValid()
        super.setKey(key)
    }
}
