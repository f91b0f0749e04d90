/*
 * Defines the schema for a circle given by a centre point and a scalar radius. It registers the
 * display slots, the two inputs and the derived area and perimeter, then two groups of them.
 * setKey marks the element dirty only when the centre is valid and the radius is positive.
 * CircleByCenterRadiusTool reads that flag before computing derived values or hit testing.
 */
package app.geometry.circle

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.GeometryUtils
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle

/**
 * 使用中心点和半径画圆
 *
 * 原始要素
 * CircleCenter        圆心 Point
 * CircleRadius        半径 Scalar
 *
 * 推导要素
 * DoubleArea          面积 Scalar
 * DoublePerimeter     周长 Scalar
 *
 * 推导规则
 * - area = PI * radius * radius
 * - perimeter = 2 * PI * radius
 */
class CircleByCenterRadiusDef(view: GeometryView) :
    ElementSchema(view, 132098, 2131952183) {
    init {
        // 加载配置总束
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        // 装备基本功能
        val fFlags = ShapeProperty(view, 21)
        // The put helpers are chained: each gets the previous line's result, and the last result
        // is stored as StrokeWidth, so the order matters.
        val fLabel = GeometryUtils.putElementFlags(slots, "ElementFlags", fFlags, view)
        val fStrokeColor = GeometryUtils.putElementLabel(slots, "ElementLabel", fLabel, view)
        val fStrokeStyle = GeometryUtils.putStrokeColor(slots, "StrokeColor", fStrokeColor, view)
        val fStrokeWidth = GeometryUtils.putStrokeStyle(slots, "StrokeStyle", fStrokeStyle, view)
        slots["StrokeWidth"] = fStrokeWidth
        slots["InteriorColor"] = LinePointProperty(
            view,
            "InteriorColor",
            2131952433,
            0
        )

        // 声明所有输入域
        // 圆心
        val fCenter = ShapeProperty(view, 6)
        // The keys CircleCenter and CircleRadius are read back by setKey and by the tool through
        // findSlot.
        slots["CircleCenter"] = fCenter

        // 半径
        val fRadius = ShapeProperty(view, 11)
        slots["CircleRadius"] = fRadius

        // 声明并计算推导要素
        // 面积(Double)
        val fArea = ShapeProperty(view, 17)
        // The property returned by putDoubleArea joins vg as fPerimeter and is also handed to
        // putDoublePerimeter, which yields the group g.
        val fPerimeter = GeometryUtils.putDoubleArea(slots, "DoubleArea", fArea, view)

        // 周长(Double)
        val g = GeometryUtils.putDoublePerimeter(slots, "DoublePerimeter", fPerimeter, view)

        // 声明推导规则
        // 圆心，半径
        groups.add(g)
        // g holds only the two inputs, while vg also includes the derived values.
        g.slots.add(fCenter)
        g.slots.add(fRadius)

        // 圆心，半径，面积，周长
        val vg = ValueGroup(view, 0)
        groups.add(vg)
        vg.slots.add(fCenter)
        vg.slots.add(fRadius)
        vg.slots.add(fArea)
        vg.slots.add(fPerimeter)
    }

    override fun setKey(key: String) {
        val fCenter = findSlot("CircleCenter").value
        val radius = findSlot("CircleRadius").value.doubleValue()

        // 验证
        dirty = if (fCenter.isValid()) {
            // Only a strictly positive radius is accepted. For example, radius 0 or −1 leaves
            // dirty false, while 2.5 sets it true.
            0.0 < radius
        } else {
            false
        }

        super.setKey(key)
    }
}
