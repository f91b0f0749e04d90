/*
 * Checks the identify dialog that InteractHandler shows on a bare Activity in a plain Application.
 * Confirming starts MemberActivity on the mail login destination, chosen through the nav_id extra.
 * Cancelling starts nothing.
 */
package com.briravo.eflib.interaction

import android.app.Activity
import android.app.Application
import com.briravo.eflib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InteractHandlerTest {

    private fun identify(button: Int): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        InteractHandler(activity).onIdentifyNeeded()
        // Clicks the given button in the most recently shown dialog, then idles so that any posted
        // start of an activity runs.
        ShadowDialog.getLatestDialog().requireViewById<android.view.View>(button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun confirmedIdentifyOpensMailLogin() {
        val intent = shadowOf(identify(R.id.btnOk)).nextStartedActivity
        // Compared by class name, which works without a reference to the class.
        assertEquals("com.briravo.eflib.ui.activity.MemberActivity", intent.component!!.className)
        // A default of 0 makes a missing extra fail the check.
        assertEquals(R.id.fragment_member_login_mail, intent.getIntExtra("nav_id", 0))
    }

    @Test
    fun cancelledIdentifyOpensNothing() {
        assertNull(shadowOf(identify(R.id.btnCancel)).nextStartedActivity)
    }
}
