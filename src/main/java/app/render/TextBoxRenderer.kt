/*
 * Draws a text element as a filled rectangle with its text on the geometry view's canvas, and
 * tests that rectangle against selection areas. Every method reads the element's slots fresh and
 * converts its anchor point to client coordinates through the view's axes manager. buildPath
 * supplies the one rectangle that both the fill and the highlight draw. Drawing and hit testing
 * happen only while the element's dirty flag is set, and the stroke and label passes draw nothing.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import androidx.appcompat.app.AppCompatDelegate

import app.geometry.element.TextElement
import app.geometry.function.FunctionElement

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.RectD
import app.profile.ProfileBundle

class TextBoxRenderer(private val view: GeometryView, private val textBox: FunctionElement) : ElementPainter {
    /**
     * Colors and stroke width come from the profile's bundle; when there is no profile or it holds
     * no such bundle, a ProfileBundle built from null is used instead.
     */
    private val bundle = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
    private val fillPaint = Paint()
    private val strokePaint = Paint()
    private val textPaint = Paint()

    /**
     * Box fill and outline are drawn without anti-aliasing and the text with it; colors and sizes
     * are set on each draw call, because these paints are reused.
     */
    init {
        fillPaint.apply {
            this.isAntiAlias = false
            this.style = Paint.Style.FILL
        }
        strokePaint.apply {
            this.isAntiAlias = false
            this.style = Paint.Style.STROKE
        }
        textPaint.apply {
            this.isAntiAlias = true
            this.style = Paint.Style.FILL
        }
    }

    /**
     * Returns true when the box's client rectangle intersects rect, and false whenever the element
     * is not dirty, so a box that is not drawn cannot be picked.
     */
    override fun hitTest(rect: RectD): Boolean {
        val element = textBox.element as TextElement
        return if (element.dirty) {
            val origin = view.axesManager.toClient(element.findSlot("PointCoordinate").value.point())
            // The size slot is used as is, while only the origin goes through toClient; for
            // example, origin (10, 20) and size 100×40 give the rectangle from (10, 20) to (110,
            // 60).
            val size = element.findSlot("SizeClient").value.toSizeD()
            RectD(origin.x, origin.y, origin.x + size.width, origin.y + size.height).testIntersect(rect)
        } else {
            false
        }
    }

    override fun drawFill(canvas: Canvas) {
        val element = textBox.element as TextElement
        if (element.dirty) {
            val night = App.instance.localNightMode
            // Only MODE_NIGHT_YES selects the night colors; any other mode value, such as
            // follow-system, falls through to the day colors.
            val fillColor = if (night == AppCompatDelegate.MODE_NIGHT_YES) {
                bundle.fillColorNight
            } else {
                bundle.fillColorDay
            }
            val path = buildPath()
            fillPaint.color = fillColor
            canvas.drawPath(path, fillPaint)

            val textColor = element.findSlot("TextColor").value.toInteger()
            val textSize = element.findSlot("TextSize").value.floatValue()
            val origin = view.axesManager.toClient(element.findSlot("PointCoordinate").value.point())
            val left = origin.x
            val bottom = origin.y
            val text = element.findSlot("Text").value.toString()
            textPaint.color = textColor
            textPaint.textSize = textSize
            val fm = textPaint.fontMetrics
            // fontMetrics.top is negative, as the distance above the baseline, so subtracting it
            // moves the baseline down and lines the glyph tops up with the box's top edge; for
            // example, origin.y 100 and top -30 give baseline 130.
            val baseLine = bottom.toFloat() - fm.top
            canvas.drawText(text, left.toFloat(), baseLine, textPaint)
        }
    }

    override fun drawStroke(canvas: Canvas) {
    }

    /**
     * Returns the box as a clockwise rectangle in client coordinates, or an empty path when the
     * element is not dirty.
     */
    override fun buildPath(): Path {
        val element = textBox.element as TextElement
        return if (element.dirty) {
            val origin = view.axesManager.toClient(element.findSlot("PointCoordinate").value.point())
            val size = element.findSlot("SizeClient").value.toSizeD()
            val left = origin.x.toFloat()
            val top = origin.y.toFloat()
            val right = (left + size.width).toFloat()
            val bottom = (top + size.height).toFloat()
            Path().apply {
                addRect(left, top, right, bottom, Path.Direction.CW)
            }
        } else {
            Path()
        }
    }

    override fun drawLabel(canvas: Canvas) {
    }

    override fun drawHighlight(canvas: Canvas) {
        val element = textBox.element as TextElement
        if (element.dirty) {
            val night = App.instance.localNightMode
            val strokeColor = if (night == AppCompatDelegate.MODE_NIGHT_YES) {
                bundle.strokeColorNight
            } else {
                bundle.strokeColorDay
            }
            // The highlight uses twice the profile's stroke width, so 1.5 becomes 3.0; a stroke
            // straddles the path, so half of it lies outside the box.
            val strokeWidth = bundle.strokeWidth * 2.0f
            val path = buildPath()
            strokePaint.color = strokeColor
            strokePaint.strokeWidth = strokeWidth
            canvas.drawPath(path, strokePaint)
        }
    }
}
