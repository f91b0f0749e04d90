/*
 * Defines the line element through two points. The constructor registers the common styling slots,
 * two point properties stored under their own keys, and the slope K, intercept A and intercept B
 * properties. It then files the points into group 1 and K, A and B into group 0. setKey marks the
 * line dirty only when both points are valid and distinct, and the base setKey is called
 * afterwards.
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
import geometry.lines.DoubleUtil
import app.profile.ProfileBundle

class TwoPointLine(
geometryView: GeometryView
) : ElementSchema(
geometryView,
131587,
R.string.ef_geo_line_two_points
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

        // The point is stored under point1.key, and setKey later looks it up as Point1, so the two
        // names must agree; the same holds for point2 and Point2.
        val point1 = LinePointProperty(geometryView, "1", 9)
        slots.put(point1.key, point1)

        val point2 = LinePointProperty(geometryView, "2", 9)
        slots.put(point2.key, point2)

        val k = LinePointProperty(geometryView, 7)
        slots.put("LineSlopeK", k)

        val a = LinePointProperty(geometryView, 5)
        slots.put("LineInterceptionA", a)

        val b = LinePointProperty(geometryView, 6)
        slots.put("LineInterceptionB", b)


        val valueGroup2 = ValueGroup(geometryView, 1)
        this.groups.add(valueGroup2)
        valueGroup2.slots.add(point1)
        valueGroup2.slots.add(point2)

        val valueGroup0 = ValueGroup(geometryView, 0)
        this.groups.add(valueGroup0)
        valueGroup0.slots.add(k)
        valueGroup0.slots.add(a)
        valueGroup0.slots.add(b)
    }

    override fun setKey(key: String) {
        val pt1 = findSlot("Point1").value.asPoint()
        val pt2 = findSlot("Point2").value.asPoint()
        // Coincident points, as judged by DoubleUtil.isSamePoint, do not fix a line, so they leave
        // dirty false just as an invalid point does.
        dirty = if (pt1.isValid() && pt2.isValid()) {
            !DoubleUtil.isSamePoint(pt1, pt2)
        } else {
            false
        }
        super.setKey(key)
    }
}
