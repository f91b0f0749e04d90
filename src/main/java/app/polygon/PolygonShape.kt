/*
 * Defines the schema for a general polygon, with slots for style, label, interior colour, side
 * count, area and perimeter, plus a variable number of numbered parameter slots. setKey decides
 * validity from the vertex points before delegating to the parent. read and write put the
 * parameter count ahead of the parent's data, so the numbered slots exist before the parent fills
 * them.
 */
package app.polygon

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import app.geometry.GeometryUtils
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter

class PolygonShape(geometryView: GeometryView) : ElementSchema(geometryView, 133121, R.string.polygon_key) {
    /**
     * The number of parameter slots made by createParameters; write saves it and read restores it.
     */
    var parameterCount = 5 // 参数个数

    init {
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null) // 避免为空

        val pt = ShapeProperty(geometryView, 21)
        // Each add helper takes the property created just before it as an argument.
        val idProp = GeometryUtils.addFlagsProperty(slots, "ElementFlags", pt, geometryView)
        val lp = GeometryUtils.addLabelProperty(slots, "ElementLabel", idProp, geometryView)
        val strokePe = GeometryUtils.addColorProperty(slots, "StrokeColor", lp, geometryView)
        val style = GeometryUtils.addStyleProperty(slots, "StrokeStyle", strokePe, geometryView)
        slots.put("StrokeWidth", style)
        val interiorColor = LinePointProperty(geometryView, "InteriorColor", R.string.interior_color, 0)
        slots.put("InteriorColor", interiorColor)
        val prop = LinePointProperty(geometryView, 17)
        slots.put("PolygonSideCount", prop)
        val shapeProp = ShapeProperty(geometryView, 17)
        // 面积
        val areaProp = GeometryUtils.addAreaProperty(slots, "DoubleArea", shapeProp, geometryView)
        // 周长
        val perimeterProp = GeometryUtils.addPerimeterProperty(slots, "DoublePerimeter", areaProp, geometryView)
        groups.add(perimeterProp)

        // Holds the side count, shape and area properties.
        val parameters = ValueGroup(geometryView, 0)
        groups.add(parameters)
        parameters.slots.add(prop)
        parameters.slots.add(shapeProp)
        parameters.slots.add(areaProp)
    }

    override fun setKey(key: String) {
        val vertices = mutableListOf<PointD>()
        getPolygonVertexSlots().forEach { GeometryUtils.addToSet(it, vertices) }
        // 顶点至少3个、全部有效且两两不重合时，多边形才有效。
        dirty = if (vertices.size < 3) false
        else if (vertices.any { !it.isValid() }) false else {
            var flag = true
            val size = vertices.size
            val pvc = size - 1
            for (i in 0 until pvc) {
                for (k in i + 1 until size) {
                    if (vertices[i] == vertices[k]) {
                        flag = false
                        break
                    }
                }
                if (!flag) break
            }
            flag
        }
        super.setKey(key)
    }

    /**
     * 设置参数个数，并为每个参数创建属性，加入"Parameters"组。
     */
    fun createParameters(count: Int) {
        parameterCount = count
        val parameterGroup = findGroup("Parameters")
        // Slot keys run from "1" to the count. A count of zero or less gives an empty range and
        // adds no slots.
        for (i in 1..parameterCount) {
            val lp = LinePointProperty(geometryView, i.toString(), 18)
            slots.put(lp.key, lp)
            parameterGroup.slots.add(lp)
        }
    }

    /**
     * 读取。
     */
    override fun read(binaryReader: BinaryReader) {
        parameterCount = binaryReader.readInteger() // 先读取，然后规定变量。
        createParameters(parameterCount) // 绝对不能少，否则property缺失。
        super.read(binaryReader)
    }
    /**
     * 写入。先写参数个数，再写父类数据。
     */
    override fun write(binaryWriter: BinaryWriter) {
        // This must stay the first value written, because read consumes an integer before anything
        // else.
        binaryWriter.writeInteger(parameterCount)
        super.write(binaryWriter)
    }
}
