/*
 * Draws a segment element between its Point1 and Point2 slots on the geometry view and answers tap
 * tests against it. buildPath maps both endpoints to screen coordinates, orders them left to right
 * and records the on-screen length in segmentLength. drawStroke, drawLabel and drawHighlight draw
 * that path. hitTest works in screen space: it intersects the segment's line with the tap
 * rectangle and keeps only crossings that lie on the segment. Every method works only while the
 * element's dirty flag is set.
 */
package app.render

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import androidx.appcompat.app.AppCompatDelegate
import app.geometry.function.FunctionElement
import geometry.tool.SegmentProperties
import app.util2.GeometryMath
import app.profile.ProfileBundle
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.RectD
import geometry.lines.DoubleUtil
import geometry.lines.LineIntersections

/**
 * 线段在视图中的影像.
 * Image of a segment to be displayed in the view.
 * @constructor
 * @param view the view displaying this element
 * @param segment element associated to this element image
 */
class SegmentDrawer(
    private val view: GeometryView,
    private val segment: FunctionElement
) : ElementPainter {

    //region Properties / 属性﹣─

    private val style = App.instance.profile?.getBundle(ProfileBundle::class)
        ?: ProfileBundle(null)     // 全局设置.
    private val labelPaint = Paint()        // 标注的画笔.
    private val strokePaint = Paint()       // 绘制边框的画笔.
    private val highlightPaint = Paint()    // 高亮的画笔.

    /**
     * Screen length of the last path built by buildPath, starting at 0; drawLabel reads it to
     * centre the text.
     */
    private var segmentLength = 0f

    //endregion

    //region Implementation of ElementPainter interface / 实现ElementPainter中的接口﹣─

    /**
     * 测试矩形区域是否与线段有交集（作为点击测试）.
     * @param rect the bounds to be tested / 测试的范围
     * @return whether the bounds intersect with the segment / 范围与线段是否有交集
     */
    override fun hitTest(rect: RectD): Boolean {
        // The cast throws ClassCastException when the element is not a SegmentProperties, and the
        // same holds in every other method.
        val schema = segment.element as SegmentProperties
        if (schema.dirty) {
            val p1Value = schema.findSlot("Point1").value
            val p2Value = schema.findSlot("Point2").value
            val clientFrom = view.axesManager
            // Both endpoints are converted to client coordinates because the hit rectangle is
            // already in screen space.
            val p1 = clientFrom.toClient(p1Value.toPoint())
            val p2 = clientFrom.toClient(p2Value.toPoint())
            val a: Double
            val b: Double
            val k: Double
            // k is the slope, a is where the line crosses y = 0, and b is where it crosses x = 0.
            // For p1 (0, 2) and p2 (4, 4): k = 0.5, b = 2, a = −4. Vertical and horizontal
            // segments take the first two branches, which avoids dividing by zero.
            when {
                DoubleUtil.isEqual(p1.x, p2.x) -> {
                    a = p1.x
                    b = -Double.MAX_VALUE
                    k = Double.POSITIVE_INFINITY
                }
                DoubleUtil.isEqual(p1.y, p2.y) -> {
                    a = -Double.MAX_VALUE
                    b = p1.y
                    k = 0.0
                }
                else -> {
                    k = (p2.y - p1.y) / (p2.x - p1.x)
                    b = p1.y - k * p1.x
                    a = p1.x - p1.y / k
                }
            }
            val inter = LineD(k, a, b)
            val hits = LineIntersections.intersectRectLine(rect, inter)   // 是否有交点
            // A crossing of the rectangle with the infinite line counts only if it lies between p1
            // and p2.
            if (hits.any { GeometryMath.isPointOnSegment(it, p1, p2) }) return true
        }
        return false
    }

    /**
     * 画出填充的部分.
     */
    override fun drawFill(canvas: Canvas) {
        // 线段没有填充绘制
    }

    /**
     * 画出边框.
     */
    override fun drawStroke(canvas: Canvas) {
        val schema = segment.element as SegmentProperties
        if (schema.dirty) {
            val colorValue = schema.findSlot("StrokeColor").value
            val styleValue = schema.findSlot("StrokeStyle").value
            val widthValue = schema.findSlot("StrokeWidth").value
            val color = colorValue.toInteger()
            val style = styleValue.toInteger()
            val width = widthValue.toFloat()
            // Dash lengths scale with the stroke width. For width 2, style 3 repeats 8 on, 4 off,
            // 0.5 on, 4 off. Style 0 and any unknown value draw a solid line.
            val effect = when (style) {
                1 -> DashPathEffect(floatArrayOf(width * 4, width * 2), 0f)      // 虚线
                2 -> DashPathEffect(floatArrayOf(width * 0.25f, width * 2), 0f)   // 点线（间距小）
                3 -> DashPathEffect(floatArrayOf(width * 4, width * 2, width * 0.25f, width * 2), 0f)   // 点划线
                else -> PathEffect()   // 实线
            }
            val path = buildPath()
            strokePaint.color = color
            strokePaint.strokeWidth = width
            strokePaint.pathEffect = effect
            canvas.drawPath(path, strokePaint)
        }
    }

    /**
     * 生成绘制用的路径.
     */
    override fun buildPath(): Path {
        val schema = segment.element as SegmentProperties
        // Callers get an empty path when the element is not dirty.
        if (!schema.dirty) return Path()
        val clientFrom = view.axesManager
        val p1Value = schema.findSlot("Point1").value
        val p2Value = schema.findSlot("Point2").value
        val begin = clientFrom.toClient(p1Value.toPoint())
        val end = clientFrom.toClient(p2Value.toPoint())
        // The length is measured between the converted points, so it is in screen pixels, the unit
        // measureText returns.
        segmentLength = GeometryUtils.lengthBetween(begin, end.y, end.x - begin.x).toFloat()
        val x1 = begin.x.toFloat()
        val y1 = begin.y.toFloat()
        val x2 = end.x.toFloat()
        val y2 = end.y.toFloat()
        val path = Path()
        // Points are ordered toward larger x so drawTextOnPath reads left to right. Equal x values
        // take the else branch.
        if (x1 < x2) {
            path.moveTo(x1, y1)
            path.lineTo(x2, y2)
        } else {
            path.moveTo(x2, y2)
            path.lineTo(x1, y1)
        }
        return path
    }

    /**
     * 画出标注.
     */
    override fun drawLabel(canvas: Canvas) {
        val schema = segment.element as SegmentProperties
        if (schema.dirty && segment.flags.hasFlag(8)) {
            val widthValue = schema.findSlot("StrokeWidth").value
            val labelValue = schema.findSlot("ElementLabel").value
            val width = widthValue.toFloat()
            val text = labelValue.toString()
            val nightMode = App.instance.localNightMode
            val color = if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) style.labelColorNight else style.labelColor
            val size = style.labelTextSize
            labelPaint.color = color
            labelPaint.textSize = size
            val metric = labelPaint.measureText(text).toDouble()
            // segmentLength is read before buildPath runs in the next line, so it comes from the
            // latest earlier buildPath call, such as the one in drawStroke. For length 200 and
            // text 60 wide, the offset is 70.
            val hOffset = ((segmentLength - metric) * 0.5f).toFloat()
            canvas.drawTextOnPath(text, buildPath(), hOffset, -width - 10f, labelPaint)
        }
    }

    /**
     * 绘制已选择的状态.
     */
    override fun drawHighlight(canvas: Canvas) {
        val schema = segment.element as SegmentProperties
        if (schema.dirty) {
            val nightMode = App.instance.localNightMode
            val widthValue = schema.findSlot("StrokeWidth").value
            val color = if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) style.haloColorNight else style.haloColor
            // The halo is drawn first and wider. For width 2 and highlightWidth 3, the halo is 11
            // wide and the highlight drawn over it is 5.
            val width = widthValue.toFloat() + style.highlightWidth * 3
            val path = buildPath()
            highlightPaint.color = color
            highlightPaint.strokeWidth = width
            canvas.drawPath(path, highlightPaint)

            val color2 = if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) style.highlightColorNight else style.highlightColor
            val width2 = widthValue.toFloat() + style.highlightWidth
            highlightPaint.color = color2
            highlightPaint.strokeWidth = width2
            canvas.drawPath(path, highlightPaint)
        }
    }

    //endregion

    //region Initialization / 初始化﹣─

    /**
     * 初始化.
     */
    init {
        // The paints are created before this block runs. Round caps give the segment's endpoints
        // rounded ends.
        labelPaint.isAntiAlias = true
        labelPaint.style = Paint.Style.FILL

        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.strokeCap = Paint.Cap.ROUND

        highlightPaint.isAntiAlias = true
        highlightPaint.style = Paint.Style.STROKE
        highlightPaint.strokeJoin = Paint.Join.ROUND
        highlightPaint.strokeCap = Paint.Cap.ROUND
    }

    //endregion

}
