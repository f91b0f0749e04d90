/*
 * Exercises three custom views inside a live Robolectric activity, using the main looper to drive
 * time and layout. The countdown is advanced on a virtual clock. The dropdown is driven through
 * the PopupWindow it opens. The clear icon of the edit field is hit with synthetic touch events
 * placed by the laid-out width.
 */
package com.briravo.eflib.ui.view.general

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** CircleProgressView (UI21), DropDownListView (UI22), EditTextView (UI23). */
@RunWith(RobolectricTestRunner::class)
class GeneralViewsTest {

    /**
     * setup() takes the activity through create, start and resume, so views set as its content get
     * attached and laid out.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun countdownTicksToZeroThenStopsAndATapStopsIt() {
        val view = CircleProgressView(activity)
        val ticks = ArrayList<Int>()
        var stops = 0
        view.setOnProgressListener { ticks.add(it) }
        view.setOnStopListener { stops++ }
        // The countdown runs 1000 ms in 250 ms steps. After one virtual second of idling, the
        // listener has seen 1000-250 = 750, then 500, 250 and 0.
        view.startCountDown(1000, 250)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf(750, 500, 250, 0), ticks)
        // The test expects two stop callbacks by the time the countdown reaches zero. A tap on the
        // view adds exactly one more.
        assertEquals(2, stops)

        view.performClick()
        assertEquals(3, stops)
    }

    @Test
    fun dropDownShowsTheFirstItemAndTakesAPick() {
        val view = DropDownListView(activity)
        activity.setContentView(view)
        val picked = ArrayList<Int>()
        view.setOnSelectionChangedListener { picked.add(it) }
        // Items are key-to-label pairs. The first label shows at once, and its key 7 is reported,
        // which is why `picked` starts with 7.
        view.setItems(listOf(7 to "seven", 9 to "nine"))
        assertEquals("seven", view.text.toString())

        view.performClick()
        // The shadow application keeps the most recent PopupWindow, here the one the click opened.
        val popup = shadowOf(activity.application).latestPopupWindow
        assertTrue(popup.isShowing)
        (popup.contentView as ViewGroup).getChildAt(1).performClick()
        assertEquals("nine", view.text.toString())
        // Picking child 1, the second row, reports key 9 and shows "nine". The popup is then
        // dismissed.
        assertEquals(listOf(7, 9), picked)
        assertFalse(popup.isShowing)
    }

    @Test
    fun clearIconShowsWithTextAndATapOnItEmptiesTheField() {
        val view = EditTextView(activity)
        // Fixed 400 x 150 layout params give the field a known width for hitting its right edge.
        // Idling lets layout complete.
        activity.setContentView(view, ViewGroup.LayoutParams(400, 150))
        ShadowLooper.idleMainLooper()
        // Index 2 of compoundDrawables is the right-hand drawable. It is absent while the field is
        // empty and appears once text is set.
        assertEquals(null, view.compoundDrawables[2])
        view.setText("abc")
        assertNotNull(view.compoundDrawables[2])

        val time = SystemClock.uptimeMillis()
        // An ACTION_UP at x = 100 is well left of the icon, so the text stays.
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100f, 50f, 0))
        assertEquals("abc", view.text.toString())
        // x = width - 5 (395 in the 400 px field) lands on the icon at the right edge. The field
        // empties, and the icon disappears with the text.
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, view.width - 5f, 50f, 0))
        assertEquals("", view.text.toString())
        assertEquals(null, view.compoundDrawables[2])
    }
}
