/*
 * Draws a polygon element on the geometry view and answers tap tests against its edges. The vertex
 * list is rebuilt from the element's vertex slots on each call. buildPath turns it into one closed
 * screen path, which drawFill, drawStroke, drawLabel and drawHighlight all draw. hitTest converts
 * the same vertices to screen coordinates and checks each edge, including the closing one, against
 * the tap rectangle. Every method works only while the element's dirty flag is set.
 */
package app.render

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import androidx.appcompat.app.AppCompatDelegate
import app.element.GeometryElement
import app.util2.GeometryMath
import app.profile.ProfileBundle
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import geometry.lines.DoubleUtil
import geometry.lines.LineIntersections

/**
 * 多边形在视图中的影像.
 * Image of a polygon to be displayed in the view.
 * @constructor
 * @param view the view displaying this element
 * @param polygon element associated to this element image
 */
class PolygonDrawer(
    private val view: GeometryView,
    private val polygon: GeometryElement
) : ElementPainter {

    //region Properties / 属性﹣─

    private val style = App.instance.profile?.getBundle(ProfileBundle::class)
        ?: ProfileBundle(null)     // 全局设置.
    /**
     * This is the only drawer paint with FILL style; it paints the closed interior.
     */
    private val fillPaint = Paint()         // 填充的画笔.
    private val labelPaint = Paint()        // 标注的画笔.
    private val strokePaint = Paint()       // 绘制边框的画笔.
    private val highlightPaint = Paint()    // 高亮的画笔.

    //endregion

    //region Implementation of ElementPainter interface / 实现ElementPainter中的接口﹣─

    /**
     * 测试矩形区域是否与多边形的边有交集（作为点击测试）.
     * @param rect the bounds to be tested / 测试的范围
     * @return whether the bounds intersect with an edge / 范围与边是否有交集
     */
    override fun hitTest(rect: RectD): Boolean {
        val schema = polygon.element
        if (schema.dirty) {
            val clientFrom = view.axesManager
            // Each vertex slot may add points to the list through addVertices. The order of the
            // slots sets the order of the edges.
            val vertexSlots = schema.getPolygonVertexSlots()
            val vertices = ArrayList<PointD>()
            for (slot in vertexSlots) {
                GeometryUtils.addVertices(slot, vertices)
            }
            // Vertices are mapped to client coordinates because the hit rectangle is compared in
            // screen space here, not in axes space.
            val clientVertices = vertices.map { clientFrom.toClient(it) }
            // 所有边与边界是否有交点
            for (i in 0 until vertices.size) {
                val from = clientVertices[i]
                // The modulo wraps the last vertex back to the first, so the closing edge is
                // tested too. With three vertices, i = 2 pairs vertex 2 with vertex 0. An empty
                // list skips the loop and returns false.
                val to = clientVertices[(i + 1) % vertices.size]
                val a: Double
                val b: Double
                val k: Double
                // k is the edge's slope, a is where its line crosses y = 0, and b is where it
                // crosses x = 0. For an edge from (2, 4) to (6, 6): k = 0.5, b = 4 − 1 = 3, and a
                // = 2 − 8 = −6. Vertical and horizontal edges take the first two branches, which
                // avoids dividing by zero.
                when {
                    DoubleUtil.isEqual(from.x, to.x) -> {
                        a = from.x
                        b = -Double.MAX_VALUE
                        k = Double.POSITIVE_INFINITY
                    }
                    DoubleUtil.isEqual(from.y, to.y) -> {
                        a = -Double.MAX_VALUE
                        b = from.y
                        k = 0.0
                    }
                    else -> {
                        k = (to.y - from.y) / (to.x - from.x)
                        b = from.y - k * from.x
                        a = from.x - from.y / k
                    }
                }
                val inter = LineD(k, a, b)
                // These crossings lie on the infinite line through the edge. Only those that also
                // fall between the edge's two vertices count as hits.
                val hits = LineIntersections.intersectRectLine(rect, inter)   // 是否有交点
                if (hits.any { GeometryMath.isPointOnSegment(it, from, to) }) return true
            }
        }
        return false
    }

    /**
     * 画出填充的部分.
     */
    override fun drawFill(canvas: Canvas) {
        val schema = polygon.element
        // The interior is filled only when flag 16 is set on the element. The fill uses the same
        // closed path as the stroke.
        if (schema.dirty && polygon.flags.hasFlag(16)) {
            val color = schema.findSlot("InteriorColor").value.toInteger()
            val path = buildPath()
            fillPaint.color = color
            canvas.drawPath(path, fillPaint)
        }
    }

    /**
     * 画出边框.
     */
    override fun drawStroke(canvas: Canvas) {
        val schema = polygon.element
        if (schema.dirty) {
            val colorValue = schema.findSlot("StrokeColor").value
            val styleValue = schema.findSlot("StrokeStyle").value
            val widthValue = schema.findSlot("StrokeWidth").value
            val color = colorValue.toInteger()
            val style = styleValue.toInteger()
            val width = widthValue.toFloat()
            // Dash lengths scale with the stroke width. For width 2, style 1 gives 8 on and 4 off.
            // Style 0 and any unknown value fall back to a solid line.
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
        val schema = polygon.element
        // Callers get an empty path when the element is not dirty, so drawing it leaves the canvas
        // unchanged.
        if (!schema.dirty) return Path()
        val clientFrom = view.axesManager
        val path = Path()
        val vertexSlots = schema.getPolygonVertexSlots()
        val vertices = ArrayList<PointD>()
        for (slot in vertexSlots) {
            GeometryUtils.addVertices(slot, vertices)
        }
        for (vertex in vertices) {
            val screen = clientFrom.toClient(vertex)
            val x = screen.x.toFloat()
            val y = screen.y.toFloat()
            // The first vertex starts the path; each later vertex adds a straight edge to it.
            if (path.isEmpty) {
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
        }
        // Closing the path adds the edge from the last vertex back to the first, which is needed
        // for both the fill and the full outline.
        path.close()
        return path
    }

    /**
     * 画出标注.
     */
    override fun drawLabel(canvas: Canvas) {
        val schema = polygon.element
        // A label is drawn only when flag 8 is set on the element as well as dirty.
        if (schema.dirty && polygon.flags.hasFlag(8)) {
            val widthValue = schema.findSlot("StrokeWidth").value
            val labelValue = schema.findSlot("ElementLabel").value
            val vert1Value = schema.findSlot("PolygonVertex1").value
            val vert2Value = schema.findSlot("PolygonVertex2").value
            // Here the width is read as an integer, so the text offset below is a whole number of
            // pixels.
            val width = widthValue.toInteger()
            val text = labelValue.toString()
            val nightMode = App.instance.localNightMode
            val color = if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) style.labelColorNight else style.labelColor
            val size = style.labelTextSize
            labelPaint.color = color
            labelPaint.textSize = size
            val metric = labelPaint.measureText(text)
            val vert1 = vert1Value.toPoint()
            val vert2 = vert2Value.toPoint()
            // The distance between PolygonVertex1 and PolygonVertex2 is converted to device pixels
            // and then halved. For a device length of 200 and text 40 wide, clientLength is 100
            // and the offset is 30.
            val length = GeometryUtils.lengthBetween(vert1, vert2.y, vert2.x - vert1.x)
            val clientFrom = view.axesManager
            val clientLength = (clientFrom.axesStrategy.lengthToDevice(length) * 0.5).toFloat()
            val hOffset = (clientLength - metric) * 0.5f
            // The text follows the closed polygon path from its starting point. The negative
            // vertical offset keeps it off the stroke.
            canvas.drawTextOnPath(text, buildPath(), hOffset, -width - 10f, labelPaint)
        }
    }

    /**
     * 绘制已选择的状态.
     */
    override fun drawHighlight(canvas: Canvas) {
        val schema = polygon.element
        if (schema.dirty) {
            val nightMode = App.instance.localNightMode
            val widthValue = schema.findSlot("StrokeWidth").value
            val color = if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) style.haloColorNight else style.haloColor
            // The wide halo is drawn first and the narrower highlight over it. For width 2 and
            // highlightWidth 3, the passes are 11 and 5 wide.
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
        // Property initialisers run before this block, so the four paints exist. Only the two
        // STROKE paints get round joins and caps.
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL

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
