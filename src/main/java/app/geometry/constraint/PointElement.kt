/*
 * Defines a point element schema whose slots hold a point, a line's slope K and intercepts A and
 * B, and the resulting coordinate and polar form, arranged into two value groups. setKey marks the
 * element dirty only when the point and all three line values are valid, then passes the key to
 * the base schema.
 */
package app.geometry.constraint

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import app.profile.ProfileBundle
import app.geometry.GeometryUtils

class PointElement(view: GeometryView) : ElementSchema(
    view, 65798, R.string.sym_file_point
) {
    init {
        val view2 = view

        val profile: ProfileSchema? = App.instance.profile
        if (profile == null || profile.getBundle(ProfileBundle::class) == null) {
            ProfileBundle(null)
        }
        val slot = ShapeProperty(view2, 21)

        // The flags slot built with ShapeProperty code 21 is registered under ElementFlags by
        // GeometryUtils.addShapeProperty, and the property that call returns is stored under
        // ElementLabel.
        val prpShowParts = GeometryUtils.addShapeProperty(
            this.slots,
            "ElementFlags",
            slot,
            view2
        )
        slots["ElementLabel"] = prpShowParts

        val slot2 = LinePointProperty(view2, "PointRadius", R.string.sym_point_radius, 0)
        slots["PointRadius"] = slot2

        val slot3 = LinePointProperty(view2, 9)
        slots["Point"] = slot3

        val slot4 = LinePointProperty(view2, 7)
        slots["LineSlopeK"] = slot4

        val slot5 = LinePointProperty(view2, 5)
        slots["LineInterceptionA"] = slot5

        val slot6 = LinePointProperty(view2, 6)
        slots["LineInterceptionB"] = slot6

        val slot7 = LinePointProperty(view2, 11)
        slots["PointCoordinate"] = slot7

        val slot8 = LinePointProperty(view2, 12)
        slots["PointPolar"] = slot8

        // Group 1 holds the four inputs, the point and the line values, in that order.
        val valueGroup = ValueGroup(view2, 1)
        groups.add(valueGroup)
        val slots16 = valueGroup.slots
        slots16.add(slot3)
        slots16.add(slot4)
        slots16.add(slot5)
        slots16.add(slot6)

        // Group 0 holds the two derived slots, PointCoordinate and PointPolar.
        val valueGroup2 = ValueGroup(view2, 0)
        groups.add(valueGroup2)
        val slots17 = valueGroup2.slots
        slots17.add(slot7)
        slots17.add(slot8)
    }

    override fun setKey(key: String) {
        var point = findSlot("Point")!!.value
        var slotSlope = findSlot("LineSlopeK")!!.value
        var slotIntercept1 = findSlot("LineInterceptionA")!!.value
        var slotIntercept2 = findSlot("LineInterceptionB")!!.value
        // dirty is recomputed on every call before super.setKey runs, so the base class sees the
        // current flag. A missing slot or value throws through the !! assertions.
        this.dirty = point!!.isValid() && slotSlope!!.isValid() && slotIntercept1!!.isValid() && slotIntercept2!!.isValid()
        super.setKey(key)
    }
}
