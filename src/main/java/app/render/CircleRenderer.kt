/*
 * Paints one circle element on a GeometryView through the ElementPainter methods: fill, solid or
 * dashed stroke, a label laid along the circumference, a two-pass highlight and a corner-based hit
 * test. Each method reads the element's slots (CircleCenter, CircleRadius, colours, widths) only
 * when its schema is dirty. Otherwise it draws nothing, returns false or returns an empty Path.
 * buildPath maps the centre to client pixels with toClient and the radius with lengthToDevice.
 * Every drawing method rebuilds the path through buildPath on each call.
 */
package app.render

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import app.element.GeometryElement
import app.geometry.io.GeometryIoUtils
import app.profile.ProfileBundle
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD

class CircleRenderer(private val view: GeometryView, private val element: GeometryElement): ElementPainter {

    /**
     * Falls back to a ProfileBundle built from null when no bundle is available; it supplies the
     * label and highlight colours, the label size and highlightSpace.
     */
    private val bundle: ProfileBundle = App.instance.profile?.getBundle(ProfileBundle::class) as ProfileBundle? ?: ProfileBundle(null)
    private val fillPaint: Paint = Paint()
    private val labelPaint: Paint = Paint()
    private val strokePaint: Paint = Paint()
    private val highlightPaint: Paint = Paint()

    init {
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

    /**
     * Works in axes coordinates: the query rectangle is converted with rectToAxes, and each of its
     * four corners is tested against the circle. A rectangle wholly inside the circle has all four
     * corners in and returns false; one with exactly two corners inside returns true.
     */
    override fun hitTest(rect: RectD): Boolean {
        val schema = element.element
        if(schema.dirty) {
            val center = schema.findSlot("CircleCenter").value
            val radius = schema.findSlot("CircleRadius").value
            val dataBound = view.axesManager.axesStrategy.rectToAxes(rect)
            val centerXY = center.pointValue()
            val radiusS = radius.doubleValue()
            val nLeftTop = GeometryIoUtils.isPointInCircle(radiusS, PointD(dataBound.left, dataBound.top), centerXY)
            val nRightTop = GeometryIoUtils.isPointInCircle(radiusS, PointD(dataBound.right, dataBound.top), centerXY)
            val nRightBottom = GeometryIoUtils.isPointInCircle(radiusS, PointD(dataBound.right, dataBound.bottom), centerXY)
            val nLeftBottom = GeometryIoUtils.isPointInCircle(radiusS, PointD(dataBound.left, dataBound.bottom), centerXY)
            //圆周穿过区域时，部分角在圆内、部分角在圆外
            return !(nLeftTop and nRightTop and nRightBottom and nLeftBottom) && (nLeftTop or nRightTop or nRightBottom or nLeftBottom)
        }
        return false
    }

    override fun drawFill(canvas: Canvas) {
        val schema = element.element
        // Fills only when the element's flags contain 16, using the InteriorColor slot.
        if(schema.dirty && element.flags.hasFlag(16)) {
            val color = schema.findSlot("InteriorColor").value.intValue()
            val drawPath = buildPath()
            fillPaint.color = color
            canvas.drawPath(drawPath, fillPaint)
        }
    }

    override fun drawStroke(canvas: Canvas) {
        val schema = element.element
        if(schema.dirty) {
            val color = schema.findSlot("StrokeColor").value
            val stroke = schema.findSlot("StrokeStyle").value
            val strokeWidth = schema.findSlot("StrokeWidth").value
            val colorVal = color.intValue()
            val strokeStyle = stroke.intValue()
            val strokeWidthVal = strokeWidth.floatValue()
            val pathEffect: PathEffect
            // Dash intervals scale with the stroke width w. Style 1 gives dashes of 4w with gaps
            // of 2w (w = 2 gives 8 on, 4 off), style 2 gives 0.25w segments drawn with round caps,
            // and style 3 alternates the two; any other style gets a plain PathEffect.
            pathEffect = when(strokeStyle) {
                1 -> DashPathEffect(floatArrayOf(strokeWidthVal * 4f, strokeWidthVal * 2), 0f)
                2 -> DashPathEffect(floatArrayOf(strokeWidthVal * 0.25f, strokeWidthVal * 2), 0f)
                3 -> DashPathEffect(floatArrayOf(strokeWidthVal * 4f, strokeWidthVal * 2, strokeWidthVal * 0.25f, strokeWidthVal * 2), 0f)
                else -> PathEffect()
            }
            val drawPath = buildPath()
            strokePaint.color = colorVal
            strokePaint.strokeWidth = strokeWidthVal
            strokePaint.pathEffect = pathEffect
            canvas.drawPath(drawPath, strokePaint)
        }
    }

    /**
     * Builds a new clockwise Path on each call from the current slot values.
     */
    override fun buildPath(): Path {
        val schema = element.element
        if(schema.dirty) {
            val center = schema.findSlot("CircleCenter").value
            val radius = schema.findSlot("CircleRadius").value
            val axesManager = view.axesManager
            val centerXY = axesManager.toClient(center.pointValue())
            val radiusS = radius.doubleValue()
            // The radius is a data-space length, so it is converted to pixels separately from the
            // centre.
            val radiusSPixel = axesManager.axesStrategy.lengthToDevice(radiusS).toFloat()
            val path = Path()
            path.addCircle(centerXY.x.toFloat(), centerXY.y.toFloat(), radiusSPixel, Path.Direction.CW)
            return path
        }
        return Path()
    }

    override fun drawLabel(canvas: Canvas) {
        val schema = element.element
        // Draws only when the element's flags contain 8 and the ElementLabel slot is valid.
        if(schema.dirty && element.flags.hasFlag(8)) {
            val labelSlot = schema.findSlot("ElementLabel").value
            if(labelSlot.isValid()) {
                val perimeterSlot = schema.findSlot("DoublePerimeter").value
                val strokeSlot = schema.findSlot("StrokeWidth").value
                val stroke = strokeSlot.intValue()
                val labelStr = labelSlot.toString()
                val color = if(2 == App.instance.localNightMode) bundle.labelColorNight else bundle.labelColorDay
                val size = bundle.labelTextSize
                labelPaint.color = color
                labelPaint.textSize = size
                val axesManager = view.axesManager
                val perimeter = perimeterSlot.doubleValue()
                var perimeterSPixel = axesManager.axesStrategy.lengthToDevice(perimeter)
                var labelSPixel = labelPaint.measureText(labelStr).toDouble()
                // The start offset along the path is the perimeter minus the label width, both in
                // pixels. When the label is no wider than a quarter of the perimeter, both values
                // are scaled first: perimeter 400 with label 60 gives 350 - 30 = 320. A label of
                // 120 exceeds 100 and gives 400 - 120 = 280.
                if(!(perimeterSPixel * 0.25 < labelSPixel)) {
                    perimeterSPixel *= 0.875
                    labelSPixel *= 0.5
                }
                // The vertical offset of -10 minus the integer stroke width moves the text away
                // from the path by 10 px plus the stroke width.
                canvas.drawTextOnPath(labelStr, buildPath(), (perimeterSPixel - labelSPixel).toFloat(), -10f - stroke, labelPaint)
            }
        }
    }

    /**
     * Draws two passes over the same path: the outer colour at stroke width plus 3 *
     * highlightSpace, then the inner colour at stroke width plus highlightSpace. With width 2 and
     * space 2, the passes are 8 and 4 px; the stroke itself is not drawn here.
     */
    override fun drawHighlight(canvas: Canvas) {
        val schema = element.element
        if(schema.dirty) {
            val nightMode = App.instance.localNightMode
            val strokeWidthSlot = schema.findSlot("StrokeWidth").value
            val contrastColor = if(2 == nightMode) bundle.highlightOuterColorNight else bundle.highlightOuterColorDay
            val highlightWidth: Float = strokeWidthSlot.floatValue() + 3 * bundle.highlightSpace
            val drawPath = buildPath()
            highlightPaint.color = contrastColor
            highlightPaint.strokeWidth = highlightWidth
            canvas.drawPath(drawPath, highlightPaint)
            val normalContrastColor = if(2 == nightMode) bundle.highlightInnerColorNight else bundle.highlightInnerColorDay
            val normalHighlightWidth: Float = strokeWidthSlot.floatValue() + bundle.highlightSpace
            highlightPaint.color = normalContrastColor
            highlightPaint.strokeWidth = normalHighlightWidth
            canvas.drawPath(drawPath, highlightPaint)
        }
    }
}
