package com.briravo.easygeom

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.element.GeometryElement
import geometry.construction.ActionContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Drives the drawing screen as a user does: commands of the painter menu and dialogs, taps on the canvas. */
class PainterDriver {
    val activity: PainterActivity = Robolectric.buildActivity(PainterActivity::class.java, Intent()).setup().get()
    val view get() = activity.geometryView
    val store get() = view.elementManager

    init {
        idle()
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1500)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun run(command: String) {
        activity.dispatch(ActionContext(view, command))
        idle()
    }

    fun tap(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** The arrow at the end of the parameter bar moves on to the next parameter. */
    fun next() {
        val bar = activity.valueView.toolbar
        bar.getChildAt(bar.childCount - 1).performClick()
        idle()
    }

    /** A free point by a tap; returns it. */
    fun point(x: Float, y: Float): GeometryElement {
        run("paint free_point")
        tap(x, y)
        return store.getFirstSelected()!!
    }

    /** A segment by two taps; returns it. */
    fun segment(x1: Float, y1: Float, x2: Float, y2: Float): GeometryElement {
        run("paint segment")
        tap(x1, y1)
        next()
        tap(x2, y2)
        return store.keyMap.values.last { it.element.categoryBits == 131072 }
    }

    /** Makes exactly these elements the selection, through the element commands. */
    fun select(vararg elements: GeometryElement) {
        if (store.selectSet.isNotEmpty()) run("element deselect [scope_selected]")
        elements.forEach { run("element select ${it.key}") }
    }

    /** Taps the view that shows this text, as a user picks a button by its caption. */
    fun click(root: View, text: String) {
        fun find(v: View): View? = when {
            v is android.widget.TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(root)!!.performClick()
        idle()
    }

    fun types() = store.keyMap.values.map { it.element.typeName }.sorted()

    fun added(before: Set<String>) = store.keyMap.values.filter { it.key !in before }

    fun coordinate(element: GeometryElement) = element.element.findSlot("PointCoordinate").value.toPoint()
}
