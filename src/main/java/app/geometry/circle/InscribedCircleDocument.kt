/*
 * Defines the editable schema for a circle inscribed in a triangle given by three points. The
 * constructor registers style slots, the three vertex slots and output slots for center, radius,
 * area and perimeter, then places them in two display groups. setKey recomputes the dirty flag
 * from the vertices before deferring to ElementSchema. InscribedCircleHandler checks that flag and
 * does nothing while it is false, so dirty here means that the points form a usable triangle.
 */
package app.geometry.circle

import app.geometry.GeometryUtils
import app.element2.ElementSchema
import app.geometry.field.ShapeProperty
import app.geometry.field.LinePointProperty
import app.geometry.group.ValueGroup
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.profile.ProfileBundle

class InscribedCircleDocument(geometryView: GeometryView) :
    ElementSchema(geometryView, 132146, R.string.geom_inscircle) {

    init {
        val app = App.instance
        val appSchema = app.profile
        val bundle = appSchema?.getBundle(ProfileBundle::class)
            ?: run { ProfileBundle(null) }

        // The style slots form a chain: each GeometryUtils helper receives the property returned
        // by the previous call, so flags, label, stroke color and stroke style are built in this
        // order.
        val flagsProp = ShapeProperty(geometryView, 21)
        val flagsSlot = GeometryUtils.flagsProperty(slots, "ElementFlags", flagsProp, geometryView)
        val labelProp = GeometryUtils.labelProperty(slots, "ElementLabel", flagsSlot, geometryView)

        val strokeColorProp = GeometryUtils.colorProperty(slots, "StrokeColor", labelProp, geometryView)
        val strokeStyleProp = GeometryUtils.styleProperty(slots, "StrokeStyle", strokeColorProp, geometryView)
        slots["StrokeWidth"] = strokeStyleProp

        val fillColorProp = LinePointProperty(geometryView, "InteriorColor", R.string.fill_color, 0)
        slots["InteriorColor"] = fillColorProp

        // Each vertex slot is stored under the key its property reports rather than under a
        // literal name, and all three use the same numeric argument.
        val point1Prop = LinePointProperty(geometryView, "1", 9)
        slots[point1Prop.key] = point1Prop

        val point2Prop = LinePointProperty(geometryView, "2", 9)
        slots[point2Prop.key] = point2Prop

        val point3Prop = LinePointProperty(geometryView, "3", 9)
        slots[point3Prop.key] = point3Prop

        // Center and radius are outputs that InscribedCircleHandler.updateCircle writes; they are
        // not edited inputs.
        val centerProperty = ShapeProperty(geometryView, 6)
        slots["CircleCenter"] = centerProperty

        val radiusProperty = ShapeProperty(geometryView, 11)
        slots["CircleRadius"] = radiusProperty

        val areaProp = ShapeProperty(geometryView, 17)
        val areaSlot = GeometryUtils.areaProperty(slots, "DoubleArea", areaProp, geometryView)

        // The perimeter group lists the three input vertices, while the value group below lists
        // the derived center, radius and area values.
        val perimeterGroup = GeometryUtils.perimeterGroup(slots, "DoublePerimeter", areaSlot, geometryView)
        groups.add(perimeterGroup)
        perimeterGroup.slots.add(point1Prop)
        perimeterGroup.slots.add(point2Prop)
        perimeterGroup.slots.add(point3Prop)

        val valueGroup = ValueGroup(geometryView, 0)
        groups.add(valueGroup)
        valueGroup.slots.add(centerProperty)
        valueGroup.slots.add(radiusProperty)
        valueGroup.slots.add(areaProp)
        valueGroup.slots.add(areaSlot)
    }

    /**
     * dirty is true only when all three points are valid and pairwise distinct. For example,
     * (0,0), (4,0), (0,3) gives true, but (0,0), (0,0), (0,3) gives false because the first pair
     * is equal.
     */
    override fun setKey(key: String) {
        val points =
            listOf(
                findSlot("Point1").value.point,
                findSlot("Point2").value.point,
                findSlot("Point3").value.point
            )

        // All points valid and no two of them equal
        dirty =
            points.size >= 3 &&
            points.all { it.isValid() } &&
            (0 until points.size - 1).all { i ->
                (i + 1 until points.size).all { k -> points[i] != points[k] }
            }
        // The base call runs after dirty is assigned, so anything the base class does during
        // setKey sees the updated value.
        super.setKey(key)
    }
}
