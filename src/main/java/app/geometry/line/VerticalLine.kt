/*
 * Defines the line element through a given point, perpendicular to a reference slope. The
 * constructor registers the common styling slots, the point, the reference slope slope1, and a
 * separate output slope K plus intercepts A and B. Group 1 holds the two inputs and group 0 holds
 * the three outputs that VerticalLineTool writes. setKey sets dirty from the two inputs before
 * calling the base setKey.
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

class VerticalLine(
    geometryView: GeometryView
): ElementSchema(
    geometryView,
    131602,
    R.string.ef_geo_line_vertical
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

        // slope1 is the reference slope and is distinct from LineSlopeK, which holds the result.
        // setKey and VerticalLineTool find it as LineSlopeK1, so slope1.key must equal that name.
        val slope1 = LinePointProperty(geometryView, "1", 7)
        slots.put(slope1.key, slope1)

        val k = LinePointProperty(geometryView, 7)
        slots.put("LineSlopeK", k)

        val a = LinePointProperty(geometryView, 5)
        slots.put("LineInterceptionA", a)

        val b = LinePointProperty(geometryView, 6)
        slots.put("LineInterceptionB", b)


        val valueGroup2 = ValueGroup(geometryView, 1)
        this.groups.add(valueGroup2)
        valueGroup2.slots.add(point)
        valueGroup2.slots.add(slope1)

        val valueGroup0 = ValueGroup(geometryView, 0)
        this.groups.add(valueGroup0)
        valueGroup0.slots.add(k)
        valueGroup0.slots.add(a)
        valueGroup0.slots.add(b)
    }

    /**
     * The outputs K, A and B are not checked here, since the tool derives them from the point and
     * slope1.
     */
    override fun setKey(key: String) {
        val point = findSlot("Point").value
        val slope1 = findSlot("LineSlopeK1").value
        dirty = point.isValid() && slope1.isValid()
        super.setKey(key)
    }
}
