/*
 * Builds the slot schema for an element that shows the distance between two points, and decides
 * whether that element is valid. The constructor fills the inherited slots map with label, text,
 * position and size properties, two point properties and a distance property. It then groups the
 * two points together and puts the distance in a group of its own. setKey recomputes dirty from
 * the two point values before handing the key to the base class, so DistanceLabel reads a dirty
 * flag that matches the current points.
 */
package angle

import app.element2.ElementSchema
import app.geometry.group.ValueGroup
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.profile.ProfileBundle
import app.geometry.GeometryUtils
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.storage.profile.v1.ProfileSchema

class DistanceElement(geometryView: GeometryView) :
    ElementSchema(geometryView, 987139, R.string.action_Distance) {

    init {
        val profile: ProfileSchema? = App.instance.profile
        if (profile == null || profile.getBundle(ProfileBundle::class) == null) {
            ProfileBundle(null)
        }

        val flags = GeometryUtils.makeSlot(slots,
            "ElementFlags",
            ShapeProperty(geometryView, 21),
            geometryView)
        slots["ElementLabel"] = flags
        slots["TextColor"] = LinePointProperty(geometryView, 26)
        slots["TextSize"] = LinePointProperty(geometryView, 27)
        slots["PointClient"] = LinePointProperty(
            geometryView,
            "PointClient",
            R.string.prop_LabelPos, 0
        )
        slots["SizeClient"] =
            LinePointProperty(geometryView, 20)

        val pointValue1 = LinePointProperty(geometryView, "1", 9)
        slots[pointValue1.key] = pointValue1

        val pointValue2 = LinePointProperty(geometryView, "2", 9)
        slots[pointValue2.key] = pointValue2

        val ptDistance = ShapeProperty(geometryView, 18)
        slots["DoubleDistance"] = ptDistance
        var group = ValueGroup(geometryView, 1)
        groups.add(group)
        group.slots.add(pointValue1)
        group.slots.add(pointValue2)
        group = ValueGroup(geometryView, 0)
        groups.add(group)
        group.slots.add(ptDistance)
    }

    override fun setKey(updateKey: String) {
        // Valid only when both points are valid and distinct
        val point1 = findSlot("Point1").value
        val point2 = findSlot("Point2").value

        // Both points must be valid and no two may be equal; with two entries the nested loops
        // compare only index 0 with index 1, and an equal pair clears rst.
        val form = listOf(point1, point2)
        var rst = form.all { it.isValid() }
        if (rst) {
            val size = form.size
            for (idx1 in 0 until size  - 1) {
                for (idx2 in idx1 + 1 until size) {
                    if (form[idx1] == form[idx2]) {
                        rst = false
                    }
                }
            }
        }
        // dirty is updated before the base setKey runs, so that call already sees the new state.
        dirty = rst

        super.setKey(updateKey)
    }
}
