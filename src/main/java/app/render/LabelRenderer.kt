/*
 * Draws a rectangular box element whose top-left corner and size come from the PointClient and
 * SizeClient slots, already in client coordinates. buildPath turns those slots into a rectangle
 * path. drawFill paints that path in the profile's inner colour and writes the value of the first
 * slot of the Exclusives group inside it. drawHighlight strokes the same path in the outer colour,
 * and hitTest tests the same rectangle. Every method does nothing, returns false or returns an
 * empty path unless the element's dirty flag is set.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import angle.AngleElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import app.profile.ProfileBundle
import app.element2.ElementSchema
import app.element2.ValueSlot
import app.geometry.GeometryUtils

/**
 * Reads all of its data from paramBox.element. The geometryView argument is not kept, so drawing
 * never passes through axis conversion.
 */
class LabelRenderer(geometryView: GeometryView, val paramBox: AngleElement) :
    ElementPainter {

    //region fields

    private val style: ProfileBundle = {
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
    }()

    /**
     * The paints are created once and recoloured on every draw call, so their colour, width and
     * text size always come from the latest call.
     */
    private val fillPaint = Paint().apply {
        isAntiAlias = false
        style = Paint.Style.FILL
    }

    private val strokePaint = Paint().apply {
        isAntiAlias = false
        style = Paint.Style.STROKE
    }

    private val textPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    //endregion

    //region class LabelRenderer

    override fun hitTest(rect: RectD): Boolean {

        // This local shadows the constructor property, so from here on paramBox means the schema
        // rather than the AngleElement.
        val paramBox: ElementSchema = paramBox.element

        if (paramBox.dirty) {
            val pointClient = paramBox.findSlot("PointClient").value
            val sizeClient = paramBox.findSlot("SizeClient").value

            val point = pointClient.toPointD()
            val size = sizeClient.toSizeD()

            // The rectangle is left, top, right, bottom. For example, point (10,20) with size
            // (30,15) gives (10,20,40,35), and the hit test passes if this intersects the query
            // rect.
            return RectD(
                point.x,
                point.y,
                point.x + size.width,
                size.height + point.y
            ).testIntersect(rect)
        }

        return false
    }

    override fun drawFill(canvas: Canvas) {

        val paramBox: ElementSchema = paramBox.element

        if (paramBox.dirty) {

            val nightMode = App.instance.localNightMode

            // A localNightMode equal to 2 picks the night colour, and any other value picks the
            // day colour.
            val fillColor = if (2 == nightMode) {
                style.innerColorNight
            } else {
                style.innerColorDay
            }


            // The path is rebuilt from the slots on each call, so any slot change shows up on the
            // next frame.
            val path = buildPath()

            fillPaint.apply {
                color = fillColor
            }

            canvas.drawPath(path, fillPaint)


            val exclusives = paramBox.findGroup("Exclusives")
            // An empty Exclusives group, or a first slot that is not a ValueSlot, ends here with
            // an exception.
            val exclusive = exclusives.slots[0] as ValueSlot
            val numericVal = exclusive.value

            val pointClient: PointD = GeometryUtils.getPoint(paramBox, "PointClient")

            val text = numericVal.toString()


            val textColor = paramBox.findSlot("TextColor").value
            val textSize = paramBox.findSlot("TextSize").value

            val _color = textColor.toInteger()
            val _size = textSize.toFloat()


            textPaint.let {
                it.color = _color
                it.textSize = _size
                val fontMetrics = it.fontMetrics
                // drawText takes a baseline, and fontMetrics.top is negative, so subtracting it
                // puts the text's top 6 px below the box top. For example, box top 20 with top -18
                // gives a baseline of 44, and x is 6 px in from the left edge.
                canvas.drawText(text,
                    pointClient.x.toFloat() + 6f,
                    pointClient.y.toFloat() + 6f - fontMetrics.top,
                    it)
            }

        }
    }

    /**
     * The outline is drawn only by drawHighlight.
     */
    override fun drawStroke(canvas: Canvas) {
    }

    override fun buildPath(): Path {

        val paramBox: ElementSchema = paramBox.element

        if (paramBox.dirty) {
            val pointClient = paramBox.findSlot("PointClient").value
            val sizeClient = paramBox.findSlot("SizeClient").value

            val point = pointClient.toPointD()
            val size = sizeClient.toSizeD()

            val rect = RectD(point.x, point.y,
                point.x + size.width, size.height + point.y)

            val left = rect.left.toFloat()
            val top = rect.top.toFloat()
            val right = rect.right.toFloat()
            val bottom = rect.bottom.toFloat()

            return Path().apply {
                addRect(left, top, right, bottom, Path.Direction.CW)
            }
        }

        // With an empty path, drawFill and drawHighlight draw nothing even if they are called
        // directly.
        return Path()
    }

    override fun drawLabel(canvas: Canvas) {
    }

    override fun drawHighlight(canvas: Canvas) {

        val paramBox: ElementSchema = paramBox.element

        if (paramBox.dirty) {

            val nightMode = App.instance.localNightMode

            val strokeColor = if (2 == nightMode) {
                style.outerColorNight
            } else {
                style.outerColorDay
            }

            // The outline is twice the profile width, so 1.5 gives 3. Because the stroke is
            // centred on the edge, half of it lies outside the box.
            val strokeWidth = style.outlineWidth * 2f

            val path = buildPath()

            strokePaint.let {
                it.color = strokeColor
                it.strokeWidth = strokeWidth
            }

            canvas.drawPath(path, strokePaint)
        }
    }

    //endregion
}
