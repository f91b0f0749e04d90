/*
 * Exercises the painter's file commands by dispatching the same text commands the menu sends and
 * then answering the dialogs they open. Saved files are checked through
 * App.instance.profile.fileMap, which every test shares. painter() opens PainterActivity with a
 * start command and fixes the canvas size. point() adds one free point with a tap, and name()
 * answers the naming prompt that a save opens for a drawing with no key.
 */
package com.briravo.easygeom

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import com.briravo.eflib.App
import com.briravo.eflib.ui.dialog.ConfirmDialog
import com.briravo.eflib.ui.dialog.StringDialog
import geometry.construction.ActionContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The file commands of the painter menu: save in place, save as, save as template, as picture, and leaving. */
@RunWith(RobolectricTestRunner::class)
class PainterFileTest {

    /**
     * Runs before every test, so the painter is always opened with the agreement accepted.
     */
    @Before
    fun accept() = App.instance.agreementAccept()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The canvas is measured and laid out at a fixed 1080 by 1500, so taps such as (300, 400) land
     * inside it.
     */
    private fun painter(command: String): PainterActivity {
        val intent = Intent().putExtra("command", command)
        val activity = Robolectric.buildActivity(PainterActivity::class.java, intent).setup().get()
        idle()
        activity.geometryView.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        activity.geometryView.layout(0, 0, 1080, 1500)
        return activity
    }

    /**
     * Sends a text command, then idles so any dialog or change the command posts is in place.
     */
    private fun run(activity: PainterActivity, command: String) {
        activity.dispatch(ActionContext(activity.geometryView, command))
        idle()
    }

    private fun point(activity: PainterActivity, x: Float, y: Float) {
        run(activity, "paint free_point")
        // A down and an up at the same spot, 50 ms apart, form a single tap once the free-point
        // tool is active.
        val time = SystemClock.uptimeMillis()
        activity.geometryView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.geometryView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun name(text: String) {
        // Assumes the latest dialog is the name prompt; the cast fails if the command did not open
        // one.
        val dialog = ShadowDialog.getLatestDialog() as StringDialog
        dialog.fldString.setText(text)
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnConfirm).performClick()
        idle()
    }

    /**
     * Counts the elements whose type name is the one the tests compare against for points.
     */
    private fun points(activity: PainterActivity) =
        activity.geometryView.elementManager.keyMap.values.count { it.element.typeName == "自由点" }

    /**
     * single throws if no file, or more than one file, has this name, so file names must be unique
     * within a test.
     */
    private fun keyOf(name: String) = App.instance.profile.fileMap.all.single { it.name == name }.key

    @Test
    fun saveWritesInPlaceAndSaveAsMakesASecondFile() {
        val activity = painter("file new_drawing")
        point(activity, 300f, 400f)
        run(activity, "file save")
        name("first")
        // The first save gives the drawing a key. The later save and the reload both depend on
        // that key.
        val key = activity.geometryView.fileManager.key!!
        point(activity, 500f, 600f)
        run(activity, "file save")
        // a drawing with a key is saved without asking
        assertEquals(1, App.instance.profile.fileMap.all.size)
        run(activity, "file save_as")
        name("second")
        assertEquals(setOf("first", "second"), App.instance.profile.fileMap.all.map { it.name }.toSet())
        // Reopening the first file shows two points, so the second save updated that same file
        // instead of keeping one point.
        assertEquals(2, points(painter("file load_drawing $key")))
    }

    @Test
    fun templateIsSavedWithItsFlagAndOpensAsANewDrawing() {
        val activity = painter("file new_drawing")
        point(activity, 300f, 400f)
        run(activity, "file save_as_template")
        name("tpl_one")
        val info = App.instance.profile.fileMap[keyOf("tpl_one")]!!
        // Saving as a template marks the stored file's template flag.
        assertTrue(info.flags.template)

        val opened = painter("file load_template ${info.key}")
        // The template opens with its one point.
        assertEquals(1, points(opened))
        // saving a template asks for a new name
        assertNull(opened.geometryView.fileManager.key)
    }

    @Test
    fun leavingAnUnchangedDrawingClosesAtOnce() {
        val activity = painter("file new_drawing")
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // With nothing drawn, back finishes the painter without a dialog.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingAChangedDrawingOffersToSave() {
        val activity = painter("file new_drawing")
        point(activity, 300f, 400f)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val cancel = ShadowDialog.getLatestDialog() as ConfirmDialog
        cancel.requireViewById<View>(com.briravo.eflib.R.id.btnCancel).performClick()
        idle()
        // Cancel in the save offer keeps the painter open.
        assertFalse(activity.isFinishing)

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).requireViewById<View>(com.briravo.eflib.R.id.btnIgnore).performClick()
        idle()
        // Ignore leaves without saving.
        assertTrue(activity.isFinishing)

        // A second, fresh painter tests the save branch, because the first one is already
        // finishing.
        val other = painter("file new_drawing")
        point(other, 300f, 400f)
        other.onBackPressedDispatcher.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).requireViewById<View>(com.briravo.eflib.R.id.btnOk).performClick()
        idle()
        // never saved: the name is asked for first
        name("kept")
        // Choosing OK saves the drawing under the name just given.
        assertTrue(App.instance.profile.fileMap.all.any { it.name == "kept" })
    }

    @Test
    fun pictureIsSavedAsAPngInPictures() {
        val activity = painter("file new_drawing")
        point(activity, 300f, 400f)
        run(activity, "file save_as_picture")
        val toast = ShadowToast.getTextOfLatestToast()
        // The toast names the saved file, and the file name ends in .png.
        assertTrue(toast, toast.contains(".png"))
        val cursor = activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        // Exactly one image row exists in MediaStore's external images after the save.
        assertTrue(cursor != null && cursor.count == 1)
    }
}
