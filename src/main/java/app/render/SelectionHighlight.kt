/*
 * Strokes a path handed in by the caller in the profile's highlight color, choosing the night or
 * day variant from the app's night-mode value, at the profile's highlightStrokeWidth. Empty paths
 * are skipped before any paint is touched.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.profile.ProfileBundle

class SelectionHighlight(val view: GeometryView) {
  /**
   * Uses the app profile's ProfileBundle, or one built from null when there is no profile.
   */
  val settings =
      App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
  val axisPaint: Paint = Paint()
  val fillPaint: Paint = Paint()
  val outlinePaint: Paint = Paint()
  val strokePaint: Paint = Paint()
  private val highlightPaint: Paint = Paint()

  init {
    axisPaint.isAntiAlias = false
    axisPaint.style = Paint.Style.STROKE

    fillPaint.isAntiAlias = true
    fillPaint.style = Paint.Style.FILL

    outlinePaint.isAntiAlias = true
    outlinePaint.style = Paint.Style.STROKE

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
   * highlightPaint's color and width are reassigned on every non-empty call and keep those values
   * until the next one.
   */
  fun drawHighlight(canvas: Canvas, path: Path) {
    if (path.isEmpty) {
      return
    }

    // Night mode is reported as 2.
    val nightMode = App.instance.localNightMode

    val cycleStroke =
        if (nightMode == 2) {
          settings.highlightColorNight
        } else {
          settings.highlightColorDay
        }
    val cycleStrokeWidth = settings.highlightStrokeWidth

    highlightPaint.color = cycleStroke
    highlightPaint.strokeWidth = cycleStrokeWidth
    canvas.drawPath(path, highlightPaint)
  }
}
