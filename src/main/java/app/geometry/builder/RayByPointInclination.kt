/*
 * Defines the data schema for a ray given by a start point and an inclination angle. The
 * constructor registers the style slots, the start point and angle inputs, and three slots for the
 * line coefficients k, a and b, then sorts them into two value groups. setKey recomputes dirty
 * from whether the start point and angle both report valid, and only then hands the key to the
 * base class. RayByPointInclinationTool reads dirty and fills k, a and b from the two inputs, so
 * the coefficients only mean something after the inputs are set.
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

class RayByPointInclination(geometryView: GeometryView) : ElementSchema(
    geometryView,
    // element type id
    131841,
    R.string.ray_by_point_inclination
) {
    /**
     * Validity depends only on the two inputs; k, a and b are not checked because the tool derives
     * them from the inputs.
     */
    override fun setKey(key: String) {
        var isValid = false

        (findSlot(FIELD_POINT_START).value.let { point1 ->
            (findSlot(FIELD_ANGLE_THETA).value.let { angle ->
                isValid = point1.isValid() && angle.isValid()
            })
        })

        dirty = isValid
        // dirty is set before super.setKey, so any work the base class does with the key already
        // sees the new validity.
        super.setKey(key)
    }

    companion object {
        const val FIELD_POINT_START = "PointStart"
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
        // Each GeometryUtils.create* call takes the slot returned by the previous call and returns
        // a slot; the final result of this chain is what gets stored under StrokeWidth, so
        // reordering the calls changes which slot that key holds.
        var lastSlot: ElementSlot =
            GeometryUtils.createFlagsProperty(slots, "ElementFlags", style, geometryView)
        lastSlot = GeometryUtils.createLabelProperty(slots, "ElementLabel", lastSlot, geometryView)
        lastSlot = GeometryUtils.createColorProperty(
            slots,
            "StrokeColor",
            lastSlot,
            geometryView
        )
        lastSlot = GeometryUtils.createStyleProperty(
            slots,
            "StrokeStyle",
            lastSlot,
            geometryView
        )
        slots["StrokeWidth"] = lastSlot

        val pt1 = LinePointProperty(geometryView, 14)
        // Slots must be stored under the FIELD_ constants because setKey and the tool look values
        // up by those keys.
        slots[FIELD_POINT_START] = pt1

        val angle = ShapeProperty(geometryView, 1)
        slots[FIELD_ANGLE_THETA] = angle
        val k = LinePointProperty(geometryView, 7)
        slots[FIELD_LINE_K] = k
        val a = LinePointProperty(geometryView, 5)
        slots[FIELD_LINE_A] = a
        val b = LinePointProperty(geometryView, 6)
        slots[FIELD_LINE_B] = b
        // The angle slot is added to both groups, so it appears beside the start point as an input
        // and beside k, a and b as part of the line description.
        var group: ValueGroup = ValueGroup(geometryView, 1)
        groups.add(group)
        group.slots.add(pt1)
        group.slots.add(angle)
        group = ValueGroup(geometryView, 0)
        groups.add(group)
        group.slots.add(angle)
        group.slots.add(k)
        group.slots.add(a)
        group.slots.add(b)
    }
}
