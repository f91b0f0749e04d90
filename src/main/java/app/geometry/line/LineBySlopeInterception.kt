/*
 * Defines the line element built from a slope and a y-intercept. The constructor registers the
 * shared styling slots, then the slope, intercept B and intercept A properties, and files them
 * into two value groups. Slope and B are the inputs shown together in group 1, while group 0 lists
 * slope, A and B. setKey recomputes dirty from the two inputs before handing the key to the base
 * class, and LineBySlopeInterceptionTool checks that flag before deriving A or hit testing.
 */
package app.geometry.line

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import app.geometry.GeometryUtils
import app.profile.ProfileBundle

class LineBySlopeInterception(
    geometryView: GeometryView
) : ElementSchema(
    geometryView,
    131589,
    R.string.ef_geo_line_slope_interception
){
    init {
        // Looks up the profile bundle, falling back to a default one
        var profileSchema: ProfileSchema? = App.instance.profile
        var profile: ProfileBundle? = null
        if (profileSchema == null || (profileSchema.getBundle(
                ProfileBundle::class
            ).also { profile = it }) == null
        ) {
            profile = ProfileBundle(null)
        }

        // Each helper stores the given field under its key and returns the next one
        var shape = ShapeProperty(geometryView, 0x15)
        val labelField = GeometryUtils.addElementFlags(slots, "ElementFlags", shape, geometryView)
        var iGeometryField = GeometryUtils.addElementLabel(slots, "ElementLabel", labelField, geometryView)
        iGeometryField = GeometryUtils.addStrokeColor(slots, "StrokeColor", iGeometryField, geometryView)
        iGeometryField = GeometryUtils.addStrokeStyle(slots, "StrokeStyle", iGeometryField, geometryView)
        slots.put("StrokeWidth", iGeometryField)

        // The same property objects are added to both groups below, so a value set through one
        // group is the value seen in the other.
        val k = LinePointProperty(geometryView, 7)
        slots.put("LineSlopeK", k)

        val b = LinePointProperty(geometryView, 6)
        slots.put("LineInterceptionB", b)

        val a = LinePointProperty(geometryView, 5)
        slots.put("LineInterceptionA", a)


        val valueGroup2 = ValueGroup(geometryView, 1)
        this.groups.add(valueGroup2)
        valueGroup2.slots.add(k)
        valueGroup2.slots.add(b)

        val valueGroup0 = ValueGroup(geometryView, 0)
        this.groups.add(valueGroup0)
        valueGroup0.slots.add(k)
        valueGroup0.slots.add(a)
        valueGroup0.slots.add(b)
    }

    /**
     * dirty is assigned before super.setKey, so the base call already sees whether the line can be
     * built; intercept A plays no part in this check.
     */
    override fun setKey(key: String) {
        val k = findSlot("LineSlopeK").value
        val b = findSlot("LineInterceptionB").value
        dirty = k.isValid() && b.isValid()
        super.setKey(key)
    }
}
