/*
 * Builds the user-facing four-sided polygon element. The constructor wires style, label, color,
 * interior color, four vertex properties and the area and perimeter values into slots and two
 * groups. setKey later recomputes dirty from the four vertex slots before the parent stores the
 * key. Each GeometryUtils create call receives the property made just before it, so the creation
 * order in init sets that chain and must be kept.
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
 * 用户可见的通用四边形元素。
 *
 * 继承 [ElementSchema]，组装样式属性、四顶点 slot 以及两个分组，
 * 并在 [setKey] 中校验四个顶点。
 */
class QuadrilateralElement(view: GeometryView) : ElementSchema(
    view,
    132867,
    R.string.element_quadrilateral_poly,
) {

    init {
        // 读取配置中的 ProfileBundle，缺失时创建默认实例（结果未使用）
        val profileBundle = App.instance.run { profile }?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        // ShapeProperty(view, 21) starts the chain. Its result feeds the label property, whose
        // result feeds the color property and then the style property.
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

        // Vertex 1 is created directly. Vertices 2 to 4 are each built from the previous vertex
        // and its key, and the fourth is also put into slots explicitly under its own key.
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

        // The perimeter group is added first and holds the four vertex properties. The second
        // group, added after it, holds the area property and its label.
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
     * 覆写身份写入器：先根据四顶点有效且互异的规则计算 [dirty] 再委托父类。
     * - 顶点不足、存在无效顶点或顶点重合时 dirty 为 false；
     * - 无论成形与否都会委托父类。
     */
    override fun setKey(key: String) {
        val v1 = findSlot("PolygonVertex1").value.point
        val v2 = findSlot("PolygonVertex2").value.point
        val v3 = findSlot("PolygonVertex3").value.point
        val v4 = findSlot("PolygonVertex4").value.point
        val list = listOf(v1, v2, v3, v4)

        // This is the same check as in QuadrilateralBase: dirty is true only when all four points
        // are valid and pairwise unequal. Four points give six pairs, and the outer loop stops as
        // soon as a duplicate is found.
        dirty = if (list.size < 3 || !list.all { it.isValid() }) {
            false
        } else {

            // 初始假设合法，遇到重复顶点则置 false
            var isValid = true
            val n = list.size
            var i = 0
            while (i < n - 1 && isValid) {
                var j = i + 1
                while (j < n) {
                    if (list[i] == list[j]) {
                        isValid = false
                        break
                    }
                    j++
                }

                i++
            }
            isValid
        }
        super.setKey(key)
    }
}
