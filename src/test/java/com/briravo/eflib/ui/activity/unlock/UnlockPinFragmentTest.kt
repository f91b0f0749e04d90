package com.briravo.eflib.ui.activity.unlock

import android.app.Application
import android.view.KeyEvent
import android.view.View
import app.login2.LoginReminder
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.activity.UnlockActivity
import com.briravo.eflib.ui.view.unlock.PinView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnlockPinFragmentTest {

    @Before
    fun initApp() {
        val context = RuntimeEnvironment.getApplication()
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
        val bundle = UnlockBundle.from(App.instance.profile)
        bundle.unlockPin = "2468"
        bundle.flags.pinEnabled = true
        bundle.unlockMethod = 1
        App.instance.uiFlags.lockUi = true
    }

    private fun enter(activity: UnlockActivity, pin: String) {
        val pinView = activity.requireViewById<PinView>(R.id.pin_view)
        pin.forEachIndexed { slot, digit ->
            val keyCode = KeyEvent.KEYCODE_0 + (digit - '0')
            pinView.pinFields[slot].onKeyUp(keyCode, KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }
    }

    @Test
    fun rightPinUnlocks() {
        val activity = Robolectric.buildActivity(UnlockActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        enter(activity, "2468")
        assertFalse(App.instance.uiFlags.lockUi)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongPinKeepsTheLock() {
        val activity = Robolectric.buildActivity(UnlockActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        enter(activity, "1357")
        assertTrue(App.instance.uiFlags.lockUi)
        assertFalse(activity.isFinishing)
        assertEquals(View.INVISIBLE, activity.requireViewById<View>(R.id.pin_view).visibility)
    }
}
