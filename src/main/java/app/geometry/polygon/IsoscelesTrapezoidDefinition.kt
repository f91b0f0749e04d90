/*
 * Declares the slot layout for an isosceles trapezoid element and decides whether its vertices can
 * be used. The init block chains style slots, an interior colour slot and four vertex slots into
 * the inherited slots map. It then puts the vertices in one group and the two area properties in
 * another. setKey becomes the onChange callback of each vertex slot in Quadrilateral.build and
 * sets the inherited dirty flag, which IsoscelesTrapezoidHandler checks before computing or hit
 * testing anything.
 */
package app.geometry.polygon

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

class IsoscelesTrapezoidDefinition(geometryView: GeometryView) : ElementSchema(geometryView, 132865, 2131952204) {
    init {
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
        // Each add*Slot helper receives the slot made by the previous call, so the flag, label,
        // colour and style slots are chained in this order.
        val flags = GeometryUtils.addShapeSlot(slots, "ElementFlags", ShapeProperty(geometryView, 21), geometryView)
        val label = GeometryUtils.addLabelSlot(slots, "ElementLabel", flags, geometryView)
        val color = GeometryUtils.addColorSlot(slots, "StrokeColor", label, geometryView)
        val style = GeometryUtils.addStyleSlot(slots, "StrokeStyle", color, geometryView)
        slots["StrokeWidth"] = style
        val fill = LinePointProperty(geometryView, "InteriorColor", 2131952433, 0)
        slots["InteriorColor"] = fill
        // Vertices 2 to 4 are each added under the key of the vertex before them, with that vertex
        // passed as predecessor; vertex 4 is then stored under its own key.
        val v1 = LinePointProperty(geometryView, "1", 18)
        val prev1 = v1
        val v2 = GeometryUtils.addPointSlot(slots, v1.key, prev1, geometryView, "2")
        val prev2 = v2
        val v3 = GeometryUtils.addPointSlot(slots, v2.key, prev2, geometryView, "3")
        val prev3 = v3
        val v4 = GeometryUtils.addPointSlot(slots, v3.key, prev3, geometryView, "4")
        slots[v4.key] = v4
        val area = ShapeProperty(geometryView, 17)
        val doubleArea = GeometryUtils.addAreaSlot(slots, "DoubleArea", area, geometryView)
        val perimeter = GeometryUtils.addGroup(slots, "DoublePerimeter", doubleArea, geometryView)
        groups.add(perimeter)
        // The four vertex properties go into this group in order 1 to 4.
        val perimSlots = perimeter.slots
        perimSlots.add(v1)
        perimSlots.add(v2)
        perimSlots.add(v3)
        perimSlots.add(v4)
        // A second group holds the base area property and the derived DoubleArea slot.
        val geometry = ValueGroup(geometryView, 0)
        groups.add(geometry)
        val geomSlots = geometry.slots
        geomSlots.add(area)
        geomSlots.add(doubleArea)
    }

    override fun setKey(key: String) {
        val points = listOf(
            findSlot("PolygonVertex1").value.point,
            findSlot("PolygonVertex2").value.point,
            findSlot("PolygonVertex3").value.point
        )
        // The list always holds three points, so this starts true and only the checks below can
        // clear it.
        var isDirty = points.size >= 3

        // An invalid vertex makes the shape unusable
        for (pt in points) {
            if (!pt.isValid()) {
                isDirty = false
                break
            }
        }

        if (isDirty) {
            // Coincident vertices make the shape degenerate
            val n = points.size
            // With three points the pairs tested are (0,1), (0,2) and (1,2); for example (0,0),
            // (1,1), (0,0) fails at pair (0,2) and leaves the flag false.
            outer@ for (i in 0 until n - 1) {
                for (j in i + 1 until n) {
                    if (points[i] == points[j]) {
                        isDirty = false
                        break@outer
                    }
                }
            }
        }

        // The flag is assigned before the base setKey runs, so that call works with the result of
        // these checks.
        dirty = isDirty
        super.setKey(key)
    }
}
