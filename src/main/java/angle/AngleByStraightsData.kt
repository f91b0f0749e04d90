/*
 * Defines the slots of an angle-between-two-lines element: flags with their label, text colour and
 * size, client position and size, two slope inputs and the computed angle. The slopes go in one
 * value group and the angle in another. setKey decides whether the element can be drawn by setting
 * dirty, then defers to the base setKey. AngleByStraights reads dirty before computing the angle
 * or hit-testing.
 */
package angle

import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.GeometryUtils
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import app.element2.ElementSchema

class AngleByStraightsData(gv: GeometryView) : ElementSchema(gv, 987137, R.string.cfgHdrAngleByStraight) {

    init {
        // 查询配置包，不存在时新建（结果未使用）
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        val elementFlags = ShapeProperty(gv, 21)
        val elementLabel = GeometryUtils.putAndCreateLabel(slots, "ElementFlags", elementFlags, gv)
        slots["ElementLabel"] = elementLabel


        var property = LinePointProperty(gv, 26)
        slots["TextColor"] = property//TextColor

        property = LinePointProperty(gv, 27)
        slots["TextSize"] = property//TextSize

        property = LinePointProperty(gv, "PointClient", R.string.edtClientAxis, 0)
        slots["PointClient"] = property//PointClient

        property = LinePointProperty(gv, 20)//SizeClient
        slots["SizeClient"] = property

        //K1
        val lineK1 = LinePointProperty(gv, "1", 7)
        slots[lineK1.key] = lineK1//lineK1

        //K2
        val lineK2 = LinePointProperty(gv, "2", 7)
        slots[lineK2.key] = lineK2//LineK2

        val angleValue = ShapeProperty(gv, 0)
        slots["Angle"] = angleValue //AngleValue

        //G1
        var group = ValueGroup(gv, 1)
        groups.add(group)
        // The group and the slots map share these property objects rather than holding separate
        // ones.
        group.slots.add(lineK1)
        group.slots.add(lineK2)

        //G2
        group = ValueGroup(gv, 0)
        groups.add(group)
        group.slots.add(angleValue)



    }

    override fun setKey(key: String) {
        // K1==K2 时两直线平行，不构成角

        val k1 = findSlot("LineSlopeK1").value
        val k2 = findSlot("LineSlopeK2").value
        val value = listOf(k1, k2)
        // Both slopes must be valid before they are compared; one invalid slope alone makes dirty
        // false.
        var valid = value.all { it.isValid() }
        if (valid) {
            meetingPoint@ for (i in value.indices) {
                for (j in i + 1 until value.size) {
                    // With two values only the pair (0, 1) is checked, using equals. For example,
                    // k1 = 3 and k2 = 3 leave dirty false, so no angle is computed and the label
                    // cannot be hit.
                    if (value[i] == value[j]) {
                        valid = false
                        break@meetingPoint
                    }

                }
            }
        }
        // AngleByStraights.render and containsPoint both test this flag before doing anything.
        this.dirty = valid
        super.setKey(key)
    }
}
