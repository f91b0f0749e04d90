/*
 * Draws a line element on the geometry view and answers tap tests against it. The line is stored
 * as a slope, two intercepts, a start point and an inclination angle. buildPath does the main
 * work: it clips the line to the visible axes bounds, keeps only the crossings that match the
 * inclination as seen from the start point, and maps them to screen coordinates. drawStroke,
 * drawLabel and drawHighlight all draw that path. buildPath also stores the on-screen length in
 * segmentLength, which drawLabel uses to centre its text. Every method works only while the
 * element's dirty flag is set; otherwise it draws nothing, returns false or returns an empty Path.
 */
package app.render

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import androidx.appcompat.app.AppCompatDelegate
import app.geometry.builder.BisectorTool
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
 * 直线在视图中的影像.
 * Image of a line to be displayed in the view.
 * @constructor
 * @param view the view displaying this element
 * @param line element associated to this element image
 */
class LineDrawer(
    private val view: GeometryView,
    private val line: BisectorTool
) : ElementPainter {

    //region Properties / 属性﹣─

    private val style = App.instance.profile?.getBundle(ProfileBundle::class)
        ?: ProfileBundle(null)     // 全局设置.
    private val labelPaint = Paint()        // 标注的画笔.
    private val strokePaint = Paint()       // 绘制边框的画笔.
    private val highlightPaint = Paint()    // 高亮的画笔.

    /**
     * Screen length of the last path built by buildPath. It starts at 0, and buildPath leaves it
     * unchanged when it finds no drawable part.
     */
    private var segmentLength = 0f

    //endregion

    //region Implementation of ElementPainter interface / 实现ElementPainter中的接口﹣─

    /**
     * 测试矩形区域是否与直线有交集（作为点击测试）.
     * @param rect the bounds to be tested / 测试的范围
     * @return whether the bounds intersect with the line / 范围与直线是否有交集
     */
    override fun hitTest(rect: RectD): Boolean {
        val schema = line.element
        if (schema.dirty) {
            // The slot values are in axes units, so the hit rectangle is converted into axes space
            // before it is intersected with the line.
            val axesRect = view.axesManager.axesStrategy.rectToAxes(rect)
            val p0Value = schema.findSlot("PointStart").value
            val incAngleValue = schema.findSlot("AngleInclination").value
            val slopeValue = schema.findSlot("LineSlopeK").value
            val interceptAValue = schema.findSlot("LineInterceptionA").value
            val interceptBValue = schema.findSlot("LineInterceptionB").value
            val p0 = p0Value.toPoint()
            val incAngle = incAngleValue.toDouble()
            val slope = slopeValue.toDouble()
            val interceptA = interceptAValue.toDouble()
            val interceptB = interceptBValue.toDouble()
            val inter = LineD(slope, interceptA, interceptB)
            // The rectangle can cut the infinite line at up to two points. A point counts as a hit
            // only if its slope angle from p0 equals the stored inclination.
            val points = LineIntersections.intersectRectLine(axesRect, inter)
            for (point in points) {
                val slopeAngle = GeometryUtils.slopeAngle(p0, point.x, point.y - p0.y)
                if (DoubleUtil.isEqual(incAngle, slopeAngle)) return true
            }
        }
        // Also reached when the element is not dirty or no crossing matches the inclination.
        return false
    }

    /**
     * 画出填充的部分.
     */
    override fun drawFill(canvas: Canvas) {
        // 直线没有填充绘制
    }

    /**
     * 画出边框.
     */
    override fun drawStroke(canvas: Canvas) {
        val schema = line.element
        if (schema.dirty) {
            val colorValue = schema.findSlot("StrokeColor").value
            val styleValue = schema.findSlot("StrokeStyle").value
            val widthValue = schema.findSlot("StrokeWidth").value
            val color = colorValue.toInteger()
            val style = styleValue.toInteger()
            val width = widthValue.toFloat()
            // Dash lengths scale with the stroke width. For width 2, style 1 gives 8 on and 4 off,
            // style 2 gives 0.5 on and 4 off, and style 3 repeats 8, 4, 0.5, 4. Style 0 and any
            // unknown value fall back to a plain PathEffect, which draws a solid line.
            val effect = when (style) {
                1 -> DashPathEffect(floatArrayOf(width * 4, width * 2), 0f)      // 虚线
                2 -> DashPathEffect(floatArrayOf(width * 0.25f, width * 2), 0f)   // 点线（间距小）
                3 -> DashPathEffect(floatArrayOf(width * 4, width * 2, width * 0.25f, width * 2), 0f)   // 点划线
                else -> PathEffect()   // 实线
            }
            val path = buildPath()
            strokePaint.color = color
            strokePaint.strokeWidth = width
            // The effect is set on every call, so a dashed style from an earlier draw never
            // carries over to a solid one.
            strokePaint.pathEffect = effect
            canvas.drawPath(path, strokePaint)
        }
    }

    /**
     * 生成绘制用的路径.
     */
    override fun buildPath(): Path {
        val schema = line.element
        if (!schema.dirty) return Path()
        val clientFrom = view.axesManager
        val slopeValue = schema.findSlot("LineSlopeK").value
        val interceptAValue = schema.findSlot("LineInterceptionA").value
        val interceptBValue = schema.findSlot("LineInterceptionB").value
        val p0Value = schema.findSlot("PointStart").value
        val incAngleValue = schema.findSlot("AngleInclination").value
        val slope = slopeValue.toDouble()
        val interceptA = interceptAValue.toDouble()
        val interceptB = interceptBValue.toDouble()
        val p0 = p0Value.toPoint()
        val incAngle = incAngleValue.toDouble()
        // The path is clipped to the current visible axes bounds, so it has to be rebuilt whenever
        // the view pans or zooms.
        val axesRect = clientFrom.axesStrategy.getBounds()
        val line = LineD(slope, interceptA, interceptB)
        // The filter keeps only crossings whose slope angle from p0 equals the inclination.
        // Crossings on the wrong side of the start point are dropped.
        val hits = LineIntersections.intersectRectLine(axesRect, line).filter {
            val slopeAngle = GeometryUtils.slopeAngle(p0, it.x, it.y - p0.y)
            DoubleUtil.isEqual(incAngle, slopeAngle)
        }
        val path = Path()
        // Two kept crossings mean the line spans the whole visible area, so the path runs from one
        // edge to the other.
        if (hits.size == 2) {
            val beginP = hits[0]
            val endP = hits[1]
            val begin = clientFrom.toClient(beginP)
            val end = clientFrom.toClient(endP)
            segmentLength = GeometryUtils.lengthBetween(begin, end.y, end.x - begin.x).toFloat()
            val x1 = begin.x.toFloat()
            val y1 = begin.y.toFloat()
            val x2 = end.x.toFloat()
            val y2 = end.y.toFloat()
            // Points are ordered so the path always runs toward larger x. drawTextOnPath therefore
            // lays the label left to right instead of upside down. When x1 equals x2, the else
            // branch is taken.
            if (x1 < x2) {
                path.moveTo(x1, y1)
                path.lineTo(x2, y2)
            } else {
                path.moveTo(x2, y2)
                path.lineTo(x1, y1)
            }
        } else if (hits.size == 1) {
            // With one kept crossing, the path is drawn from p0 to that crossing, but only when p0
            // lies strictly inside the bounds. A p0 exactly on an edge gives an empty path.
            if (axesRect.left < p0.x && p0.x < axesRect.right && axesRect.top < p0.y && p0.y < axesRect.bottom) {
                // p0点__含__在屏幕内
                val begin = clientFrom.toClient(p0)
                val end = clientFrom.toClient(hits[0])
                segmentLength = GeometryMath.distance(begin, end).toFloat()
                val x1 = begin.x.toFloat()
                val y1 = begin.y.toFloat()
                val x2 = end.x.toFloat()
                val y2 = end.y.toFloat()
                if (x1 < x2) {
                    path.moveTo(x1, y1)
                    path.lineTo(x2, y2)
                } else {
                    path.moveTo(x2, y2)
                    path.lineTo(x1, y1)
                }
            }
        }
        // The path is empty when there are no kept crossings, more than two, or one crossing with
        // p0 outside the bounds.
        return path
    }

    /**
     * 画出标注.
     */
    override fun drawLabel(canvas: Canvas) {
        val schema = line.element
        // A label is drawn only when flag 8 is set on the element as well as dirty.
        if (schema.dirty && line.flags.hasFlag(8)) {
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
            // segmentLength is read here before buildPath refreshes it, so it holds the value from
            // the latest earlier buildPath call, such as the one in drawStroke. For a length of
            // 200 and text 60 wide, the offset is 70 and the label is centred.
            val hOffset = ((segmentLength - metric) * 0.5f).toFloat()
            // A negative vertical offset lifts the text off the path, clear of the stroke. For
            // width 3 the text sits 13 pixels away.
            canvas.drawTextOnPath(text, buildPath(), hOffset, -width - 10f, labelPaint)
        }
    }

    /**
     * 绘制已选择的状态.
     */
    override fun drawHighlight(canvas: Canvas) {
        val schema = line.element
        if (schema.dirty) {
            val widthValue = schema.findSlot("StrokeWidth").value
            val nightMode = App.instance.localNightMode
            val color = if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) style.haloColorNight else style.haloColor
            // The halo pass is drawn first and wider. For stroke width 2 and highlightWidth 3,
            // this pass is 11 wide and the second pass is 5 wide, so a band of halo colour shows
            // on each side.
            val width = widthValue.toFloat() + style.highlightWidth * 3
            val path = buildPath()
            highlightPaint.color = color
            highlightPaint.strokeWidth = width
            canvas.drawPath(path, highlightPaint)

            // The narrower highlight is drawn over the halo. Drawing them in the other order would
            // hide the inner colour.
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
        // Kotlin runs property initialisers before this block because they appear earlier in the
        // class, so all three paints already exist here. Round caps and joins give the line's ends
        // rounded tips.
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
