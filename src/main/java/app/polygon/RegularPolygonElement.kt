/*
 * Builds a regular-polygon element: the constructor registers named property slots for style, side
 * count, centroid, first vertex, area and perimeter, and arranges them into display groups. setKey
 * derives the dirty flag from the centroid and the first vertex alone. The vertex count is written
 * before the base data and read back first, so setVertexCount can add the remaining vertex slots
 * before the base class reads its stored values.
 */
package app.polygon

import app.profile.ProfileBundle
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.element2.ElementSchema
import geometry.lines.DoubleUtil
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import app.geometry.GeometryUtils

class RegularPolygonElement(geometryView: GeometryView) :
    ElementSchema(geometryView, 133122, 2131952202) {

    val view: GeometryView = geometryView

    /**
     * Defaults to five; setVertexCount overwrites it and write() stores it.
     */
    @JvmField
    var vertexCount = 5

    init {
        val groups = groups
        val profile: ProfileSchema? = App.instance.profile
        if (profile?.getBundle(ProfileBundle::class) == null) ProfileBundle(null)
        val shapeProperty = ShapeProperty(geometryView, 21)
        // Each GeometryUtils registration call is fed the property returned by the call before it,
        // so the five style entries form a chain that starts from shapeProperty; only the last
        // result is stored directly, under StrokeWidth.
        val result = GeometryUtils.registerScrollView(slots, "ElementFlags", shapeProperty, geometryView)
        val result2 = GeometryUtils.registerPullView(slots, "ElementLabel", result, geometryView)
        val result3 = GeometryUtils.registerTimerView(slots, "StrokeColor", result2, geometryView)
        val result4 = GeometryUtils.registerDefaultView(slots, "StrokeStyle", result3, geometryView)
        slots.put("StrokeWidth", result4)
        val linePointProperty2 =
            LinePointProperty(geometryView, "InteriorColor", 2131952433, 0)
        slots.put("InteriorColor", linePointProperty2)
        val linePointProperty3 =
            LinePointProperty(geometryView, 17)
        slots.put("PolygonSideCount", linePointProperty3)
        val linePointProperty4 =
            LinePointProperty(geometryView, 16)
        slots.put("PolygonCentroid", linePointProperty4)
        // First vertex slot, created with the name "1"; it is stored under its own key and then
        // shared by result6 and the first ValueGroup, so one property object can sit in several
        // groups.
        val linePointProperty5 =
            LinePointProperty(geometryView, "1", 18)
        slots.put(linePointProperty5.key, linePointProperty5)
        val shapeProperty2 =
            ShapeProperty(geometryView, 17)
        val result5 =
            GeometryUtils.registerTapView(slots, "DoubleArea", shapeProperty2, geometryView)
        val result6 =
            GeometryUtils.registerSlideView(slots, "DoublePerimeter", result5, geometryView)
        // result6, the outcome of the area and perimeter registrations, is added as a group and
        // also holds the centroid and first vertex.
        groups.add(result6)
        result6.slots.add(linePointProperty4)
        result6.slots.add(linePointProperty5)
        val valueGroup = ValueGroup(geometryView, 2)
        groups.add(valueGroup)
        valueGroup.slots.add(linePointProperty5)
        val valueGroup2 = ValueGroup(geometryView, 0)
        groups.add(valueGroup2)
        valueGroup2.slots.add(linePointProperty3)
        valueGroup2.slots.add(shapeProperty2)
        valueGroup2.slots.add(result5)
    }

    override fun setKey(key: String) {
        val centroid = findSlot("PolygonCentroid").value.pointValue()
        val vertex1 = findSlot("PolygonVertex1").value.pointValue()
        // True only when both points are valid and differ: a centroid of (0,0) with a first vertex
        // of (0,0) gives false, so a polygon of zero size is never marked dirty; the flag is
        // recomputed on every key change before the base setKey runs.
        dirty = centroid.isValid() && vertex1.isValid() && !DoubleUtil.pointsEqual(centroid, vertex1)
        super.setKey(key)
    }

    /**
     * Adds the slots for vertices 2 to p to the "Vertexes" group, since slot "1" already exists
     * from the constructor. For p = 5 the pre-increment yields the names "2", "3", "4" and "5";
     * for p of 1 or less nothing is added.
     */
    fun setVertexCount(p: Int) {
        vertexCount = p
        val findGroup = findGroup("Vertexes")
        var i = 1
        // Adds the slots for the vertices after the first one
        while (i < p) {
            val name = (++i).toString()
            val graphicslinepropertyController = LinePointProperty(view, name, 18)
            slots.put(graphicslinepropertyController.key, graphicslinepropertyController)
            findGroup.slots.add(graphicslinepropertyController)
        }
    }

    override fun read(binaryReader: BinaryReader) {
        // Read before super.read, mirroring write(), so the extra vertex slots exist when the base
        // class loads its data.
        setVertexCount(binaryReader.readInteger())
        super.read(binaryReader)
    }

    override fun write(binaryWriter: BinaryWriter) {
        // Written ahead of the base data; read() depends on this order.
        binaryWriter.writeInteger(vertexCount)
        super.write(binaryWriter)
    }
}
