/*
 * Defines the data schema for a ray through a start point and a second point. Besides the style
 * slots and both point inputs, it holds slots for the angle and for the line coefficients k, a and
 * b, which RayByTwoPointsTool fills from the points. setKey marks the element dirty only when both
 * points are valid and distinct, and then passes the key on to the base class.
 */
package app.geometry.builder

import app.element2.ElementSchema
import app.element2.ValueSlot as ElementSlot
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import geometry.lines.DoubleUtil

class RayByTwoPoints(geometryView: GeometryView) : ElementSchema(
    geometryView,
    // element type id
    131842,
    R.string.ray_by_point_point
) {
    /**
     * Two coincident points give no direction, so samePoint rules them out. For example, start (1,
     * 1) and end (1, 1) leave dirty false, so the tool skips recomputing the line and hitTest
     * reports no hit.
     */
    override fun setKey(key: String) {
        var isValid = false

        (findSlot(FIELD_POINT_START).value.point().let { point1 ->
            findSlot(FIELD_POINT_END).value.point().let { point2 ->
                isValid = point1.isValid() && point2.isValid() && !DoubleUtil.samePoint(point1, point2)
            }
        })

        dirty = isValid
        super.setKey(key)
    }

    companion object {
        const val FIELD_POINT_START = "PointStart"
        const val FIELD_POINT_END = "Point2"
        const val FIELD_ANGLE_THETA = "AngleInclination"
        const val FIELD_LINE_K = "LineSlopeK"
        const val FIELD_LINE_A = "LineInterceptionA"
        const val FIELD_LINE_B = "LineInterceptionB"
    }

    init {
        // Profile settings bundle, falling back to defaults
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
        val style = ShapeProperty(
            geometryView,
            21
        )
        // As in RayByPointInclination, each create* call is fed the previous result, and the last
        // slot of the chain is the one stored as StrokeWidth.
        var lastSlot: ElementSlot = GeometryUtils.createFlagsProperty(
            slots,
            "ElementFlags",
            style,
            geometryView
        )
        lastSlot = GeometryUtils.createLabelProperty(
            slots,
            "ElementLabel",
            lastSlot,
            geometryView
        )
        lastSlot = GeometryUtils.createColorProperty(
            slots, "StrokeColor", lastSlot, geometryView
        )
        lastSlot = GeometryUtils.createStyleProperty(
            slots, "StrokeStyle", lastSlot, geometryView
        )
        slots["StrokeWidth"] = lastSlot

        val pt1 = LinePointProperty(geometryView, 14)
        slots[FIELD_POINT_START] = pt1
        // The second point is stored under pt2.key, while setKey and the tool look it up by
        // FIELD_POINT_END, so both must name the same string for those lookups to find this slot.
        val pt2 = LinePointProperty(geometryView, "2", 9)
        slots[pt2.key] = pt2
        val angle = ShapeProperty(geometryView, 1)
        slots[FIELD_ANGLE_THETA] = angle
        val k = LinePointProperty(geometryView, 7)
        slots[FIELD_LINE_K] = k
        val a = LinePointProperty(geometryView, 5)
        slots[FIELD_LINE_A] = a
        val b = LinePointProperty(geometryView, 6)
        slots[FIELD_LINE_B] = b
        // The first group holds the two points the user sets; the second holds the angle and
        // coefficients that the tool derives from them.
        var group: ValueGroup = ValueGroup(geometryView, 1)
        groups.add(group)
        group.slots.add(pt1)
        group.slots.add(pt2)
        group = ValueGroup(
            geometryView,
            0
        )
        groups.add(group)
        group.slots.add(angle)
        group.slots.add(k)
        group.slots.add(a)
        group.slots.add(b)
    }
}
