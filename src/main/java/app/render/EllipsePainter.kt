/*
 * Draws an ellipse element on a GeometryView. buildPath samples the ellipse from the element's
 * center, semi-axis and inclination slots into a closed client-space Path, and drawFill,
 * drawStroke, drawLabel and drawHighlight each rebuild that path and paint it with their own
 * Paint. Every drawing method returns early unless the element's document is dirty. The Paint
 * objects are created once and reconfigured on each call, so a color or width set by one call
 * stays on the paint until a later call overwrites it.
 */
package app.render

import app.util.AppUtils
import app.element.GeometryElement
import app.geometry.GeometryUtils
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import kotlin.math.PI
import app.profile.ProfileBundle

class EllipsePainter(
    private val view: GeometryView,
    private val element: GeometryElement
  ) : ElementPainter {
  /**
   * Falls back to a ProfileBundle built from null when the app has no profile, so the label and
   * halo colors below are read from some bundle either way.
   */
  private val settings = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
  private val fillPaint: Paint = Paint()
  private val labelPaint: Paint = Paint()
  private val strokePaint: Paint = Paint()
  private val haloPaint: Paint = Paint()

  init {
    fillPaint.isAntiAlias = true
    fillPaint.style = Paint.Style.FILL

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
  }

  override fun hitTest(rect: RectD): Boolean {
    return false
  }

  override fun drawFill(canvas: Canvas) {
    val document = element.element
    if (!document.dirty) {
      return
    }
    if (!element.flags.hasFlag(16)) {
      return
    }

    val fillColor = document.findSlot("InteriorColor").value.intValue()
    val path = buildPath()

    fillPaint.color = fillColor
    canvas.drawPath(path, fillPaint)
  }

  override fun drawStroke(canvas: Canvas) {
    val document = element.element
    if (!document.dirty) {
      return
    }

    val strokeColor = document.findSlot("StrokeColor").value.intValue()
    val strokeStyle = document.findSlot("StrokeStyle").value.intValue()
    val strokeWidth = document.findSlot("StrokeWidth").value.floatValue()

    // Dash intervals are multiples of the stroke width, so the pattern keeps its proportions at
    // any thickness. With width 2, style 1 gives 8 on / 4 off, style 3 gives 8, 4, 0.5, 4 (a dash
    // then a dot), and style 2 gives 0.5 on / 4 off, which the round cap turns into dots.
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
                floatArrayOf(
                    strokeWidth * 4f, strokeWidth * 2f, strokeWidth * 0.25f, strokeWidth * 2f),
                0f)
          }

          2 -> {
            DashPathEffect(
                floatArrayOf(strokeWidth * 0.25f, strokeWidth * 2f),
                0f)
          }

          else -> {
            // Any other style value gets a bare PathEffect in place of a dash pattern.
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
    val document = element.element
    val path = Path()
    if (!document.dirty) {
      return path
    }

    val ellipseCenter = GeometryUtils.readPoint(document, "EllipseCenter")
    val ellipseStrokeWidth = GeometryUtils.readDouble(document, "EllipseSemiMajorAxis")
    val ellipseStrokeHeight = GeometryUtils.readDouble(document, "EllipseSemiMinorAxis")
    val ellipseAngle = GeometryUtils.readDouble(document, "AngleInclination")

    val axesManager = view.axesManager
    // Takes one sample per degree with t = (360 - index)·π/180, stored at index + 180. Slot 0
    // (index -180) holds t = 540° and slot 359 (index 179) holds t = 181°, so the slots trace one
    // full turn with decreasing angle.
    val ellipsePoints = Array(360) { PointD.empty() }
    val step = PI / 180.0

    for (index in -180 until 180) {
      val t = (360 - index) * step
      ellipsePoints[index + 180] =
          axesManager.toClient(
              AppUtils.ellipsePointAt(t, ellipseStrokeWidth, ellipseStrokeHeight, ellipseAngle, ellipseCenter))
    }

    // The outline starts at slot 358, and the first quad bends through slot 359 to reach slot 0.
    // After that, each segment uses its own start sample as control and ends on the next slot,
    // finishing back at 358 before close().
    path.moveTo(ellipsePoints[358].x.toFloat(), ellipsePoints[358].y.toFloat())

    var i = 359
    for (j in 0 until 359) {
      path.quadTo(
          ellipsePoints[i].x.toFloat(),
          ellipsePoints[i].y.toFloat(),
          ellipsePoints[j].x.toFloat(),
          ellipsePoints[j].y.toFloat()
      )
      i = j
    }

    path.close()
    return path
  }

  override fun drawLabel(canvas: Canvas) {
    val document = element.element
    if (!document.dirty) {
      return
    }
    if (!element.flags.hasFlag(8)) {
      return
    }

    val elementLabelSlot = document.findSlot("ElementLabel").value
    if (!elementLabelSlot.isValid()) {
      return
    }

    val ellipseDoublePerimeter = document.findSlot("DoublePerimeter").value
    val strokeWidth = document.findSlot("StrokeWidth").value.intValue()
    val elementLabel = elementLabelSlot.toString()

    val axes = view.axesManager
    // The DoublePerimeter slot is converted to a device length, and the label is centered on the
    // point 35% of that length along the path. For 400 px and a 60 px wide label, origin = 140 -
    // 30 = 110.
    val samples =
        axes.axesStrategy
            .lengthToDevice(ellipseDoublePerimeter.doubleValue())

    // Night mode is reported as 2.
    val nightMode = App.instance.localNightMode
    val fillColor =
        if (nightMode == 2) {
          settings.labelColorNight
        } else {
          settings.labelColorDay
        }
    val fontSize = settings.labelTextSize

    labelPaint.color = fillColor
    labelPaint.textSize = fontSize

    val offset = samples * 0.35
    // A negative vertical offset of 10 plus the integer stroke width (13 for width 3) keeps the
    // text clear of the stroke; which side of the curve it lands on follows the path's direction.
    val baseline = 10 + strokeWidth
    val scale = 0.5
    val spread = labelPaint.measureText(elementLabel)
    val origin = (offset - spread * scale).toFloat()

    canvas.drawTextOnPath(
        elementLabel,
        buildPath(),
        origin,
        -baseline.toFloat(),
        labelPaint
    )
  }

  /**
   * Draws two strokes over the same path: an outer band of stroke width + 3 × haloWidth, then a
   * narrower inner one of stroke width + haloWidth on top of it. With stroke 2 and haloWidth 4
   * that is 14 then 6, leaving a 4 px band of the outer color on each side.
   */
  override fun drawHighlight(canvas: Canvas) {
    val document = element.element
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
