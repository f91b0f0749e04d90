/*
 * Defines the line element given by a point and a slope. The constructor registers the common
 * styling slots, then the point, slope K, intercept A and intercept B properties, and files them
 * into two value groups. Group 1 holds the inputs, point and slope, while group 0 lists slope, A
 * and B, so the slope object appears in both. setKey sets dirty from the point and slope alone,
 * and ParallelLineTool fills in A and B only while that flag is set.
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

class ParallelLine(
    geometryView: GeometryView
) : ElementSchema(
    geometryView,
    131601,
    R.string.ef_geo_line_parallel
) {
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

        val point = LinePointProperty(geometryView, 9)
        slots.put("Point", point)

        val k = LinePointProperty(geometryView, 7)
        slots.put("LineSlopeK", k)

        val a = LinePointProperty(geometryView, 5)
        slots.put("LineInterceptionA", a)

        val b = LinePointProperty(geometryView, 6)
        slots.put("LineInterceptionB", b)


        val valueGroup2 = ValueGroup(geometryView, 1)
        this.groups.add(valueGroup2)
        valueGroup2.slots.add(point)
        valueGroup2.slots.add(k)

        val valueGroup0 = ValueGroup(geometryView, 0)
        this.groups.add(valueGroup0)
        valueGroup0.slots.add(k)
        valueGroup0.slots.add(a)
        valueGroup0.slots.add(b)
    }

    /**
     * The intercepts are left out of this check because they are outputs that ParallelLineTool
     * writes from the point and the slope.
     */
    override fun setKey(key: String) {
        val point = findSlot("Point").value
        val k = findSlot("LineSlopeK").value
        dirty = point.isValid() && k.isValid()
        super.setKey(key)
    }
}
