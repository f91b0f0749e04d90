package com.briravo.eflib.ui.activity.option

import android.app.Application
import android.content.Intent
import android.view.KeyEvent
import androidx.navigation.Navigation
import app.login2.LoginReminder
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.activity.OptionActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OptionUnlockPinFragmentTest {

    @Before
    fun initApp() {
        val context = RuntimeEnvironment.getApplication()
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
    }

    private fun start(): OptionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OptionActivity::class.java)
            .putExtra("nav_id", R.id.optionUnlockPinFragment)
        val activity = Robolectric.buildActivity(OptionActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun enter(activity: OptionActivity, pin: String) {
        val pinView = activity.requireViewById<PinView>(R.id.pin_view)
        pin.forEachIndexed { slot, digit ->
            val keyCode = KeyEvent.KEYCODE_0 + (digit - '0')
            pinView.pinFields[slot].onKeyUp(keyCode, KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }
        ShadowLooper.idleMainLooper()
    }

    private fun destination(activity: OptionActivity) =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    @Test
    fun pinEnteredTwiceIsSaved() {
        val activity = start()
        enter(activity, "1234")
        enter(activity, "1234")

        val bundle = UnlockBundle.from(App.instance.profile)
        assertTrue(bundle.flags.pinEnabled)
        assertTrue(bundle.verifyUnlockPin("1234"))
        assertEquals(R.id.optionUnlockFragment, destination(activity))
    }

    @Test
    fun mismatchedPinIsRefused() {
        val activity = start()
        enter(activity, "1234")
        enter(activity, "5678")

        val bundle = UnlockBundle.from(App.instance.profile)
        assertFalse(bundle.flags.pinEnabled)
        assertFalse(bundle.verifyUnlockPin("1234"))
        assertEquals(activity.getString(R.string.unlock_action_mismatch_pin), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.optionUnlockFragment, destination(activity))
    }
}
