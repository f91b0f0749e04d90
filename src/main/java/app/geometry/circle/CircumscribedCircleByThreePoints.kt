/*
 * Defines a circle through three points, whose centre and radius are outputs filled by
 * CircumscribedCircleTool instead of inputs. The constructor builds the style chain, the three
 * point slots, the centre and radius slots and the area/perimeter pair. It puts the three points
 * in the perimeter group and the centre, radius and area slots in a value group. setKey sets dirty
 * only when the three points are valid, pairwise distinct and pass the orientation test. The tool
 * computes nothing while dirty is false.
 */
package app.geometry.circle

import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.util2.GeometryMath
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.element2.ValueSlot
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD

class CircumscribedCircleByThreePoints( geometryView: GeometryView) : ElementSchema(geometryView,
    132130, R.string.title_Circle1) {
    init {
        val profile = App.getInstance ().profile
        var bundle: ProfileBundle? = null
        if (profile != null) {
            bundle = profile.getBundle(ProfileBundle::class)
        }
        if (bundle == null) {
            bundle = ProfileBundle(null)
        }

        val slotFlags: ValueSlot = ShapeProperty(geometryView, 0x15)
        // slots is assumed non-null here; each ValueSlot? result is forced with !! before the
        // next link in the chain uses it.
        val flags : ValueSlot? = GeometryUtils.addFlags(slots, "ElementFlags", slotFlags, geometryView)
        val label : ValueSlot? = GeometryUtils.addLabel(slots, "ElementLabel", flags!!, geometryView)
        val strokeColor : ValueSlot? = GeometryUtils.addStrokeColor(slots, "StrokeColor", label!!, geometryView)
        val strokeStyle : ValueSlot? = GeometryUtils.addStrokeStyle(slots, "StrokeStyle", strokeColor!!, geometryView)
        slots.put("StrokeWidth", strokeStyle!!)

        val interiorColor : ValueSlot = LinePointProperty(geometryView, "InteriorColor",
            R.string.label_interior_color, 0)
        slots.put("InteriorColor", interiorColor)

        val point1: ValueSlot = LinePointProperty(geometryView, "1", 9)
        slots.put(point1.key, point1)

        val point2: ValueSlot = LinePointProperty(geometryView, "2", 9)
        slots.put(point2.key, point2)

        val point3: ValueSlot = LinePointProperty(geometryView, "3", 9)
        slots.put(point3.key, point3)

        // CircleCenter is not one of the inputs here; CircumscribedCircleTool.updateCircle writes
        // the computed centre into it.
        val slot4: ValueSlot = ShapeProperty(geometryView, 6)
        slots.put("CircleCenter", slot4) // Circumcenter

        val radius: ValueSlot = ShapeProperty(
            geometryView, 0xb
        )
        slots.put("CircleRadius", radius)

        val doubleArea: ValueSlot = ShapeProperty(geometryView, 0x11)
        val area :ValueSlot? = GeometryUtils.addDoubleArea(
            slots, "DoubleArea", doubleArea, geometryView
        )
        // The perimeter group lists only the three input points, unlike
        // CircleByCenterAndTwoPoints, where the centre is also a member.
        val lengthGroup = GeometryUtils.addDoublePerimeter(
            slots,
            "DoublePerimeter",
            area!!,
            geometryView
        )
        groups.add(lengthGroup)
        val lengthMembers = lengthGroup.slots
        lengthMembers.add(point1)
        lengthMembers.add(point2)
        lengthMembers.add(point3)
        val valueGroup = ValueGroup(geometryView, 0)
        groups.add(valueGroup)
        val valueMembers = valueGroup.slots
        valueMembers.add(slot4)
        valueMembers.add(radius)
        valueMembers.add(doubleArea)
        valueMembers.add(area)
    }

    /**
     * Validation runs in the same stages as CircleByCenterAndTwoPoints.setKey, but over three
     * input points instead of a centre plus two, and adds one more geometric test at the end.
     */
    override fun setKey(key: String) {
        val slot1: ValueSlot = findSlot("Point1")
        val value1 = slot1.value
        val val1 = value1.asPoint()
        val slot2: ValueSlot = findSlot("Point2")
        val value2 = slot2.value
        val val2 = value2.asPoint()
        val slot3: ValueSlot = findSlot("Point3")
        val value3 = slot3.value
        val val3 = value3.asPoint()

        val points = listOf(val1, val2, val3)
        var isValid : Boolean = points.size >= 3
        if (isValid) {
            val iter = points.iterator()
            while ((iter.hasNext ())) {
                val pt: PointD = iter.next()
                if (!pt.isValid()) {
                    isValid = false
                    break
                }

            }
            if (isValid) {
                // Pairs (0,1), (0,2) and (1,2) are compared. For points (0,0), (4,0) and (0,0),
                // the pair (0,2) matches, so isValid is already false before the orientation test.
                // The inner break does not stop the outer loop, yet isValid stays false.
                val size = points.size
                val endIndex = size - 1
                var i : Int  = 0
                var j: Int  = 0
                i = j
                // every pair of points must be distinct
                while (i < endIndex) {
                    j = i + 1
                    while (j < size) {
                        if (points[i] == points[j]) {
                            isValid = false
                            break
                        } else {
                            j++
                            continue
                        }
                    }
                    i++
                }
            }
        }
        // Three distinct, valid points must also not be collinear to define a circle.
        isValid = isValid && GeometryMath.orientation(val1, val2, val3) != 0.0
        // Because && short-circuits, GeometryMath.orientation is called only when the earlier
        // checks passed. An exact result of 0.0 is the only value rejected; any nonzero result,
        // however small, counts as valid.
        dirty = isValid
        super.setKey(key)

    }

}
