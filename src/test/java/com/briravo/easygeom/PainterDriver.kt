package com.briravo.easygeom

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.dialogs.ExpressionDialog
import app.element.GeometryElement
import com.briravo.eflib.ui.dialog.AngleDialog
import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.dialog.DoubleDialog
import com.briravo.eflib.ui.dialog.StringDialog
import geometry.construction.ActionContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Drives the painter as a user does: the menu icon, taps and drags on the canvas, the parameter bar and its dialogs. */
class PainterDriver(command: String? = null) {
    val activity: PainterActivity

    init {
        val intent = Intent()
        if (command != null) intent.putExtra("command", command)
        activity = Robolectric.buildActivity(PainterActivity::class.java, intent).setup().get()
        idle()
        // A fixed 1080×1500 canvas, so the pixel coordinates the tests tap at land on known
        // places; draw() uses the same size.
        activity.geometryView.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        activity.geometryView.layout(0, 0, 1080, 1500)
    }

    val view get() = activity.geometryView
    val store get() = view.elementManager

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun run(command: String) {
        activity.dispatch(ActionContext(view, command))
        idle()
    }

    fun tap(x: Float, y: Float) = drag(x to y)

    // a finger down at the first point (held there for hold ms), moved through the others and lifted at the last
    fun drag(vararg points: Pair<Float, Float>, hold: Long = 0) {
        // Event times rise: moves at +10, +20, …, and the lift at +50 per point, e.g. three points
        // lift at +150, after the last move at +20.
        val time = SystemClock.uptimeMillis()
        // Needs at least one point: first() throws on an empty list.
        val (x0, y0) = points.first()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0))
        // Moving the looper clock on with the finger still down lets work the view posted with a
        // delay of up to hold ms run before any move.
        if (hold > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(hold))
        points.drop(1).forEachIndexed { i, (x, y) ->
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10L * (i + 1), MotionEvent.ACTION_MOVE, x, y, 0))
        }
        val (x1, y1) = points.last()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50L * points.size, MotionEvent.ACTION_UP, x1, y1, 0))
        idle()
    }

    // the arrow at the end of the parameter bar moves on to the next parameter
    fun next() {
        val bar = activity.valueView.toolbar
        bar.getChildAt(bar.childCount - 1).performClick()
        idle()
    }

    // taps the value shown in the parameter bar (its second child) and types text into the editor that opens
    fun edit(text: String) {
        activity.valueView.getChildAt(1).performClick()
        idle()
        // Each editor confirms with its own button; an unknown editor fails the test rather than
        // leaving the value unset.
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is DoubleDialog -> {
                dialog.fldDouble.setText(text)
                dialog.requireViewById<View>(com.briravo.eflib.R.id.btnOk).performClick()
            }
            is AngleDialog -> {
                dialog.fldAngleDegree.setText(text)
                dialog.requireViewById<View>(com.briravo.eflib.R.id.btn_dialog_accept).performClick()
            }
            is CountingDialog -> {
                dialog.fldCounting.setText(text)
                dialog.requireViewById<View>(com.briravo.eflib.R.id.btnOk).performClick()
            }
            is StringDialog -> {
                dialog.fldString.setText(text)
                dialog.requireViewById<View>(com.briravo.eflib.R.id.btnConfirm).performClick()
            }
            is ExpressionDialog -> keypad(dialog, text)
            else -> throw AssertionError("no editor for the value: $dialog")
        }
        idle()
    }

    private fun keypad(dialog: ExpressionDialog, text: String) {
        val keys = mapOf(
            'x' to R.id.x_keypad_button, '+' to R.id.plus_keypad_button, '-' to R.id.minus_keypad_button,
            '*' to R.id.multiplication_keypad_button, '/' to R.id.division_keypad_button, '^' to R.id.power_keypad_button,
            '(' to R.id.left_parenthesis_keypad_button, ')' to R.id.right_parenthesis_keypad_button,
            '0' to R.id.zeroKeypadButton, '1' to R.id.oneKeypadButton, '2' to R.id.twoKeypadButton,
            '3' to R.id.threeKeypadButton, '4' to R.id.fourKeypadButton, '5' to R.id.fiveKeypadButton,
            '6' to R.id.sixKeypadButton, '7' to R.id.sevenKeypadButton, '8' to R.id.eightKeypadButton,
            '9' to R.id.nineKeypadButton)
        // Only x, the operators, the parentheses and the digits have keys; any other character,
        // such as '.', throws.
        text.forEach { dialog.requireViewById<View>(keys.getValue(it)).performClick() }
        dialog.requireViewById<View>(R.id.ok_button).performClick()
    }

    // fills every parameter of the element being painted: a point by a tap, any other value through its editor
    fun fill(vararg inputs: Any) {
        // Painting starts on the first parameter, so next() comes only before the second and later
        // inputs; fill("1", "-1", "0") edits three values with two arrows.
        inputs.forEachIndexed { i, input ->
            if (i > 0) next()
            // A Pair has to hold two Floats; anything else goes to the value's editor as its
            // toString().
            if (input is Pair<*, *>) tap(input.first as Float, input.second as Float) else edit(input.toString())
        }
    }

    /** Opens the painter menu from its icon and clicks the items of the path, a submenu header first. */
    fun menu(vararg path: Int): Boolean {
        activity.valueView.iconView.performClick()
        idle()
        var menu: android.view.Menu = activity.valueView.painterMenu.menu
        var done = false
        for (id in path) {
            val item = menu.findItem(id)
            // A disabled item does not act and returns false, which is how the tests read an
            // item's state; the result for the last id is returned.
            done = menu.performIdentifierAction(id, 0)
            idle()
            // The header is clicked before its items, so the submenu is opened and its items
            // enabled from the selection first.
            if (item.hasSubMenu()) menu = item.subMenu!!
        }
        return done
    }

    // the canvas draws itself, as on screen, and returns the picture; measurements compute their values as they are drawn
    fun draw() = android.graphics.Bitmap.createBitmap(1080, 1500, android.graphics.Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }

    /** A free point by a tap; returns it. */
    fun point(x: Float, y: Float): GeometryElement {
        run("paint free_point")
        tap(x, y)
        // The point just painted is expected to be the selection; !! fails the test if nothing is
        // selected.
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
        // Cleared first, so earlier selections do not stay alongside the given ones.
        if (store.selectSet.isNotEmpty()) run("element deselect [scope_selected]")
        elements.forEach { run("element select ${it.key}") }
    }

    /** Taps the view that shows this text, as a user picks a button by its caption. */
    fun click(root: View, text: String) {
        // Depth first; the first TextView whose whole text matches is clicked, and none found
        // fails at !!.
        fun find(v: View): View? = when {
            v is android.widget.TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(root)!!.performClick()
        idle()
    }

    /**
     * Sorted, so comparisons do not depend on the order in which the elements were made.
     */
    fun types() = view.elementManager.keyMap.values.map { it.element.typeName }.sorted()

    // the type name of the element being painted, as the title of the parameter bar shows it
    fun title() = (activity.valueView.getChildAt(0) as android.widget.TextView).text.toString()

    fun added(before: Set<String>) = store.keyMap.values.filter { it.key !in before }

    fun coordinate(element: GeometryElement) = element.element.findSlot("PointCoordinate").value.toPoint()
}
