/*
 * Draws a polyline whose vertices are stored in the Mark slot as a LinkedList of PointF offsets
 * relative to the element's PointCoordinate, which is mapped to client space. buildPath joins the
 * offsets in list order. drawStroke strokes that path with the colour, width and dash style read
 * from the element's slots. hitTest walks the same segments and reports a hit when a point where a
 * segment's line crosses the query rectangle lies on that segment. drawHighlight strokes the path
 * twice, wide then narrow. Every method is inert unless the element's dirty flag is set.
 */
package app.render

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.PointF

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import app.geometry.function.FunctionElement
import geometry.lines.DoubleUtil
import geometry.lines.LineIntersections
import app.util2.GeometryMath
import app.profile.ProfileBundle
import app.element2.ElementSchema

import java.util.LinkedList

class PolylineRenderer(
    val view: GeometryView,
    val markBox: FunctionElement
) : ElementPainter {

    //region fields

    private val style: ProfileBundle = {
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
    }()

    /**
     * Round joins and caps keep the corners between short segments smooth.
     */
    private val strokePaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * The halo paint never gets a path effect, so the highlight stays solid even under a dashed
     * stroke.
     */
    private val haloPaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    //endregion

    //region class PolylineRenderer

    override fun hitTest(rect: RectD): Boolean {

        val box: ElementSchema = markBox.element
        if (box.dirty) {
            val pointCoord = box.findSlot("PointCoordinate").value
            val mark = box.findSlot("Mark").value

            // The Mark value must be a LinkedList of PointF, or the casts throw.
            val markList: LinkedList<*> =
                mark.getValue() as LinkedList<*>
            val markSize: Int = markList.size

            val origin: PointD = view.axesManager.toClient(pointCoord.toPointD())

            val originX = origin.x
            val originY = origin.y

            // n points give n-1 segments, and fewer than two points give no loop and so no hit.
            for (i in 0 until markSize - 1) {

                val startPoint = markList[i] as PointF
                val endPoint = markList[i + 1] as PointF
                // The PointF offsets are added to the client origin, widening from float to
                // double.
                val _a = PointD(startPoint.x + originX, startPoint.y + originY)
                val _b = PointD(endPoint.x + originX, endPoint.y + originY)

                val ax = _a.x
                val ay = _a.y
                val bx = _b.x
                val by = _b.y

                // slope, x-intercept and y-intercept of the segment's line
                val a: Double
                val b: Double
                val k: Double

                // A vertical segment gets infinite slope, with a holding its x and b set to
                // -MAX_VALUE. A horizontal one gets slope 0, with b holding its y and a set to
                // -MAX_VALUE.
                if (DoubleUtil.isEqual(ax, bx)) {
                    k = Double.POSITIVE_INFINITY
                    a = ax
                    b = -Double.MAX_VALUE
                } else if (DoubleUtil.isEqual(ay, by)) {
                    k = 0.0
                    a = -Double.MAX_VALUE
                    b = ay
                } else {
                    // For example, (1,3) to (3,7) gives k = 2, a = 1 - 3/2 = -0.5 and b = 3 - 2 =
                    // 1, which is the line y = 2x + 1.
                    k = (by - ay) / (bx - ax)
                    a = ax - ay / k
                    b = ay - ax * k
                }

                val line = LineD(k, a, b)

                val intersects = LineIntersections.intersectRectLine(rect, line)

                // The return inside this inline lambda exits hitTest itself, so the first
                // on-segment crossing ends the search.
                intersects.forEach { pt ->
                    if (GeometryMath.isOnSegment(pt, _a, _b)) return true
                }
            }
        }

        return false
    }

    override fun drawFill(canvas: Canvas) {}

    override fun drawStroke(canvas: Canvas) {

        val box: ElementSchema = markBox.element
        if (box.dirty) {
            val color = box.findSlot("StrokeColor").value
            val type = box.findSlot("StrokeStyle").value
            val width = box.findSlot("StrokeWidth").value

            val _color: Int = color.toInteger()
            val _style: Int = type.toInteger()
            val _width: Float = width.toFloat()

            // The dash lengths scale with the width. For width 3, style 1 gives 12 on and 6 off,
            // style 2 gives short dots, and style 3 alternates a dash and a dot. Any other value
            // gets a plain PathEffect instance.
            val effect: PathEffect = when (_style) {
                1 -> DashPathEffect(floatArrayOf(4f * _width, 2f * _width), 0f)
                2 -> DashPathEffect(floatArrayOf(0.25f * _width, 2f * _width), 0f)
                3 -> DashPathEffect(
                    floatArrayOf(4f * _width, 2f * _width, 0.25f * _width, 2f * _width),
                    0f
                )
                else -> PathEffect()
            }

            val path = buildPath()

            strokePaint.apply {
                this.color = _color
                strokeWidth = _width
                // The effect is assigned on every call, so the previous element's dash style never
                // carries over.
                pathEffect = effect
            }

            canvas.drawPath(path, strokePaint)
        }
    }

    override fun buildPath(): Path {

        val box: ElementSchema = markBox.element
        if (box.dirty) {
            val path = Path()
            val pointCoord = box.findSlot("PointCoordinate").value
            val mark = box.findSlot("Mark").value

            val markList: LinkedList<*> =
                mark.getValue() as LinkedList<*>
            val markSize: Int = markList.size

            // Zero or one point leaves the path empty.
            if (1 < markSize) {
                val o: PointD = view.axesManager.toClient(pointCoord.toPointD())
                val first = markList[0] as PointF
                path.moveTo((o.x + first.x).toFloat(), (o.y + first.y).toFloat())
                for (i in 1 until markSize) {
                    val next = markList[i] as PointF
                    path.lineTo((o.x + next.x).toFloat(), (o.y + next.y).toFloat())
                }
            }

            return path
        }
        return Path()
    }

    override fun drawLabel(canvas: Canvas) {}

    override fun drawHighlight(canvas: Canvas) {

        val box: ElementSchema = markBox.element
        if (box.dirty) {
            val nightMode = App.instance.localNightMode
            val width = box.findSlot("StrokeWidth").value
            val style = style

            val outerColor = if (2 == nightMode) {
                style.outerColorNight
            } else {
                style.outerColorDay
            }

            // The outer width adds three outline widths to the stroke width, and the inner width
            // adds one. For example, outline 2 and stroke width 4 give 10 and 6, so 2 px of outer
            // colour shows on each side.
            val outerWidth = style.outlineWidth * 3.0f + width.toFloat()

            val path = buildPath()

            haloPaint.apply {
                color = outerColor
                strokeWidth = outerWidth
            }

            canvas.drawPath(path, haloPaint)

            val innerColor = if (2 == nightMode) {
                style.innerColorNight
            } else {
                style.innerColorDay
            }

            val innerWidth = width.toFloat() + style.outlineWidth

            haloPaint.apply {
                color = innerColor
                strokeWidth = innerWidth
            }

            // The inner halo is drawn over the outer one with the same path. drawStroke is
            // separate, so the stroke only appears on top if it is drawn after this.
            canvas.drawPath(path, haloPaint)
        }
    }

    //endregion
}
