/*
 * Describes a point-to-line distance element. Besides the label, text color, text size, client
 * position and client size slots, it registers four inputs (Point, LineSlopeK, LineInterceptionA,
 * LineInterceptionB) in one value group. A DoubleDistance result slot goes into a second group.
 * setKey sets dirty only when all four inputs are valid, and DistanceLabelPainter fills
 * DoubleDistance from those inputs.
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

class PointLineDistanceElement(geometryView: GeometryView) : ElementSchema(geometryView, 987140, R.string.point_line_distance) {
    init {
        val profile = App.instance.profile
        val bundle = profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        slots["ElementLabel"] = GeometryUtils.putAndCreateLabel(slots, "ElementFlags", ShapeProperty(geometryView, 21), geometryView)

        slots["TextColor"] = LinePointProperty(geometryView, 26)
        slots["TextSize"] = LinePointProperty(geometryView, 27)
        slots["PointClient"] = LinePointProperty(geometryView, "PointClient", R.string.point_client, 0)
        slots["SizeClient"] = LinePointProperty(geometryView, 20)

        // Each input property object goes into both the slot map and the input group, so both
        // refer to one instance.
        val pointSlot = LinePointProperty(geometryView, 9)
        slots["Point"] = pointSlot
        val slopeKSlot = LinePointProperty(geometryView, 7)
        slots["LineSlopeK"] = slopeKSlot
        val interceptionASlot = LinePointProperty(geometryView, 5)
        slots["LineInterceptionA"] = interceptionASlot
        val interceptionBSlot = LinePointProperty(geometryView, 6)
        slots["LineInterceptionB"] = interceptionBSlot

        val doubleDistanceSlot = ShapeProperty(geometryView, 18)
        slots["DoubleDistance"] = doubleDistanceSlot

        val group = ValueGroup(geometryView, 1)
        groups.add(group)
        group.slots.add(pointSlot)
        group.slots.add(slopeKSlot)
        group.slots.add(interceptionASlot)
        group.slots.add(interceptionBSlot)

        // The result slot gets its own group, separate from the four inputs.
        val group2 = ValueGroup(geometryView, 0)
        groups.add(group2)
        group2.slots.add(doubleDistanceSlot)
    }

    override fun setKey(key: String) {
        val pointValue = findSlot("Point").value
        val slopeKValue = findSlot("LineSlopeK").value
        val interceptionAValue = findSlot("LineInterceptionA").value
        val interceptionBValue = findSlot("LineInterceptionB").value
        // A single invalid input, such as a missing slope, leaves dirty false, and the painter
        // then skips the distance computation.
        dirty = pointValue.isValid() && slopeKValue.isValid() && interceptionAValue.isValid() && interceptionBValue.isValid()
        super.setKey(key)
    }
}
