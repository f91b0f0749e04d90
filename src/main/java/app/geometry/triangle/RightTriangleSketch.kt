/*
 * Defines the slots and groups of a triangle given by three stored vertices. setKey sets dirty
 * only when all three vertices are valid and pairwise unequal. The constructor registers style
 * slots, three chained vertex slots and the area and perimeter values.
 * RightTriangleTool.recalculate then adjusts vertex 3 and writes the area and perimeter, but only
 * while dirty is true.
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
import com.briravo.eflib.math.structure.PointD

class RightTriangleSketch(geometryView: GeometryView) : ElementSchema(geometryView, 132612, 2131952219) {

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
        val polygonVertex1 = LinePointProperty(geometryView, "1", 18)
        // The vertex slots form a chain, each built from the previous slot and its key. Vertex 3
        // is then put into slots under its own key.
        val polygonVertex2 = GeometryUtils.addPointSlot(slots, polygonVertex1.key, polygonVertex1, geometryView, "2")
        val polygonVertex3 = GeometryUtils.addPointSlot(slots, polygonVertex2.key, polygonVertex2, geometryView, "3")
        slots.put(polygonVertex3.key, polygonVertex3)
        val stringAxial = ShapeProperty(geometryView, 17)
        val doubleArea = GeometryUtils.addAreaProperty(slots, "DoubleArea", stringAxial, geometryView)
        val doublePerimeter = GeometryUtils.addGroup(slots, "DoublePerimeter", doubleArea, geometryView)
        groups.add(doublePerimeter)
        // Unlike the regular triangle, all three vertices here are stored inputs, so the perimeter
        // group lists every one of them.
        doublePerimeter.slots.add(polygonVertex1)
        doublePerimeter.slots.add(polygonVertex2)
        doublePerimeter.slots.add(polygonVertex3)
        // A second group holds the shape property and the area value.
        val double2 = ValueGroup(geometryView, 0)
        groups.add(double2)
        double2.slots.add(stringAxial)
        double2.slots.add(doubleArea)
    }

    override fun setKey(key: String) {
        val polygonVertex1 = findSlot("PolygonVertex1").value.point
        val polygonVertex2 = findSlot("PolygonVertex2").value.point
        val polygonVertex3 = findSlot("PolygonVertex3").value.point
        val vertexes: List<PointD> = listOf(polygonVertex1, polygonVertex2, polygonVertex3)
        // The list always holds exactly three points, so the size check passes and the validity
        // and pair tests decide dirty.
        when {
            vertexes.size >= 3 -> {
                for (point in vertexes) {
                    if (!point.isValid()) {
                        dirty = false
                        return super.setKey(key)
                    }
                }
                val size = vertexes.size
                // For three points the pairs checked are (0,1), (0,2) and (1,2); any match returns
                // with dirty false.
                for (i in 0 until size - 1) {
                    for (j in i + 1 until size) {
                        if (vertexes[i] == vertexes[j]) {
                            dirty = false
                            return super.setKey(key)
                        }
                    }
                }
                // This line is reached only when every vertex is valid and all are distinct.
                // RightTriangleTool's recalculate, hitTest and containsPoint act only in this
                // state.
                dirty = true
            }
            else -> dirty = false
        }
        super.setKey(key)
    }
}
