/*
 * Draws a function element as a graph across the visible width. buildPath samples the expression
 * element's function and joins finite values into polyline runs, and drawStroke, drawLabel and
 * drawHighlight each rebuild that path and paint it, while drawFill draws nothing. Each method
 * casts the inner element to ExpressionElement, which throws if it is another type. Axes come from
 * that element's geometryView rather than the constructor's view, which is not stored, and
 * buildPath also sets the labelWidth that drawLabel reads.
 */
package app.render

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import app.geometry.function.ExpressionElement
import app.geometry.function.FunctionElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import app.profile.ProfileBundle

/**
 * Painter for function elements: buildPath traces y = f(x) across the visible width.
 */
class FunctionGraphPainter(view: GeometryView, private val element: FunctionElement) :
    ElementPainter {
  private val settings =
      App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
  private val labelPaint: Paint = Paint()
  private val strokePaint: Paint = Paint()
  private val haloPaint: Paint = Paint()

  /**
   * Width in px of the stretch of path the label is centered in. It stays 0 until buildPath has
   * run, and each build then sets it to 100.
   */
  private var labelWidth = 0f

  init {
    labelPaint.isAntiAlias = true
    labelPaint.style = Paint.Style.FILL

    strokePaint.isAntiAlias = true
    strokePaint.style = Paint.Style.STROKE
    strokePaint.strokeJoin = Paint.Join.ROUND
    strokePaint.strokeCap = Paint.Cap.ROUND

    haloPaint.isAntiAlias = true
    haloPaint.style = Paint.Style.STROKE
    haloPaint.strokeJoin = Paint.Join.ROUND
    haloPaint.strokeCap = Paint.Cap.ROUND

    Paint().also {
      it.isAntiAlias = true
      it.style = Paint.Style.STROKE
      it.strokeJoin = Paint.Join.ROUND
      it.strokeCap = Paint.Cap.ROUND
    }
  }

  override fun hitTest(rect: RectD): Boolean {
    return false
  }

  override fun drawFill(canvas: Canvas) {}

  override fun drawStroke(canvas: Canvas) {
    val document = element.element as ExpressionElement
    if (!document.dirty) {
      return
    }

    val strokeColor = document.findSlot("StrokeColor").value.intValue()
    val strokeStyle = document.findSlot("StrokeStyle").value.intValue()
    val strokeWidth = document.findSlot("StrokeWidth").value.floatValue()

    // Dash lengths are multiples of the stroke width. Width 3 gives style 1 = 12 on / 6 off, style
    // 3 = 12, 6, 0.75, 6, and style 2 = 0.75 on / 6 off; other values get a bare PathEffect.
    val pathEffect =
        when (strokeStyle) {
          1 -> {
            DashPathEffect(
                floatArrayOf(strokeWidth * 4f, strokeWidth * 2f),
                0f
            )
          }

          3 -> {
            DashPathEffect(
                floatArrayOf(strokeWidth * 4f, strokeWidth * 2f, strokeWidth * 0.25f, strokeWidth * 2f),
                0f)
          }

          2 -> {
            DashPathEffect(
                floatArrayOf(strokeWidth * 0.25f, strokeWidth * 2f),
                0f)
          }

          else -> {
            PathEffect()
          }
        }

    val path = buildPath()

    strokePaint.color = strokeColor
    strokePaint.strokeWidth = strokeWidth
    strokePaint.pathEffect = pathEffect

    canvas.drawPath(path, strokePaint)
  }

  override fun buildPath(): Path {
    labelWidth = 100f
    val path = Path()
    // The curve over the visible width, one sample every 2 px, broken where f has no value.
    val document = element.element as ExpressionElement
    val axesManager = document.geometryView.axesManager
    val f = document.function()
    // left and right are the axis x values at client x 0 and at the axes' length. With axesLengthX
    // 800, n = 400 and the loop takes 401 evenly spaced samples, both ends included.
    val left = axesManager.toAxes(PointD(0.0, 0.0)).x
    val right = axesManager.toAxes(PointD(axesManager.axesLengthX.toDouble(), 0.0)).x
    val n = axesManager.axesLengthX / 2
    var drawing = false
    for (i in 0..n) {
      val x = left + (right - left) * i / n
      val y = f(x)
      // A non-finite y lifts the pen, so the next finite sample starts a new subpath with moveTo
      // instead of drawing a line across the gap.
      if (!y.isFinite()) {
        drawing = false
        continue
      }
      val pt = axesManager.toClient(PointD(x, y))
      if (drawing) path.lineTo(pt.x.toFloat(), pt.y.toFloat()) else path.moveTo(pt.x.toFloat(), pt.y.toFloat())
      drawing = true
    }
    return path
  }

  override fun drawLabel(canvas: Canvas) {
    val document = element.element as ExpressionElement
    if (!document.dirty) {
      return
    }
    if (!element.flags.hasFlag(8)) {
      return
    }

    // Night mode is reported as 2.
    val nightMode = App.instance.localNightMode

    val strokeWidth = document.findSlot("StrokeWidth").value
    val symbol = document.findSlot("ElementLabel").value
    val strokeWidthInt = strokeWidth.floatValue()
    val label = symbol.toString()
    val fillColor =
        if (nightMode == 2) {
          settings.labelColorNight
        } else {
          settings.labelColorDay
        }
    val fontSize = settings.labelTextSize

    labelPaint.color = fillColor
    labelPaint.textSize = fontSize

    val labelTextSpread = labelPaint.measureText(label).toDouble()
    // Centers the label in the first labelWidth px of the path: a 40 px wide label gets offset
    // (100 - 40) / 2 = 30. labelWidth is read before the buildPath call in the arguments below, so
    // it holds the value from an earlier build.
    val labelOffset = ((labelWidth - labelTextSpread) * 0.5f).toFloat()

    canvas.drawTextOnPath(
        label,
        buildPath(),
        labelOffset,
        -10 - strokeWidthInt.toFloat(),
        labelPaint
    )
  }

  /**
   * Paints the outer halo (stroke width + 3 × haloWidth) and then the narrower inner halo (stroke
   * width + haloWidth) over the same path.
   */
  override fun drawHighlight(canvas: Canvas) {
    val document = element.element as ExpressionElement
    if (!document.dirty) {
      return
    }

    // Night mode is reported as 2.
    val nightMode = App.instance.localNightMode

    val strokeWidth = document.findSlot("StrokeWidth").value

    // === Draw outer border. ===

    val haloColor =
        if (nightMode == 2) {
          settings.haloColorNight
        } else {
          settings.haloColorDay
        }
    val haloWidth = strokeWidth.floatValue() + settings.haloWidth *3.0f
    val path = buildPath()

    haloPaint.color = haloColor
    haloPaint.strokeWidth = haloWidth

    canvas.drawPath(path, haloPaint)

    // === Draw inner border. ===

    val innerColor =
        if (nightMode == 2) {
          settings.haloInnerColorNight
        } else {
          settings.haloInnerColorDay
        }
    val innerWidth = strokeWidth.floatValue() + settings.haloWidth

    haloPaint.color = innerColor
    haloPaint.strokeWidth = innerWidth

    canvas.drawPath(path, haloPaint)
  }
}
