/*
 * Sets up a general triangle element from three independent vertices and decides in setKey whether
 * they form a usable triangle. The constructor adds label, flag and style slots, an interior
 * colour slot, three chained vertex slots and the area and perimeter values. It then groups the
 * vertices under the perimeter group and the area under a second group. setKey sets dirty true
 * only for three valid, pairwise unequal points and always finishes through ElementSchema.setKey.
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

class TriangleSketch(geometryView: GeometryView) : ElementSchema(geometryView, 132609, 2131952216) {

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
        // Each point slot is made from its predecessor's key and slot. Vertex 3 is then added to
        // slots explicitly.
        val polygonVertex2 = GeometryUtils.addPointSlot(slots, polygonVertex1.key, polygonVertex1, geometryView, "2")
        val polygonVertex3 = GeometryUtils.addPointSlot(slots, polygonVertex2.key, polygonVertex2, geometryView, "3")
        slots.put(polygonVertex3.key, polygonVertex3)
        val stringAxial = ShapeProperty(geometryView, 17)
        val doubleArea = GeometryUtils.addAreaProperty(slots, "DoubleArea", stringAxial, geometryView)
        val doublePerimeter = GeometryUtils.addGroup(slots, "DoublePerimeter", doubleArea, geometryView)
        groups.add(doublePerimeter)
        // The perimeter group lists the three vertices in the order 1, 2, 3.
        doublePerimeter.slots.add(polygonVertex1)
        doublePerimeter.slots.add(polygonVertex2)
        doublePerimeter.slots.add(polygonVertex3)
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
        when {
            // Three points are always listed, so this branch is the one taken.
            vertexes.size >= 3 -> {
                for (point in vertexes) {
                    // One invalid vertex is enough to clear dirty and return.
                    if (!point.isValid()) {
                        dirty = false
                        return super.setKey(key)
                    }
                }
                val size = vertexes.size
                // Compares every pair once, (0,1), (0,2) and (1,2), using == on PointD.
                for (i in 0 until size - 1) {
                    for (j in i + 1 until size) {
                        if (vertexes[i] == vertexes[j]) {
                            dirty = false
                            return super.setKey(key)
                        }
                    }
                }
                // Only three valid, distinct points reach this line.
                dirty = true
            }
            else -> dirty = false
        }
        super.setKey(key)
    }
}
