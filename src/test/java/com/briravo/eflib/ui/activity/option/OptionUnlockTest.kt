/*
 * Exercises the unlock settings in OptionActivity, starting each test from a fresh init of
 * App.instance. Tests set flags directly on UnlockBundle, open the unlock screens by nav_id, and
 * act through the option dialog, the switches, the pattern view or the shadow biometric prompt.
 * Each action is followed by a main-looper idle, and the test then checks the bundle, the latest
 * toast and the navigation destination. ShadowBiometricPrompt keeps its state outside any one
 * test, so it is reset after each.
 */
package com.briravo.eflib.ui.activity.option

import android.app.Application
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.view.View
import android.widget.NumberPicker
import androidx.navigation.Navigation
import app.login2.LoginReminder
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.activity.OptionActivity
import com.briravo.eflib.ui.dialog.OptionDialog
import com.briravo.eflib.ui.view.toolbar.BooleanBar
import com.briravo.eflib.ui.view.toolbar.OptionBar
import com.briravo.eflib.ui.view.unlock.PatternDrawing
import com.briravo.eflib.ui.view.unlock.PatternView
import org.junit.After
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
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The app lock settings: only enabled methods can be chosen, a switch turned off clears its method (UL1); mismatched pattern setup (UL3), biometric setup errors (UL4). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OptionUnlockTest {

    /**
     * Read from App.instance.profile on every access, so after init runs again it shows the
     * reloaded profile.
     */
    private val bundle get() = UnlockBundle.from(App.instance.profile)

    @Before
    fun initApp() {
        val context = RuntimeEnvironment.getApplication()
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
    }

    /**
     * Clears the shadow prompt's session, so a test does not see a session left by the one before.
     */
    @After
    fun resetPrompt() = ShadowBiometricPrompt.reset()

    private fun start(navId: Int): OptionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OptionActivity::class.java).putExtra("nav_id", navId)
        val activity = Robolectric.buildActivity(OptionActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun destination(activity: OptionActivity) =
        Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    private fun pickMethod(activity: OptionActivity, index: Int) {
        activity.requireViewById<View>(R.id.option_bar_unlock).performClick()
        val dialog = ShadowDialog.getLatestDialog() as OptionDialog
        dialog.requireViewById<NumberPicker>(R.id.fldOption).value = index
        dialog.requireViewById<View>(R.id.btnConfirm).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The switch inside a BooleanBar. Setting isChecked on it triggers the same handling as a user
     * toggle.
     */
    private fun switch(activity: OptionActivity, id: Int) = activity.requireViewById<BooleanBar>(id).swtPreview

    @Test
    fun onlyEnabledMethodsCanBeChosen() {
        val activity = start(R.id.optionUnlockFragment)
        // Index 2 is refused while the pattern is not enabled. The method stays 0, the bar goes
        // back to index 0, and the pattern toast is shown.
        pickMethod(activity, 2)
        assertEquals(0, bundle.unlockMethod)
        assertEquals(0, activity.requireViewById<OptionBar>(R.id.option_bar_unlock).optionIndex)
        assertEquals(activity.getString(R.string.unlock_action_disabled_pattern), ShadowToast.getTextOfLatestToast())

        // With the pin flag set directly, index 1 is accepted and stored as the method.
        bundle.flags.pinEnabled = true
        pickMethod(activity, 1)
        assertEquals(1, bundle.unlockMethod)
    }

    @Test
    fun switchingAMethodOnOpensItsSetupAndOffClearsIt() {
        bundle.flags.pinEnabled = true
        bundle.unlockMethod = 1
        val activity = start(R.id.optionUnlockFragment)
        assertTrue(switch(activity, R.id.boolean_bar_pin).isChecked)

        // Turning off the pin, which is the current method, also resets the method to 0.
        switch(activity, R.id.boolean_bar_pin).isChecked = false
        assertFalse(bundle.flags.pinEnabled)
        assertEquals(0, bundle.unlockMethod)

        // Turning a method on opens its setup, here the pattern setup screen.
        switch(activity, R.id.boolean_bar_pattern).isChecked = true
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.optionUnlockPatternFragment, destination(activity))
    }

    @Test
    fun mismatchedPatternIsRefusedAndASingleDotIgnored() {
        val activity = start(R.id.optionUnlockPatternFragment)
        val view = activity.requireViewById<PatternView>(R.id.pattern_view)
        // A single dot, 5, is ignored. The next two patterns, 1-5-9 and 7-5-3, do not match, so
        // nothing is stored and the screen returns to the unlock settings.
        PatternDrawing.draw(view, 5)
        PatternDrawing.draw(view, 1, 5, 9)
        PatternDrawing.draw(view, 7, 5, 3)

        assertFalse(bundle.flags.patternEnabled)
        assertEquals(0, bundle.unlockPattern.size)
        assertEquals(activity.getString(R.string.unlock_action_mismatch_pattern), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.optionUnlockFragment, destination(activity))
    }

    @Test
    fun biometricErrorsDisableItWithTheirReminder() {
        bundle.flags.biometricEnabled = true
        val activity = start(R.id.optionUnlockBiometricFragment)
        // NO_BIOMETRICS clears the biometric flag and shows the app's own reminder string.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "none")
        ShadowLooper.idleMainLooper()
        assertFalse(bundle.flags.biometricEnabled)
        assertEquals(activity.getString(R.string.unlock_action_no_biometric_record), ShadowToast.getTextOfLatestToast())

        val again = start(R.id.optionUnlockBiometricFragment)
        // Lockout shows the prompt's error text as given and steps back to the unlock settings.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked out")
        ShadowLooper.idleMainLooper()
        assertEquals("locked out", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.optionUnlockFragment, destination(again))
    }

    @Test
    fun aMethodSwitchedOffStaysOffOnceConfirmed() {
        bundle.unlockPin = "1234"
        bundle.flags.pinEnabled = true
        // The pin is saved first, so the later reload has an enabled pin to turn off.
        App.instance.saveProfile()
        val activity = start(R.id.optionUnlockFragment)
        switch(activity, R.id.boolean_bar_pin).isChecked = false
        // The change stays in effect only after the confirm button is tapped.
        activity.requireViewById<View>(R.id.image_view_confirm).performClick()

        // Running init again acts as a new start, and the reloaded bundle must keep the pin off.
        initApp()
        assertFalse(bundle.flags.pinEnabled)
    }
}
