package com.briravo.easygeom

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.briravo.eflib.App
import com.briravo.eflib.ui.dialog.StringDialog
import geometry.construction.ActionContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The drawing screen as a user drives it: commands of the painter menu, taps on the canvas, the parameter bar. */
@RunWith(RobolectricTestRunner::class)
class PainterTest {

    @Before
    fun accept() = App.instance.agreementAccept()

    private fun painter(command: String? = null): PainterActivity {
        val intent = Intent()
        if (command != null) intent.putExtra("command", command)
        val activity = Robolectric.buildActivity(PainterActivity::class.java, intent).setup().get()
        idle()
        activity.geometryView.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        activity.geometryView.layout(0, 0, 1080, 1500)
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun run(activity: PainterActivity, command: String) {
        activity.dispatch(ActionContext(activity.geometryView, command))
        idle()
    }

    private fun tap(activity: PainterActivity, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        activity.geometryView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.geometryView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    // the arrow at the end of the parameter bar moves on to the next parameter
    private fun next(activity: PainterActivity) {
        val bar = activity.valueView.toolbar
        bar.getChildAt(bar.childCount - 1).performClick()
        idle()
    }

    private fun types(activity: PainterActivity) =
        activity.geometryView.elementManager.keyMap.values.map { it.element.typeName }.sorted()

    @Test
    fun freePointByTapThenUndoAndRedo() {
        val activity = painter()
        run(activity, "paint free_point")
        tap(activity, 300f, 400f)
        assertEquals(listOf("自由点"), types(activity))
        run(activity, "action undo")
        assertEquals(emptyList<String>(), types(activity))
        run(activity, "action redo")
        assertEquals(listOf("自由点"), types(activity))
    }

    @Test
    fun segmentAndCircleFromTwoTapsEach() {
        val activity = painter()
        run(activity, "paint segment")
        tap(activity, 500f, 500f)
        next(activity)
        tap(activity, 700f, 900f)
        assertEquals(listOf("线段", "自由点", "自由点"), types(activity))
        run(activity, "paint circle_by_center_point")
        tap(activity, 100f, 100f)
        next(activity)
        tap(activity, 200f, 100f)
        assertEquals(4, types(activity).count { it == "自由点" })
        assertEquals(6, types(activity).size)
    }

    @Test
    fun savedDrawingOpensAgain() {
        val activity = painter("file new_drawing")
        run(activity, "paint free_point")
        tap(activity, 300f, 400f)
        run(activity, "file save")
        // an unsaved drawing asks for a name first
        val dialog = ShadowDialog.getLatestDialog() as StringDialog
        dialog.fldString.setText("triangle_one")
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnConfirm).performClick()
        idle()
        val key = activity.geometryView.fileManager.key
        assertNotNull(key)
        assertEquals("triangle_one", App.instance.profile.fileMap[key!!]!!.name)

        val reopened = painter("file load_drawing $key")
        assertEquals(listOf("X 轴", "Y 轴", "自由点"), types(reopened))
    }
}
