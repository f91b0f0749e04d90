/*
 * Covers setting rows of the toolbar package by driving them the way a user would: taps, the
 * dialogs they open, and the paging buttons. Each test builds its row on a fresh Robolectric
 * activity. The member row first needs App.instance initialised. The pager test switches on
 * Robolectric's real spinner selection for its duration and restores the default at the end.
 */
package com.briravo.eflib.ui.view.toolbar

import android.app.Activity
import android.icu.util.Calendar
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import app.login2.LoginReminder
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import com.briravo.eflib.ui.dialog.StringDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The setting rows a user touches: BooleanBar (UI13), StringBar (UI18), MemberBar (UI19), SolveDor (UI20). */
@RunWith(RobolectricTestRunner::class)
class ToolbarBarsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun booleanBarReportsTapsButNotChangesMadeInCode() {
        val bar = BooleanBar(activity)
        val reported = ArrayList<Boolean>()
        bar.onValueChangedListener = { reported.add(it) }
        // A value set in code must not reach the listener. Only the two taps below are reported.
        bar.boolean = true
        // Tapping the first child flips the value from true to false and reports false.
        bar.getChildAt(0).performClick()
        assertFalse(bar.boolean)
        // Tapping the switch flips the value back to true and reports true, giving the two entries
        // checked next.
        bar.swtPreview.performClick()
        assertEquals(listOf(false, true), reported)
        assertTrue(bar.boolean)
    }

    @Test
    fun booleanBarRightOfAnotherViewLaysItsCaptionAtItsOwnStart() {
        val row = LinearLayout(activity)
        row.addView(View(activity), 100, 60)
        val bar = BooleanBar(activity)
        row.addView(bar)
        activity.setContentView(row)
        ShadowLooper.idleMainLooper()
        assertEquals(100, bar.left)
        // A 100 x 60 view sits before the bar in a horizontal LinearLayout, so the bar's left is
        // 100. Its first child's left is measured from the bar itself, so it must equal the bar's
        // start padding, not 100 plus that padding.
        assertEquals(bar.paddingStart, bar.getChildAt(0).left)
    }

    @Test
    fun dateBarStartsOnTodaysCalendarMonth() {
        val now = Calendar.getInstance()
        val bar = DateBar(activity)
        // Calendar.MONTH is zero-based, hence the + 1. The expected text joins year, month and day
        // with hyphens and pads none of them.
        assertEquals("${now.get(Calendar.YEAR)}-${now.get(Calendar.MONTH) + 1}-${now.get(Calendar.DATE)}", bar.date)
    }

    @Test
    fun stringBarEditsThroughItsDialogUnlessReadOnly() {
        // This constructor takes an AttributeSet, so an empty one is built.
        val bar = StringBar(activity, Robolectric.buildAttributeSet().build())
        var reported: String? = null
        bar.onValueChangedListener = { reported = it }
        bar.string = "old"
        bar.performClick()
        // The tap opens a StringDialog, which ShadowDialog returns as the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog() as StringDialog
        dialog.requireViewById<EditText>(R.id.fldString).setText("new")
        dialog.requireViewById<View>(R.id.btnConfirm).performClick()
        // Idling runs any work the confirm posted before the bar's value and the listener's report
        // are read.
        ShadowLooper.idleMainLooper()
        assertEquals("new", bar.string)
        assertEquals("new", reported)

        bar.readonly = true
        // A read-only bar refuses the click, so performClick returns false. It also hides its
        // third child.
        assertFalse(bar.performClick())
        assertEquals(View.GONE, bar.getChildAt(2).visibility)
    }

    @Test
    fun memberBarShowsTheVipBadgeOnlyToMembers() {
        val context = activity.applicationContext
        // App.instance is initialised before the bar is built and its profile is read.
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
        val bar = MemberBar(activity)
        // Child 4 is the badge. The reference is taken once and checked after each setProfile.
        val badge = bar.getChildAt(4)
        bar.setProfile(App.instance.profile)
        // With the profile as init left it, the badge must be hidden.
        assertEquals(View.GONE, badge.visibility)

        val security = SecurityBundle.from(App.instance.profile)
        security.member = "M100"
        security.vipExpire = System.currentTimeMillis() + 60_000
        // A member id and an expiry one minute ahead are written to the profile's security bundle.
        // setProfile is then called again so the bar reflects them, and the badge must now be
        // visible.
        bar.setProfile(App.instance.profile)
        assertEquals(View.VISIBLE, badge.visibility)
    }

    @Test
    fun solveDorPagesThroughTheRecords() {
        // Robolectric's spinner shadow reports every setSelection at once, even an unchanged one,
        // which the platform does not; the real selection logic is used instead.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val pager = SolveDor<String>(activity)
        val shown = ArrayList<String>()
        pager.recordWatcher = { shown.add(it) }
        // The children are, in order: 0 first, 1 previous, 2 the page spinner, 3 next, 4 last.
        val first = pager.getChildAt(0)
        val previous = pager.getChildAt(1)
        val next = pager.getChildAt(3)
        val last = pager.getChildAt(4)

        pager.list = listOf("a", "b", "c")
        assertEquals("a", pager.current)
        // Setting a list shows and reports its first record. On the first page, both previous and
        // first are disabled.
        assertFalse(previous.isEnabled || first.isEnabled)
        next.performClick()
        assertEquals("b", pager.current)
        // Last jumps from "b" to "c". On the final page, next and last are disabled.
        last.performClick()
        assertEquals("c", pager.current)
        assertFalse(next.isEnabled || last.isEnabled)
        // The spinner labels each page as position/count, here 3/3.
        assertEquals("3/3", (pager.getChildAt(2) as Spinner).selectedItem)
        previous.performClick()
        first.performClick()
        assertEquals("a", pager.current)
        // Every move reports exactly once: "a" when the list is set, then "b" and "c" going
        // forward, then "b" and "a" going back.
        assertEquals(listOf("a", "b", "c", "b", "a"), shown)

        pager.list = null
        assertNull(pager.current)
        // A null list clears the current record and disables the spinner.
        assertFalse(pager.getChildAt(2).isEnabled)
        // Clearing the property restores the shadow's default spinner behaviour for later tests in
        // the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
