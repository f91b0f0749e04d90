/*
 * Builds the property schema of a segment element. The init block registers style slots, two
 * endpoint slots and four derived value slots (length, slope, two intercepts), then puts the
 * endpoints in one display group and the derived values in another; the same property objects sit
 * both in slots and in those groups. setKey recomputes dirty from the endpoints before handing the
 * key to the base class.
 */
package geometry.tool

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import geometry.lines.DoubleUtil
import app.geometry.GeometryUtils

/**
 * 线段属性
 * @param geometryView GeometryView 几何视图
 * @constructor
 */
class SegmentProperties(
    geometryView: GeometryView,
) : ElementSchema(
    geometryView,
    131329,
    2131952214,
)
{
    init
    {
        // 配置中没有对应设置时新建一份
        val profile = App.instance.profile
        profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        // 属性实体
        val flags = ShapeProperty(geometryView, 21)

        // 依次注册标志、标签、颜色与样式
        val label = GeometryUtils.registerScrollView(
            slots,
            "ElementFlags",
            flags,
            geometryView,
        )
        // Each register call receives the value returned by the call before it, so the order of
        // these calls decides what each slot is given.
        val color = GeometryUtils.registerPullView(
            slots,
            "ElementLabel",
            label,
            geometryView,
        )
        val style = GeometryUtils.registerTimerView(
            slots,
            "StrokeColor",
            color,
            geometryView,
        )
        val width = GeometryUtils.registerDefaultView(
            slots,
            "StrokeStyle",
            style,
            geometryView,
        )

        // Width 型宽度
        slots["StrokeWidth"] = width

        // 点1
        val point1 = LinePointProperty(geometryView, "1", 9)
        // Stored under the property's own key; SegmentHandler and setKey look the endpoints up as
        // "Point1" and "Point2".
        slots[point1.key] = point1

        // 点2
        val point2 = LinePointProperty(geometryView, "2", 9)
        slots[point2.key] = point2

        // 长度
        val length = ShapeProperty(geometryView, "DoubleLength", 2131952446)
        // These slot names must match the ones SegmentHandler.updateLine writes into.
        slots["DoubleLength"] = length

        // 斜率
        val slope = LinePointProperty(geometryView, 7)
        slots["LineSlopeK"] = slope

        // x轴截距
        val interceptA = LinePointProperty(geometryView, 5)
        slots["LineInterceptionA"] = interceptA

        // y轴截距
        val interceptB = LinePointProperty(geometryView, 6)
        slots["LineInterceptionB"] = interceptB

        // 点组
        val group = ValueGroup(geometryView, 1)
        groups.add(group)
        var properties = group.slots
        properties.add(point1)
        properties.add(point2)

        // 数值组
        val g = ValueGroup(geometryView, 0)
        groups.add(g)
        properties = g.slots
        properties.add(length)
        properties.add(slope)
        properties.add(interceptA)
        properties.add(interceptB)
    }

    /**
     * 两端点有效且不重合时线段有效
     * @param key String
     * @return Unit
     */
    override fun setKey(
        key: String,
    )
    {
        val p1 = findSlot("Point1").value.point
        val p2 = findSlot("Point2").value.point
        // Example: endpoints (1,1) and (1,1), or either endpoint invalid, give false, and
        // updateLine and hitTest then skip the segment.
        dirty = p1.isValid() && p2.isValid() && !DoubleUtil.isSamePoint(p1, p2)
        super.setKey(key)
    }
}
