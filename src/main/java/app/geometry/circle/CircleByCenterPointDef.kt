/*
 * Defines the schema for a circle given by its centre and one point on it. The constructor
 * registers the display slots, the two input slots and the derived radius, area and perimeter
 * slots, then collects them into two groups. setKey decides from the two points whether the
 * element is dirty before passing the key to ElementSchema.setKey. CircleByCenterPointTool reads
 * that flag before computing derived values or answering hit tests.
 */
package app.geometry.circle

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.GeometryUtils
import app.geometry.group.ValueGroup
import geometry.lines.DoubleUtil
import app.profile.ProfileBundle

/**
 * 使用中心点和圆上一个点画圆
 *
 * 原始要素
 * CircleCenter        圆心 Point
 * CirclePoint         圆上一个点位 Point
 *
 * 推导要素
 * CircleRadius        半径 Scalar
 * DoubleArea          面积 Scalar
 * DoublePerimeter     周长 Scalar
 *
 * 推导规则
 * - radius = distance(center, pt)
 * - area = PI * radius * radius
 * - perimeter = 2 * PI * radius
 */
class CircleByCenterPointDef(view: GeometryView) :
    ElementSchema(view, 132097, 2131952182) {
    init {
        // 加载配置总束
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        // 装备基本功能
        val fFlags = ShapeProperty(view, 21)
        // Each put helper receives the result of the line before it and returns the property used
        // by the next one, so these lines must keep this order; the final result is stored under
        // StrokeWidth.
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
        // These key strings are the ones setKey and the tool look up through findSlot, so renaming
        // a key breaks those lookups.
        slots["CircleCenter"] = fCenter

        // 圆上一点
        val fPoint = ShapeProperty(view, 10)
        slots["CirclePoint"] = fPoint

        // 声明并计算推导要素
        // 半径
        val fRadius = ShapeProperty(view, 11)
        slots["CircleRadius"] = fRadius

        // 面积(Double)
        val fArea = ShapeProperty(view, 17)
        // putDoubleArea receives fArea and returns the property kept as fPerimeter. That property
        // is passed to putDoublePerimeter, which yields the group g.
        val fPerimeter = GeometryUtils.putDoubleArea(slots, "DoubleArea", fArea, view)

        // 周长(Double)
        val g = GeometryUtils.putDoublePerimeter(slots, "DoublePerimeter", fPerimeter, view)

        // 声明推导规则
        // 圆心，圆上一点
        groups.add(g)
        g.slots.add(fCenter)
        g.slots.add(fPoint)

        // 圆心，半径，面积，周长
        val vg = ValueGroup(view, 0)
        // vg holds the centre, radius, area and the property returned by putDoubleArea; the point
        // on the circle is only in g.
        groups.add(vg)
        vg.slots.add(fCenter)
        vg.slots.add(fRadius)
        vg.slots.add(fArea)
        vg.slots.add(fPerimeter)
    }

    override fun setKey(key: String) {
        val ptCenter = findSlot("CircleCenter").value.pointValue()
        val ptPoint = findSlot("CirclePoint").value.pointValue()

        // dirty is true only when both points are valid and not the same point. For example,
        // centre (0,0) with point (0,0) gives false, so the tool skips refresh and hit tests for a
        // zero-size circle.
        dirty = if (ptCenter.isValid() && ptPoint.isValid()) {
            !DoubleUtil.samePoint(ptCenter, ptPoint)
        } else {
            false
        }

        // dirty is assigned before the base setKey runs, so any use of it there sees the result of
        // this check.
        super.setKey(key)
    }
}
