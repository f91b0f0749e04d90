/*
 * Draws an infinite line element clipped to the visible axes bounds. The line is rebuilt as a
 * LineD from its LineSlopeK, LineInterceptionA and LineInterceptionB slots. buildPath cuts it
 * against the axes bounds into one left-to-right segment, hitTest checks it against a rectangle
 * converted into axis coordinates, and drawStroke, drawLabel and drawHighlight paint the segment.
 * buildPath stores the segment length in lineLength, which drawLabel reads to center its text.
 */
package app.render

import app.geometry.GeometryUtils
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.RectD
import geometry.lines.DoubleUtil
import geometry.lines.LineIntersections
import app.profile.ProfileBundle

class LinePainter(private val view: GeometryView, private val element: GeometryElement) :
    ElementPainter {
  private val settings =
      App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
  private val fillPaint: Paint = Paint()
  private val strokePaint: Paint = Paint()
  private val highlightPaint: Paint = Paint()

  /**
   * Length of the last segment built, used by drawLabel to center the label. It stays 0 until
   * buildPath finds two crossings and keeps its previous value when the line misses the bounds.
   */
  private var lineLength = 0f

  init {
    fillPaint.isAntiAlias = true
    fillPaint.style = Paint.Style.FILL

    strokePaint.isAntiAlias = true
    strokePaint.style = Paint.Style.STROKE
    strokePaint.strokeJoin = Paint.Join.ROUND
    strokePaint.strokeCap = Paint.Cap.ROUND

    highlightPaint.isAntiAlias = true
    highlightPaint.style = Paint.Style.STROKE
    highlightPaint.strokeJoin = Paint.Join.ROUND
    highlightPaint.strokeCap = Paint.Cap.ROUND
  }

  override fun hitTest(rect: RectD): Boolean {
    val document = element.element

    if (!document.dirty) {
      return false
    }

    // The hit rectangle is converted into axis coordinates so it can be compared directly with the
    // line's k, a and b.
    val outerRect = view.axesManager.axesStrategy.rectToAxes(rect)

    val slopeSlot = document.findSlot("LineSlopeK").value
    val interceptASlot = document.findSlot("LineInterceptionA").value
    val interceptBSlot = document.findSlot("LineInterceptionB").value
    val slope = slopeSlot.doubleValue()
    val interceptA = interceptASlot.doubleValue()
    val interceptB = interceptBSlot.doubleValue()
    val mathLine = LineD(slope, interceptA, interceptB)
    val lineK = mathLine.k
    val lineA = mathLine.a
    val lineB = mathLine.b

    // There are three cases. Slope zero means a horizontal line y = b, which hits when b lies
    // between the rectangle's top and bottom. Infinite slope means a vertical line x = a, which
    // hits when a lies between left and right. Otherwise y = k·x + b is evaluated at the left and
    // right edges.
    val x =
        when {
          DoubleUtil.isZero(lineK) && DoubleUtil.isBetween(lineB, outerRect.top, outerRect.bottom) -> {
            true
          }

          (lineK == Double.POSITIVE_INFINITY || lineK == Double.NEGATIVE_INFINITY) &&
              DoubleUtil.isBetween(lineA, outerRect.left, outerRect.right) -> {
            true
          }

          else -> {
            // A k or b equal to -Double.MAX_VALUE reports no hit.
            if (lineK == -Double.MAX_VALUE || lineB == -Double.MAX_VALUE) {
              false
            } else {
              // For k = 1, b = 0 and a rectangle from x 0 to 2 with y between 3 and 5, the edge
              // values are 0 and 2. Neither lies in range, so the result is false.
              val topLeft = lineK * outerRect.left + lineB
              val topRight = lineK * outerRect.right + lineB
              DoubleUtil.isBetween(topLeft, outerRect.top, outerRect.bottom) || DoubleUtil.isBetween(topRight, outerRect.top, outerRect.bottom)
            }
          }
        }

    return x
  }

  override fun drawFill(canvas: Canvas) {}

  override fun drawStroke(canvas: Canvas) {
    val document = element.element
    if (!document.dirty) {
      return
    }

    val strokeColor = document.findSlot("StrokeColor").value.intValue()
    val strokeStyle = document.findSlot("StrokeStyle").value.intValue()
    val strokeWidth = document.findSlot("StrokeWidth").value.floatValue()

    // Dash lengths scale with the stroke width. With width 2, style 1 is 8 on / 4 off, style 3 is
    // 8, 4, 0.5, 4, and style 2 is 0.5 on / 4 off, where the round cap turns the short dashes into
    // dots.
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

          else -> PathEffect()
        }

    val path = buildPath()

    strokePaint.color = strokeColor
    strokePaint.strokeWidth = strokeWidth
    strokePaint.pathEffect = pathEffect

    canvas.drawPath(path, strokePaint)
  }

  override fun buildPath(): Path {
    val document = element.element

    if (!document.dirty) {
      return Path()
    }

    val slopeSlot = document.findSlot("LineSlopeK").value
    val interceptASlot = document.findSlot("LineInterceptionA").value
    val interceptBSlot = document.findSlot("LineInterceptionB").value
    val slope = slopeSlot.doubleValue()
    val interceptA = interceptASlot.doubleValue()
    val interceptB = interceptBSlot.doubleValue()

    val axes = view.axesManager
    val innerRect = axes.axesStrategy.getBounds()
    val mathLine = LineD(slope, interceptA, interceptB)
    // intersectRectLine gives the points where the line meets the visible bounds. A segment is
    // drawn only when there are exactly two; otherwise the path stays empty.
    val laserBeam = LineIntersections.intersectRectLine(innerRect, mathLine)

    val path = Path()
    if (laserBeam.size == 2) {
      val a = axes.toClient(laserBeam[0])
      val b = axes.toClient(laserBeam[1])
      lineLength = GeometryUtils.segmentLength(a, b.y, b.x - a.x).toFloat()

      // The segment always runs toward larger client x, so drawTextOnPath lays the label along it
      // left to right; when both x values are equal, b comes first.
      if (a.x.toFloat() < b.x.toFloat()) {
        path.moveTo(a.x.toFloat(), a.y.toFloat())
        path.lineTo(b.x.toFloat(), b.y.toFloat())
      } else {
        path.moveTo(b.x.toFloat(), b.y.toFloat())
        path.lineTo(a.x.toFloat(), a.y.toFloat())
      }
    }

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

    // The label is measured and drawn with fillPaint; drawFill draws nothing with it.
    fillPaint.color = fillColor
    fillPaint.textSize = fontSize

    val labelTextSpread = fillPaint.measureText(label).toDouble()
    // Centers the text on the segment: lineLength 300 and a 50 px label give offset 125.
    // lineLength is read before the buildPath call below, so it comes from an earlier build such
    // as drawStroke's.
    val labelOffset = ((lineLength - labelTextSpread) * 0.5f).toFloat()

    canvas.drawTextOnPath(
        label,
        buildPath(),
        labelOffset,
        -10 - strokeWidthInt.toFloat(),
        fillPaint
    )
  }

  /**
   * Draws an outer halo of stroke width + 3 × haloWidth, then an inner halo of stroke width +
   * haloWidth on the same path, covering the middle of the outer one.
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

    highlightPaint.color = haloColor
    highlightPaint.strokeWidth = haloWidth

    canvas.drawPath(path, highlightPaint)

    // === Draw inner border. ===

    val innerColor =
        if (nightMode == 2) {
          settings.haloInnerColorNight
        } else {
          settings.haloInnerColorDay
        }
    val innerWidth = strokeWidth.floatValue() + settings.haloWidth

    highlightPaint.color = innerColor
    highlightPaint.strokeWidth = innerWidth

    canvas.drawPath(path, highlightPaint)
  }
}
