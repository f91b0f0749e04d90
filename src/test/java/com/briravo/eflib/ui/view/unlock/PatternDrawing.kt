/*
 * Simulates one touch stroke through numbered dots on a PatternView. Each dot is mapped to the
 * centre of its cell in a 3 x 3 grid sized by the view's shorter side. The method sends DOWN at
 * the first dot, MOVE at each following dot, and a final UP, then idles the main looper so the
 * view's posted work runs. The view must already be laid out, or the cell size is 0 and every
 * event lands at (0, 0).
 */
package com.briravo.eflib.ui.view.unlock

import android.os.SystemClock
import android.view.MotionEvent
import org.robolectric.shadows.ShadowLooper

/** Draws a pattern on a PatternView with one stroke through the given dots (1..9, row by row). */
object PatternDrawing {
    fun draw(view: PatternView, vararg dots: Int) {
        // The shorter side sets a square grid anchored at the top-left. For a 300 x 300 view each
        // cell is 100 px.
        val cell = minOf(view.width, view.height) / 3f
        val time = SystemClock.uptimeMillis()
        dots.forEachIndexed { i, dot ->
            val x = cell * ((dot - 1) % 3 + 0.5f)
            // (dot - 1) / 3 is integer division before 0.5f is added. Dot 5 gives x = 100 * (4 % 3
            // + 0.5) = 150 and y = 100 * (1 + 0.5) = 150. Dot 9 gives (250, 250).
            val y = cell * ((dot - 1) / 3 + 0.5f)
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Each event is stamped i ms after the down time, so the events arrive in order with
            // increasing times.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0))
        }
        // The UP comes 1 ms after the last move, at (0, 0) rather than at the last dot.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + dots.size, MotionEvent.ACTION_UP, 0f, 0f, 0))
        ShadowLooper.idleMainLooper()
    }
}
