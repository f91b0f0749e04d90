/*
 * Defines a circle element described by a centre and one point on it. The constructor builds its
 * property slots and groups, and setKey recomputes the dirty flag whenever a key is set. The style
 * slots form a chain: each GeometryUtils helper receives the slot returned by the previous call,
 * and the last result is stored under StrokeWidth. Area and perimeter follow the same pattern, and
 * the perimeter helper returns a group that is then given the centre and point slots.
 */
package app.geometry.circle

import app.element2.ElementSchema
import app.element2.ValueSlot
import app.geometry.GeometryUtils
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import geometry.lines.DoubleUtil

class CircleByCenterAndPoint(geometryView: GeometryView) : ElementSchema(
    geometryView, 132129, R.string.title_Circle1
) {
    init {
        var profileBundle: ProfileBundle? = null
        val profile = App.instance.profile
        if (profile == null || profile.getBundle(ProfileBundle::class).also {
                profileBundle =
                    it
            } == null) {
            profileBundle = ProfileBundle(null)
        }
        val shapeFlags: ValueSlot = ShapeProperty(
            geometryView, 0x15
        )
        val flags = GeometryUtils.addFlags(
            slots, "ElementFlags", shapeFlags, geometryView
        )
        val baseLabel = GeometryUtils.addLabel(
            slots,
            "ElementLabel",
            flags,
            geometryView
        )
        val baseColor = GeometryUtils.addStrokeColor(
            slots,
            "StrokeColor",
            baseLabel,
            geometryView
        )
        val baseStyle = GeometryUtils.addStrokeStyle(
            slots,
            "StrokeStyle",
            baseColor,
            geometryView
        )
        slots["StrokeWidth"] = baseStyle
        val interiorColor: ValueSlot = LinePointProperty(
            geometryView,
            "InteriorColor",
            R.string.label_interior_color,
            0
        )
        slots["InteriorColor"] = interiorColor
        val slot4 = ShapeProperty(
            geometryView, 0x6
        )
        slots["CircleCenter"] = slot4
        val slot5 = ShapeProperty(
            geometryView, 0xa
        )
        slots["CirclePoint"] = slot5
        val slot6 = ShapeProperty(
            geometryView, 0xb
        )
        slots["CircleRadius"] = slot6
        val shapeArea = ShapeProperty(
            geometryView, 0x11
        )
        val area = GeometryUtils.addDoubleArea(
            slots,
            "DoubleArea",
            shapeArea,
            geometryView
        )
        val perimeter = GeometryUtils.addDoublePerimeter(
            slots,
            "DoublePerimeter",
            area,
            geometryView
        )
        // The group returned by addDoublePerimeter is registered first and then receives the
        // centre and point slots as members.
        groups.add(perimeter)
        val lengthMembers = perimeter.slots
        lengthMembers.add(slot4)
        lengthMembers.add(slot5)
        // A second group gathers centre, radius, the area's seed slot and the area slot itself.
        // The same slot4 instance is thus added to the slot map and to both groups.
        val group = ValueGroup(geometryView, 0)
        groups.add(group)
        val members = group.slots
        members.add(slot4)
        members.add(slot6)
        members.add(shapeArea)
        members.add(area)
    }

    /**
     * dirty becomes true only when both centre and point are valid and pointsEqual reports them as
     * different. For example, centre (0,0) with point (3,4) gives true, while (2,2) with (2,2) or
     * any invalid point gives false. The flag is assigned before super.setKey runs.
     */
    override fun setKey(key: String) {
        val circleCenter = findSlot("CircleCenter").value.asPoint()
        val circleDirection = findSlot("CirclePoint").value.asPoint()
        dirty =
            if (circleCenter.isValid() && circleDirection.isValid()) !DoubleUtil.pointsEqual(
                circleCenter, circleDirection
            ) else false
        super.setKey(key)
    }
}
