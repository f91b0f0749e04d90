/*
 * Describes an element built from three points and an angle. It registers the label, text color,
 * text size, client position and client size slots, three point slots in one value group and an
 * Angle slot in a second group. setKey sets dirty only when each point value is valid and no two
 * of them are equal.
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

class ThreePointsElement(geometryView: GeometryView) : ElementSchema(geometryView, 987138, R.string.angle_label) {
    init {
        val profile = App.instance.profile
        val bundle = profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        slots["ElementLabel"] = GeometryUtils.putAndCreateLabel(slots, "ElementFlags", ShapeProperty(geometryView, 21),
                geometryView)

        slots["TextColor"] = LinePointProperty(geometryView, 26)
        slots["TextSize"] = LinePointProperty(geometryView, 27)
        slots["PointClient"] = LinePointProperty(geometryView, "PointClient", R.string.point_client, 0)
        slots["SizeClient"] = LinePointProperty(geometryView, 20)

        // Slot map keys come from each property's key rather than from a literal string.
        val point1Slot = LinePointProperty(geometryView, "1", 9)
        slots[point1Slot.key] = point1Slot
        val point2Slot = LinePointProperty(geometryView, "2", 9)
        slots[point2Slot.key] = point2Slot
        val point3Slot = LinePointProperty(geometryView, "3", 9)
        slots[point3Slot.key] = point3Slot

        val angleSlot = ShapeProperty(geometryView, 0)
        slots["Angle"] = angleSlot

        val group1 = ValueGroup(geometryView, 1)
        groups.add(group1)
        group1.slots.add(point1Slot)
        group1.slots.add(point2Slot)
        group1.slots.add(point3Slot)

        val group2 = ValueGroup(geometryView, 0)
        groups.add(group2)
        group2.slots.add(angleSlot)
    }

    override fun setKey(key: String) {
        val point1 = findSlot("Point1").value
        val point2 = findSlot("Point2").value
        val point3 = findSlot("Point3").value
        val slotValues = listOf(point1, point2, point3)

        var isValid = true
        // Stops at the first invalid point, so isValid stays true only if all three points pass.
        for (slotValue in slotValues) {
            if (!slotValue.isValid()) {
                isValid = false
                break
            }
        }

        // The three points must be pairwise distinct
        for (j in 0 until slotValues.size - 1) {
            val iToJ = slotValues[j]
            for (k in j + 1 until slotValues.size) {
                val iToK = slotValues[k]
                // Compares with ==, which is the value type's equals. Points A, B, A fail at j =
                // 0, k = 2.
                if (iToJ == iToK) {
                    isValid = false
                    // break leaves only the inner loop; the check after it ends the outer loop as
                    // well.
                    break
                }
            }
            if (!isValid) {
                break
            }
        }

        dirty = isValid
        super.setKey(key)
    }
}
