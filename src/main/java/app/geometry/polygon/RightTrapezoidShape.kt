/*
 * Schema for the right-trapezoid element. The constructor registers its property slots and groups,
 * and setKey records in dirty whether the first three vertices are defined and distinct. The class
 * is open, and its type id and title resource default to this shape's values, so a subclass can
 * reuse the same slot layout under its own identifiers. RightTrapezoidHandler reads the named
 * vertex, area and perimeter slots and skips work while dirty is false.
 */
package app.geometry.polygon

import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

open class RightTrapezoidShape(
    geometryView: GeometryView,
    typeId: Int = 132869,
    titleRes: Int = R.string.cmdInsertRightTrapezoid
) : ElementSchema(geometryView, typeId, titleRes) {

    init {
        run {
            val profile = App.instance.profile
            var bundle: ProfileBundle? = null
            if (profile != null) {
                bundle = profile.getBundle(ProfileBundle::class)
            }
            if (bundle == null) {
                ProfileBundle(null)
            }
        }

        // Each helper gets the slots map, a key and the previously created slot, so these calls
        // depend on their order. StrokeWidth is stored as the style slot.
        val flagsSlot = GeometryUtils.createFlagsSlot(
            slots, "ElementFlags",
            ShapeProperty(geometryView, 21), geometryView
        )
        val labelSlot = GeometryUtils.createLabelSlot(
            slots, "ElementLabel",
            flagsSlot, geometryView
        )
        val colorSlot =
            GeometryUtils.createColorSlot(slots, "StrokeColor", labelSlot, geometryView)
        val styleSlot =
            GeometryUtils.createStyleSlot(slots, "StrokeStyle", colorSlot, geometryView)
        slots.put("StrokeWidth", styleSlot)

        val interiorSlot = LinePointProperty(geometryView, "InteriorColor", 2131952433, 0)
        slots.put("InteriorColor", interiorSlot)

        // Vertex 1 is constructed directly, while vertices 2 to 4 come from createPointSlot
        // chained on the previous key. Only vertex 4 is put into slots here.
        var p1 = LinePointProperty(geometryView, "1", 18)
        var p2 = GeometryUtils.createPointSlot(slots, p1.key, p1, geometryView, "2")
        var p3 = GeometryUtils.createPointSlot(slots, p2.key, p2, geometryView, "3")
        var p4 = GeometryUtils.createPointSlot(slots, p3.key, p3, geometryView, "4")
        slots.put(p4.key, p4)

        var shapeArea = ShapeProperty(geometryView, 17)
        var areaSlot = GeometryUtils.createAreaSlot(slots, "DoubleArea", shapeArea, geometryView)
        var perimSlot = GeometryUtils.createPerimeterGroup(slots, "DoublePerimeter", areaSlot, geometryView)
        groups.add(perimSlot)
        perimSlot.slots.add(p1)
        perimSlot.slots.add(p2)
        perimSlot.slots.add(p3)
        perimSlot.slots.add(p4)

        val areaGroup = ValueGroup(geometryView, 0)
        groups.add(areaGroup)
        val areaList = areaGroup.slots
        areaList.add(shapeArea)
        areaList.add(areaSlot)
    }

    override fun setKey(key: String) {
        val points = listOf(
            findSlot("PolygonVertex1").value.point,
            findSlot("PolygonVertex2").value.point,
            findSlot("PolygonVertex3").value.point
        )

        // valid only with three defined, pairwise distinct vertices
        var validFlag = false
        if (points.size >= 3 && points.all { it.isValid() }) {
            validFlag = true
            // Pairs 0-1, 0-2 and 1-2 are compared with ==; the first match clears validFlag and
            // leaves both loops.
            outer@ for (i in 0 until points.size - 1) {
                for (k in i + 1 until points.size) {
                    if (points[i] == points[k]) {
                        validFlag = false
                        break@outer
                    }
                }
            }
        }

        dirty = validFlag
        super.setKey(key)
    }

}
