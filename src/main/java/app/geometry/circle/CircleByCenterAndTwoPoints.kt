/*
 * Defines a circle element built from a centre and two further points, holding the slots that
 * InscribedCircleTool reads and fills. The constructor chains the style helpers so each receives
 * the previous result, forcing each nullable result with !! before the next call. It then
 * registers the centre, the two point slots and the radius. setKey decides whether the three
 * inputs form a usable configuration and stores the answer in dirty. The tool checks dirty before
 * computing radius, area and perimeter.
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
import com.briravo.eflib.math.structure.PointD

class CircleByCenterAndTwoPoints(geometryView: GeometryView) : ElementSchema(geometryView,
    132145, 2131952188) {

    /**
     * Constructor
     * @param geometryView :GeometryView
     */
    init {
        var bundle: ProfileBundle? = null
        val profile = App.instance.profile
        if (profile != null) {
            bundle = profile.getBundle(ProfileBundle::class)
        }
        if (bundle == null) {
            bundle = ProfileBundle(null)
        }


        val slotFlags: ValueSlot = ShapeProperty(geometryView, 0x15)
        val flags : ValueSlot? = GeometryUtils.addFlags(slots, "ElementFlags", slotFlags, geometryView)
        val label : ValueSlot? = GeometryUtils.addLabel(slots, "ElementLabel", flags!!, geometryView)
        val strokeColor : ValueSlot? = GeometryUtils.addStrokeColor(slots, "StrokeColor", label!!, geometryView)
        val strokeStyle : ValueSlot? = GeometryUtils.addStrokeStyle(slots, "StrokeStyle", strokeColor!!, geometryView)
        slots.put("StrokeWidth", strokeStyle!!)

        val interiorColor : ValueSlot = LinePointProperty(geometryView, "InteriorColor",
            R.string.label_interior_color, 0)
        slots.put("InteriorColor", interiorColor)

        val circleCenter : ValueSlot = ShapeProperty(geometryView, 6)
        slots.put("CircleCenter", circleCenter)

        val point1 : ValueSlot =  LinePointProperty(geometryView, "1", 9)
        slots.put(point1.key, point1)

        val point2 : ValueSlot =LinePointProperty(geometryView, "2", 9)
        slots.put(point2.key, point2)

        val radius : ValueSlot =  ShapeProperty(geometryView, 11)
        slots.put("CircleRadius", radius)


        val doubleArea : ValueSlot =  ShapeProperty(geometryView, 17)

        val area = GeometryUtils.addDoubleArea(slots, "DoubleArea", doubleArea, geometryView)

        // addDoublePerimeter returns a group; it is added to groups and then given the centre and
        // both points as members.
        val lengthGroup = GeometryUtils.addDoublePerimeter(slots, "DoublePerimeter", area!!, geometryView)
        groups.add(lengthGroup)
        val lengthMembers = lengthGroup.slots
        lengthMembers.add(circleCenter)
        lengthMembers.add(point1)
        lengthMembers.add(point2)
        val valueGroup = ValueGroup(geometryView, 0)
        groups.add(valueGroup)
        val valueMembers = valueGroup.slots
        valueMembers.add(circleCenter)
        valueMembers.add(radius)
        valueMembers.add(doubleArea)
        valueMembers.add(area)
    }

    /**
     * The check runs in stages: every point must be valid, then every pair must differ under
     * PointD equality, and only then is dirty true. The size test always passes because the list
     * is built from exactly three points.
     */
    override fun setKey(key: String) {
        val slot1: ValueSlot = findSlot("CircleCenter")
        val value1 = slot1.value
        val val1 = value1.asPoint()
        val slot2: ValueSlot = findSlot("Point1")
        val value2 = slot2.value
        val val2 = value2.asPoint()
        val slot3: ValueSlot = findSlot("Point2")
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
                // The nested loop visits the pairs (0,1), (0,2) and (1,2). With centre (0,0),
                // Point1 (1,0) and Point2 (1,0), the pair (1,2) matches and isValid turns false.
                // break leaves only the inner loop, so the outer loop keeps counting, but isValid
                // cannot become true again.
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
        // An invalid or repeated point leaves dirty false. InscribedCircleTool then neither
        // recomputes values nor reports hits.
        dirty = isValid
        super.setKey(key)

    }

}
