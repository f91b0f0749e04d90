/*
 * Draws a point element as a filled circle. The centre is PointCoordinate mapped through
 * axesManager.toClient, and the radius is PointRadius, used as client units without conversion.
 * hitTest, buildPath and drawLabel all derive the same centre and radius from the slots. drawLabel
 * places the ElementLabel text next to the circle. It tries eight directions, asks every other
 * visible element's painter whether the text would overlap it, and falls back to the first
 * direction if all of them are taken. Nothing is drawn or hit unless the element's dirty flag is
 * set.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import app.geometry.constraint.ElementWrapper
import geometry.lines.DoubleUtil
import app.profile.ProfileBundle
import app.element2.ElementSchema

import kotlin.math.cos
import kotlin.math.sin

/**
 * The wrapper supplies both the schema (point.element) and the flags. The view supplies the axes
 * manager and the element manager used for overlap checks.
 */
class PointRenderer(val view: GeometryView, val point: ElementWrapper) :
    ElementPainter {

    //region fields

    private val style = {
        App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
    }()

    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    private val textPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }
    //endregion

    //region class PointRenderer

    override fun hitTest(rect: RectD): Boolean {

        val point: ElementSchema = point.element

        if (point.dirty) {
            val axesManager = view.axesManager
            val pointCoord = point.findSlot("PointCoordinate").value
            val pointRadius = point.findSlot("PointRadius").value

            val x: Double
            val y: Double
            val r: Double

            run {
                // Only the coordinate is converted to client space; the radius is taken as a
                // client-space length.
                val origin = axesManager.toClient(pointCoord.toPointD())
                r = pointRadius.asDouble()
                x = origin.x
                y = origin.y
            }

            val left = x - r
            val right = x + r
            val top = y - r
            val bottom = y + r

            // The hit area is the circle's bounding square, so centre (100,50) with r 5 gives
            // (95,45,105,55). The square's corners count as hits even though they lie outside the
            // circle.
            return RectD(left, top, right, bottom).testIntersect(rect)
        }
        return false
    }

    override fun drawFill(canvas: Canvas) {

        val point: ElementSchema = point.element
        if (point.dirty) {

            // Flag bit 4 picks the flagged or the plain colour set.
            val hasFlag = this.point.flags.hasFlag(4)

            val nightMode = App.instance.localNightMode


            // Night mode and the flag choose one of four colours: night flagged, night plain, day
            // flagged and day plain.
            val color = if (2 == nightMode &&
                hasFlag
            ) style.pointColorNightFlagged else
                if (2 == nightMode &&
                    !hasFlag
                ) style.pointColorNightPlain else
                    if (2 != nightMode &&
                        hasFlag
                    ) style.pointColorDayFlagged else
                        style.pointColorDayPlain

            val path = buildPath()

            fillPaint.apply {
                this.color = color
            }
            canvas.drawPath(path, fillPaint)
        }
    }

    override fun drawStroke(canvas: Canvas) {
    }

    override fun buildPath(): Path {
        val point: ElementSchema = point.element
        if (point.dirty) {
            val axesManager = view.axesManager
            val pointCoord = point.findSlot("PointCoordinate").value
            val pointRadius = point.findSlot("PointRadius").value

            val x: Float
            val y: Float
            val r: Float

            run {
                val origin = axesManager.toClient(pointCoord.toPointD())
                r = pointRadius.toFloat()
                x = origin.x.toFloat()
                y = origin.y.toFloat()
            }

            return Path().apply {
                addCircle(x, y, r, Path.Direction.CW)
            }
        }

        return Path()
    }

    override fun drawLabel(canvas: Canvas) {
        val point: ElementSchema = point.element
        if (point.dirty) {
            // The label is drawn only when flag bit 8 is set.
            val hasFlag = this.point.flags.hasFlag(8)

            if (hasFlag) {

                val coord = point.findSlot("PointCoordinate").value
                val radius = point.findSlot("PointRadius").value
                val labelString = point.findSlot("ElementLabel").value.toString()

                val axesManager = view.axesManager
                val origin = axesManager.toClient(coord.toPointD())

                val ra = radius.asDouble()

                val nightMode = App.instance.localNightMode


                val textColor = if (2 == nightMode
                ) style.labelColorNight else style.labelColorDay

                val textSize = style.labelTextSize

                textPaint.let {
                    it.color = textColor
                    it.textSize = textSize
                }

                val fontMetrics = textPaint.fontMetrics
                val labelWidth = textPaint.measureText(labelString).toDouble()
                val labelHeight = (fontMetrics.bottom - fontMetrics.top).toDouble()

                // Candidates are kept if they intersect the area from (0,0) to the axes lengths,
                // so a label that is only partly on screen still counts.
                val coverRect = RectD(
                    0.0,
                    0.0,
                    axesManager.axesLengthX.toDouble(),
                    axesManager.axesLengthY.toDouble()
                )

                // Every candidate angle is multiplied by the value getOrder returns, so that value
                // sets both the spacing and the direction of the sweep.
                val angleFactor = axesManager.axesStrategy.getOrder()

                // An eighth of a turn (45°).
                val PI__ = Math.PI / 4f

                var phi = 0.0
                var dx = 0.0
                var dy = 0.0

                // sign of a value, treating near-zero values as zero
                fun sign(x: Double): Double {
                    // DoubleUtil.isZero treats results like cos(π/2) ≈ 6e-17 as zero. Without it,
                    // vertical candidates would become corner placements instead of being centred.
                    return if (DoubleUtil.isZero(x)) 0.0 else {
                        if (0.0 < x) 1.0 else -1.0
                    }
                }

                // try the positions around the point, an eighth of a turn apart,
                // and take the first one that is on screen and hits no other visible element
                for (k in -1..6) {

                    // With angleFactor 1, k = -1 gives phi = -π/4, which yields dx = 1 and dy =
                    // -1, and k = 6 reaches 3π/2.
                    phi = k * PI__ * angleFactor

                    // The anchor lies on the circle's rim in the candidate direction.
                    val x = origin.x + ra * cos(phi)
                    val y = origin.y + ra * sin(phi)

                    val p = PointD(x, y)

                    dx = sign(cos(phi))
                    dy = sign(sin(phi))

                    // dx and dy put the text rectangle on the far side of the anchor from the
                    // centre, so the text does not cover the circle.
                    val captionRect = computeLabelRect(labelWidth, labelHeight, dx, dy, p)

                    if (coverRect.testIntersect(captionRect)) {

                        // The point itself is left out by identity, because its own hitTest would
                        // always report the anchor area.
                        val elements = view.elementManager.resolveScope("[scope_visible]")
                        if (elements.none { fig ->
                                fig !== this.point &&
                                        fig.painter.hitTest(captionRect)
                            }) {
                            // Subtracting the negative fontMetrics.top turns the rectangle top
                            // into a baseline.
                            canvas.drawText(
                                labelString,
                                captionRect.left.toFloat(),
                                (captionRect.top - textPaint.fontMetrics.top).toFloat(),
                                textPaint)

                            // The first free candidate wins, and the rest are not tried.
                            return
                        }
                    }
                }

                // The fallback repeats the k = -1 direction. It is drawn even if it overlaps other
                // elements, but it is dropped when off screen.
                phi = angleFactor * -PI__
                dx = sign(cos(phi))
                dy = sign(sin(phi))

                val p = PointD(
                    origin.x + ra * cos(phi),
                    origin.y + ra * sin(phi)
                )

                val captionRect = computeLabelRect(labelWidth, labelHeight, dx, dy, p)

                if (coverRect.testIntersect(captionRect)) {
                    canvas.drawText(
                        labelString,
                        captionRect.left.toFloat(),
                        (captionRect.top - fontMetrics.top).toFloat(),
                        textPaint)
                }
            }
        }
    }

    override fun drawHighlight(canvas: Canvas) {

        val point: ElementSchema = point.element
        if (point.dirty) {
            val nightMode = App.instance.localNightMode

            val strokeColor = if (2 == nightMode) {
                style.outerColorNight
            } else {
                style.outerColorDay
            }

            // The outer ring is three outline widths wide, and a one-width inner ring is drawn
            // over it. With outline 2, that leaves 2 px of outer colour on each side of a 2 px
            // inner line.
            val strokeWidth = style.outlineWidth * 3.0f

            val path = buildPath()

            strokePaint.apply {
                this.color = strokeColor
                this.strokeWidth = strokeWidth
            }

            canvas.drawPath(path, strokePaint)


            val fillColor = if (2 == nightMode) {
                style.innerColorNight
            } else {
                style.innerColorDay
            }

            val fillWidth = style.outlineWidth


            // The same paint is reused, so both colour and width must be reset before the second
            // draw.
            strokePaint.apply {
                this.color = fillColor
                this.strokeWidth = fillWidth
            }

            canvas.drawPath(path, strokePaint)
        }
    }

    //endregion

    //region companion object

    companion object {
        //region func computeLabelRect
        private fun computeLabelRect(
            labelWidth: Double,
            labelHeight: Double,
            dx: Double,
            dy: Double,
            p: PointD,
        ): RectD {

            // This aligns the text box to the anchor p. dx 1 puts the left edge at p.x, dx -1 puts
            // the right edge there, and dx 0 centres the box, and dy works the same way on y. It
            // then shifts the box by (sx, sy). For example, dx 1 and dy 0 give a box starting at
            // p.x, centred on p.y and moved 2 right, while dx 1 and dy -1 give a box ending at p.y
            // and moved (1,-1).
            val left: Double
            val right: Double
            val top: Double
            val bottom: Double

            // a label centred on one axis is pushed twice as far along the other
            val sx = if (dy == 0.0) 1 * dx * 2 else 1 * dx
            val sy = if (dx == 0.0) 1 * dy * 2 else 1 * dy

            // Exact comparisons are fine here because the caller's sign() only returns -1.0, 0.0
            // or 1.0, so the else branch is -1.
            when (dx) {
                0.0 -> {
                    left = p.x - labelWidth * 0.5f
                    right = p.x + labelWidth * 0.5f
                }
                1.0 -> {
                    left = p.x
                    right = p.x + labelWidth
                }
                else -> {
                    // -1
                    left = p.x - labelWidth
                    right = p.x
                }
            }

            when (dy) {
                0.0 -> {
                    top = p.y - labelHeight * 0.5f
                    bottom = p.y + labelHeight * 0.5f
                }
                1.0 -> {
                    top = p.y
                    bottom = p.y + labelHeight
                }
                else -> {
                    // -1
                    top = p.y - labelHeight
                    bottom = p.y
                }
            }

            return RectD(
                left + sx,
                top + sy,
                right + sx,
                bottom + sy
            )
        }
        //endregion
    }

    //endregion
}
