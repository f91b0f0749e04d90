package geometry.tool

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import geometry.lines.DoubleUtil

/**
 * 线段工具
 * @param view GeometryView 几何视图
 * @constructor
 */
class SegmentTool(
    view: GeometryView,
    lb: Int,
    guide: Int,
) : ElementSchema(
    view,
    lb,
    guide,
)
{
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
        // dirty holds only when both endpoints are valid and not the same point. Otherwise
        // SegmentHandler.updateLine and isHit do nothing.
        dirty = p1.isValid() && p2.isValid() && !DoubleUtil.isSamePoint(p1, p2)
        super.setKey(key)
    }
}
