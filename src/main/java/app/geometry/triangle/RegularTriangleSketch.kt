/*
 * Builds the slot set and display groups for a regular triangle defined by a centroid and a first
 * vertex, and decides in setKey whether those two inputs are usable. The constructor registers
 * style slots, the centroid, a chain of vertex slots and the area and perimeter values, then sorts
 * them into groups. A vertexCount of 4 adds one more vertex to the same chain and group.
 * RegularTriangleTool.recalculate fills the other vertices from the two inputs, which is why
 * setKey checks only those two.
 */
package app.geometry.triangle

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import geometry.lines.DoubleUtil

/**
 * Regular triangle given by its centroid and first vertex, with vertices 2 and 3 derived. With
 * vertexCount 4 the same schema holds a square (QuadrilateralWithCentroid): a fourth derived vertex.
 */
open class RegularTriangleSketch(
    geometryView: GeometryView,
    styleBits: Int = 132611,
    stringResourceId: Int = 2131952218,
    vertexCount: Int = 3,
) : ElementSchema(geometryView, styleBits, stringResourceId) {

    init {
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
        val shapeProperty = ShapeProperty(geometryView, 21)

        val elementFlags = GeometryUtils.addFlagsProperty(slots, "ElementFlags", shapeProperty, geometryView)
        val elementLabel = GeometryUtils.addLabelProperty(slots, "ElementLabel", elementFlags, geometryView)

        val strokeProperties = GeometryUtils.addColorProperty(slots, "StrokeColor", elementLabel, geometryView)
        val strokeStyleProperties = GeometryUtils.addStyleProperty(slots, "StrokeStyle", strokeProperties, geometryView)
        // The slot returned by addStyleProperty is stored under the StrokeWidth key.
        slots.put("StrokeWidth", strokeStyleProperties)
        val interiorPointProperties = LinePointProperty(geometryView, "InteriorColor", 2131952433, 0)
        slots.put("InteriorColor", interiorPointProperties)
        val polygonCentroidProperty = LinePointProperty(geometryView, 16)
        slots.put("PolygonCentroid", polygonCentroidProperty)
        val polygonVertex1 = LinePointProperty(geometryView, "1", 18)
        // Each vertex slot is built from the previous one's key and slot, so vertex 2 follows
        // vertex 1 and vertex 3 follows vertex 2. Vertex 3, and vertex 4 below, are then put into
        // slots explicitly under their own keys.
        val polygonVertex2 = GeometryUtils.addPointSlot(slots, polygonVertex1.key, polygonVertex1, geometryView, "2")
        val polygonVertex3 = GeometryUtils.addPointSlot(slots, polygonVertex2.key, polygonVertex2, geometryView, "3")
        slots.put(polygonVertex3.key, polygonVertex3)
        // Only vertexCount 4 creates a fourth slot. Any other value, including the default 3,
        // leaves it null and skips both its registration and its group entry.
        val polygonVertex4 = if (vertexCount == 4) GeometryUtils.addPointSlot(slots, polygonVertex3.key, polygonVertex3, geometryView, "4") else null
        if (polygonVertex4 != null) slots.put(polygonVertex4.key, polygonVertex4)
        val stringAxial = ShapeProperty(geometryView, 17)
        val doubleArea = GeometryUtils.addAreaProperty(slots, "DoubleArea", stringAxial, geometryView)
        val doublePerimeter = GeometryUtils.addGroup(slots, "DoublePerimeter", doubleArea, geometryView)
        // The perimeter group holds just the two user inputs, the centroid and vertex 1.
        groups.add(doublePerimeter)
        doublePerimeter.slots.add(polygonCentroidProperty)
        doublePerimeter.slots.add(polygonVertex1)

        // All vertex slots, derived ones included, are listed together in this group in vertex
        // order.
        val doubleVertext = ValueGroup(geometryView, 2)
        groups.add(doubleVertext)
        doubleVertext.slots.add(polygonVertex1)
        doubleVertext.slots.add(polygonVertex2)
        doubleVertext.slots.add(polygonVertex3)
        if (polygonVertex4 != null) doubleVertext.slots.add(polygonVertex4)

        // The shape property and the area value form a separate third group.
        val double2 = ValueGroup(geometryView, 0)
        groups.add(double2)
        double2.slots.add(stringAxial)
        double2.slots.add(doubleArea)
    }

    override fun setKey(key: String) {
        val polygonCentroid = findSlot("PolygonCentroid").value.point
        val polygonVertext1 = findSlot("PolygonVertex1").value.point
        // Dirty is true only when both points are valid and distinct. While it is false,
        // recalculate, hitTest and containsPoint in RegularTriangleTool do nothing or return
        // false, since each of them checks dirty first.
        when {
            polygonCentroid.isValid() && polygonVertext1.isValid() -> dirty = !DoubleUtil.isSamePoint(polygonCentroid, polygonVertext1)
            else -> dirty = false
        }
        return super.setKey(key)
    }
}
