/*
 * Handles interaction for a segment element: it recomputes length, slope and both intercepts from
 * the two endpoint slots, tests whether a client-area point lies near the segment, and rotates or
 * shifts both endpoints. Every method casts segmentFunction.element to SegmentProperties and
 * reaches values by slot name, so those names must match the ones that class registers. updateLine
 * and hitTest return early unless dirty is set, which setKey does only for two valid, distinct
 * endpoints. drag and translate clear enabled before moving the points and call refresh
 * afterwards.
 */
package geometry.tool

import app.element.ElementInteraction
import app.geometry.function.FunctionElement
import app.util2.GeometryMath
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import app.geometry.GeometryUtils
import kotlin.math.hypot

/**
 * 线段处理
 * @property view GeometryView
 * @property segmentFunction FunctionElement
 * @constructor
 */
class SegmentHandler(
    val view: GeometryView,
    val segmentFunction: FunctionElement,
) : ElementInteraction
{
    /**
     * 更新线段长度、斜率与截距
     * @param key String
     * @return Unit
     */
    fun updateLine(
        key: String,
    )
    {
        val segment = segmentFunction.element as SegmentProperties
        // Without a usable segment the derived slots keep their previous values.
        if (!segment.dirty) return

        // 获得线段端点
        val p1 = segment.findSlot("Point1").value.point
        val p2 = segment.findSlot("Point2").value.point
        var slope: Double
        var a: Double
        var b: Double
        var k = p1.x
        var m = p1.y
        val n = p2.x
        val q = p2.y

        when
        {
            // A(k,m) - B(n,q)，竖直线
            DoubleUtil.isEqual(k, n) ->
            {
                // A vertical line has no finite slope; a gets -Double.MAX_VALUE and b takes the
                // shared x.
                slope = Double.POSITIVE_INFINITY
                a = -Double.MAX_VALUE
                b = k
            }
            // 水平线
            DoubleUtil.isEqual(m, q) ->
            {
                // Horizontal: slope 0, a is the shared y, and b gets -Double.MAX_VALUE.
                slope = .0
                a = m
                b = -Double.MAX_VALUE
            }
            else ->
            {
                // Example: A(1,3), B(3,7) gives slope 2, a = 3 - 1*2 = 1 (y-crossing) and b = 1 -
                // 3/2 = -0.5 (x-crossing).
                slope = (q - m) / (n - k)
                a = m - k * slope
                b = k - m / slope
            }
        }

        // 求得直线：斜率、x轴截距、y轴截距
        val line = LineD(slope, b, a)

        // 求线段长度
        val length = hypot(
            p2.x - p1.x,
            p2.y - p1.y,
        )

        // 写入长度、斜率与截距
        k = line.k
        a = line.a
        b = line.b
        // Length is the Euclidean distance, e.g. (0,0) to (3,4) gives 5.
        segment.findSlot("DoubleLength").value.setValue(length)
        segment.findSlot("LineSlopeK").value.setValue(k)
        segment.findSlot("LineInterceptionA").value.setValue(a)
        segment.findSlot("LineInterceptionB").value.setValue(b)
    }

    /**
     * 判断点是否靠近线段
     * @param ptClient PointD 客户区点
     * @param distance Double 客户区距离
     * @return Boolean
     */
    override fun hitTest(
        ptClient: PointD,
        distance: Double,
    ): Boolean
    {
        val segment = segmentFunction.element as SegmentProperties
        if (!segment.dirty) return false

        // 转为坐标轴上的点与长度
        val ptAxes = view.axesManager.toAxes(ptClient)
        // Both the point and the tolerance are converted to axis units so they compare directly
        // with the axis-space endpoints.
        val length = view.axesManager.axesStrategy.lengthToAxes(distance)

        // 点到线段的距离
        val p1 = segment.findSlot("Point1").value.point
        val p2 = segment.findSlot("Point2").value.point
        val distanceToSegment = GeometryMath.distancePointToSegment(
            ptAxes,
            p1,
            p2,
        )

        // Strict comparison: a point exactly at the tolerance distance is not a hit.
        return distanceToSegment < length
    }

    /**
     * 区域命中判断
     * @param ptClient PointD 客户区点
     * @param distance Double 客户区距离
     * @return Boolean
     */
    override fun containsPoint(
        ptClient: PointD,
        distance: Double,
    ): Boolean = false

    /**
     * 绕中心点按角度变换两个端点
     * @param pOZ PointD 中心点
     * @param angle Double 角度
     * @return Unit
     */
    override fun drag(
        pOZ: PointD,
        angle: Double,
    )
    {
        val segment = segmentFunction.element as SegmentProperties
        segment.enabled = false

        // 点1
        val property = segment.findSlot("Point1").value
        GeometryUtils.rotateValue(
            property,
            pOZ,
            angle,
        )

        // 点2旋转
        val property2 = segment.findSlot("Point2").value
        val ptAxes2 = property2.point
        // Point1 goes through GeometryUtils.rotateValue on its property, Point2 through
        // rotatePoint plus setValue; both use the same centre and angle.
        property2.setValue(GeometryMath.rotatePoint(
            pOZ,
            ptAxes2,
            angle,
        ))
        segment.refresh()
    }

    /**
     * 线偏移
     * @param offsetAxes SizeD 偏移轴
     * @return Unit
     */
    override fun translate(
        offsetAxes: SizeD,
    )
    {
        val segment = segmentFunction.element as SegmentProperties
        segment.enabled = false

        // 点1
        var property = segment.findSlot("Point1").value
        var ptAxes = property.point
        // Both endpoints move by the same offset, e.g. (1,2) with offset (3,-1) becomes (4,1), so
        // the segment's length and slope do not change.
        GeometryUtils.setPoint(
            ptAxes.x + offsetAxes.width,
            ptAxes.y + offsetAxes.height,
            property,
        )

        // 点2
        property = segment.findSlot("Point2").value
        ptAxes = property.point
        GeometryUtils.setPoint(
            ptAxes.x + offsetAxes.width,
            ptAxes.y + offsetAxes.height,
            property,
        )
        segment.refresh()
    }
}
