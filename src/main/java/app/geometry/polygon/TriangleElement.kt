/*
 * Builds the triangle element with the same slot and group layout as QuadrilateralElement,
 * including four vertex properties. Its setKey, however, judges the shape from PolygonVertex1 to
 * PolygonVertex3 only. The style, label and color properties are chained in creation order, the
 * vertices are chained one from another, and two groups collect the vertices and the area values.
 */
package app.geometry.polygon

import com.briravo.easygeom.R

import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

/**
 * 三角形元素。继承 [ElementSchema] 并重写 [setKey]，
 * 校验规则为"前三个顶点有效且互异"。
 * 属性槽与分组的组装方式与四边形元素相同（含四个顶点槽）。
 */
class TriangleElement(view: GeometryView) : ElementSchema(
    view,
    132866,
    R.string.element_triangle,
) {

    init {
        // 读取配置中的 ProfileBundle，缺失时创建默认实例（结果未使用）
        val profileBundle = App.instance.run { profile }?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        // Each create call takes the property made just before it, so reordering these lines
        // changes which property each one is built from.
        val shapeProp = GeometryUtils.createShapeProperty(slots, "ElementFlags",
                ShapeProperty(view, 21), view)

        val lblProp = GeometryUtils.createLabelProperty(slots, "ElementLabel", shapeProp, view)

        val clrProp = GeometryUtils.createColorProperty(slots, "StrokeColor", lblProp, view)

        val styleProp = GeometryUtils.createStyleProperty(slots, "StrokeStyle", clrProp, view)

        slots["StrokeWidth"] = styleProp

        val colorProp = LinePointProperty(
            view,
            "InteriorColor",
            R.string.prop_interior_label,
            0
        )

        slots["InteriorColor"] = colorProp

        // Vertices 2 to 4 are each built from the previous vertex and its key. The fourth is also
        // put into slots under its own key.
        val vertexProp1 = LinePointProperty(view, "1", 18)

        val vertexProp2 = GeometryUtils.createPointProperty(
                slots, vertexProp1.key, vertexProp1, view, "2")

        val vertexProp3 = GeometryUtils.createPointProperty(
                slots, vertexProp2.key, vertexProp2, view, "3")

        val vertexProp4 = GeometryUtils.createPointProperty(
                slots, vertexProp3.key, vertexProp3, view, "4")

        slots[vertexProp4.key] = vertexProp4

        val areaProp = ShapeProperty(
                view,
                17)

        val areaLabel =
                GeometryUtils.createAreaProperty(slots, "DoubleArea", areaProp, view)

        val perimeterGroup = GeometryUtils.createPerimeterGroup(
                slots, "DoublePerimeter", areaLabel, view)

        // The perimeter group goes in first and gets all four vertex properties. The second group
        // receives the area property and its label.
        groups.add(perimeterGroup)

        val polygonGroup = perimeterGroup.slots
        polygonGroup.add(vertexProp1)
        polygonGroup.add(vertexProp2)
        polygonGroup.add(vertexProp3)
        polygonGroup.add(vertexProp4)

        val groupSet = ValueGroup(view, 0)
        groups.add(groupSet)
        val groupSlotSet = groupSet.slots
        groupSlotSet.add(areaProp)
        groupSlotSet.add(areaLabel)
    }

    /**
     * 覆写身份写入器：先根据三顶点有效且互异的规则计算 [dirty] 再委托父类。
     * - 顶点不足、存在无效顶点或顶点重合时 dirty 为 false；
     * - 无论成形与否都会委托父类。
     */
    override fun setKey(key: String) {
        // PolygonVertex4 is not read here, so a fourth point that is invalid or repeats one of the
        // first three does not affect dirty.
        val v1 = findSlot("PolygonVertex1").value.point
        val v2 = findSlot("PolygonVertex2").value.point
        val v3 = findSlot("PolygonVertex3").value.point
        val pts = listOf(v1, v2, v3)

        // For example, three valid points where v2 equals v3 pass the validity test but fail at i
        // = 1, j = 2, which leaves dirty false.
        val newDirty = if (pts.size < 3 || !pts.all { it.isValid() }) {
            false
        } else {
            // 初始假设合法，遇到重复顶点则置 false
            var ok = true
            val n = pts.size
            var i = 0
            // i/j 双层枚举对
            while (i < n - 1 && ok) {
                var j = i + 1
                while (j < n) {
                    if (pts[i] == pts[j]) {
                        ok = false
                        break
                    }
                    j++
                }
                i++
            }
            ok
        }
        // dirty is written before super.setKey, so it already holds the new result while the
        // parent runs.
        dirty = newDirty
        super.setKey(key)
    }
}
