/*
 * Drives the app lock through the screens a user touches, under Robolectric. Each test starts on
 * the tool tab of a freshly built main screen. From there it can open the unlock settings, set a
 * PIN, a pattern or biometrics, and pick the active method. It then sends the main screen to the
 * background and back, and answers UnlockActivity. The helpers keep the system's activity order,
 * and each test reads the outcome from App.instance: the profile's UnlockBundle and the
 * uiFlags.lockUi flag.
 */
package com.briravo.easygeom

import android.app.Activity
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.NumberPicker
import androidx.navigation.Navigation
import com.briravo.eflib.App
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.activity.OptionActivity
import com.briravo.eflib.ui.activity.UnlockActivity
import com.briravo.eflib.ui.dialog.OptionDialog
import com.briravo.eflib.ui.view.toolbar.BooleanBar
import com.briravo.eflib.ui.view.unlock.PatternDrawing
import com.briravo.eflib.ui.view.unlock.PatternView
import com.briravo.eflib.ui.view.unlock.PinView
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The app lock as a user meets it: the Me tab's app-lock entry opens the unlock settings (UL1-UL4);
 * with a method set there, the main screen sent to the background and brought back asks for it in
 * UnlockActivity (UL5-UL7). Activities hand over as the system does: the one left gets the
 * user-leaving hint and is paused before the next one starts, and is stopped after.
 */
@RunWith(RobolectricTestRunner::class)
class AppLockTest {

    /**
     * Rebuilt for every test in startOnTheMeTab; backToMain and sendToBackgroundAndBack restart
     * and resume this same controller, so it must already be set up.
     */
    private lateinit var main: ActivityController<MainActivity>

    /**
     * A getter, so UnlockBundle.from runs again on every read and each assertion sees the profile
     * as it is at that moment, not as it was when the test began.
     */
    private val bundle get() = UnlockBundle.from(App.instance.profile)

    /**
     * Runs the tasks already posted to the main looper; clicks and lifecycle calls leave work
     * there that assertions depend on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun startOnTheMeTab() {
        // The agreement is accepted before MainActivity is built, so the setup begins from an
        // accepted state.
        App.instance.agreementAccept()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Moves to the nav_tool destination, so meOptionUnlock exists when unlockSettings clicks
        // it.
        Navigation.findNavController(main.get(), R.id.nav_host_fragment).navigate(R.id.nav_tool)
        idle()
    }

    /**
     * ShadowBiometricPrompt keeps its session in static state; resetting it stops one test's
     * prompt from reaching the next.
     */
    @After
    fun resetPrompt() = ShadowBiometricPrompt.reset()

    /** The activity that [from] started comes to the front. */
    private fun <T : Activity> handOver(from: ActivityController<*>, type: Class<T>): ActivityController<T> {
        // nextStartedActivity removes the intent from the shadow's queue, so a later handOver or
        // backToMain sees only activities started after this one.
        val intent = shadowOf(from.get()).nextStartedActivity
        // component!! throws if the started intent has no explicit component, so an implicit start
        // fails here instead of later.
        assertEquals(type.name, intent.component!!.className)
        // The order mirrors the system. The activity being left gets user-leaving and pause before
        // the next one is created, and is stopped only once the next one has run its setup and the
        // looper is idle.
        from.userLeaving().pause()
        // Built from the very intent that was started, so its extras reach the new activity.
        val next = Robolectric.buildActivity(type, intent).setup()
        idle()
        from.stop()
        return next
    }

    /** [top] has finished: the main screen comes back; returns what it started, if anything. */
    private fun backToMain(top: ActivityController<*>): String? {
        // Precondition: the top activity must already have called finish, for example after
        // confirming or unlocking. Otherwise the test fails here rather than pretending a return.
        assertTrue(top.get().isFinishing)
        top.pause()
        // restart then resume runs onRestart, onStart and onResume on the main screen, which is
        // where a return to the front is handled.
        main.restart().resume()
        idle()
        top.stop().destroy()
        // Takes the next started activity off the queue. Null means the return started nothing,
        // which the tests use as "not locked".
        return shadowOf(main.get()).nextStartedActivity?.component?.className
    }

    /** Home pressed on the main screen, then the app chosen again; returns what the main screen started. */
    private fun sendToBackgroundAndBack(): String? {
        main.userLeaving().pause().stop()
        main.restart().resume()
        idle()
        // peekNextStartedActivity leaves the intent queued, so lockedOnReturn can hand over to
        // that same UnlockActivity afterwards.
        return shadowOf(main.get()).peekNextStartedActivity()?.component?.className
    }

    private fun unlockSettings(): ActivityController<OptionActivity> {
        main.get().requireViewById<View>(R.id.meOptionUnlock).performClick()
        return handOver(main, OptionActivity::class.java)
    }

    private fun switchOn(settings: ActivityController<OptionActivity>, switchId: Int) {
        // The click goes to the switch preview inside the BooleanBar, not to the bar itself.
        settings.get().requireViewById<BooleanBar>(switchId).swtPreview.performClick()
        idle()
    }

    private fun enterPin(activity: Activity, pin: String) {
        val pinView = activity.requireViewById<PinView>(com.briravo.eflib.R.id.pin_view)
        // Each character becomes a key code offset from KEYCODE_0; for example, '7' gives
        // KEYCODE_0 + 7, which is KEYCODE_7. Slot i of pinFields receives character i.
        pin.forEachIndexed { slot, digit ->
            val keyCode = KeyEvent.KEYCODE_0 + (digit - '0')
            // onKeyUp is called on the field directly, with no key-down first. A PIN longer than
            // pinFields would index past the end.
            pinView.pinFields[slot].onKeyUp(keyCode, KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }
        idle()
    }

    private fun drawPattern(activity: Activity, vararg dots: Int) =
        PatternDrawing.draw(activity.requireViewById<PatternView>(com.briravo.eflib.R.id.pattern_view), *dots)

    /** Picks the unlock method in the settings' selector, confirms, and is back on the main screen with nothing asking. */
    private fun chooseAndConfirm(settings: ActivityController<OptionActivity>, method: Int) {
        // The click opens the method selector; the cast fails if the latest dialog is anything
        // other than an OptionDialog.
        settings.get().requireViewById<View>(com.briravo.eflib.R.id.option_bar_unlock).performClick()
        val dialog = ShadowDialog.getLatestDialog() as OptionDialog
        // The picker value is the method number. The tests pair 1 with the PIN, 2 with the pattern
        // and 3 with biometrics.
        dialog.requireViewById<NumberPicker>(com.briravo.eflib.R.id.fldOption).value = method
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnConfirm).performClick()
        idle()
        // Checks that the choice reached the profile before the settings are confirmed.
        assertEquals(method, bundle.unlockMethod)
        // Confirming must finish the settings, because backToMain asserts isFinishing.
        settings.get().requireViewById<View>(com.briravo.eflib.R.id.image_view_confirm).performClick()
        // going to the settings and back does not lock
        assertNull(backToMain(settings))
    }

    private fun pinLockSet(pin: String) {
        val settings = unlockSettings()
        switchOn(settings, com.briravo.eflib.R.id.boolean_bar_pin)
        // The same PIN is entered twice to pass the confirmation. The first test shows that a
        // mismatch leaves the PIN disabled.
        enterPin(settings.get(), pin)
        enterPin(settings.get(), pin)
        chooseAndConfirm(settings, 1)
    }

    /** The main screen comes back from the background locked: UnlockActivity is in front. */
    private fun lockedOnReturn(): ActivityController<UnlockActivity> {
        assertEquals(UnlockActivity::class.java.name, sendToBackgroundAndBack())
        // The lock flag is already set when UnlockActivity is started; the tests later check that
        // it is cleared by a successful unlock.
        assertTrue(App.instance.uiFlags.lockUi)
        // Consumes the intent that sendToBackgroundAndBack only peeked at.
        return handOver(main, UnlockActivity::class.java)
    }

    @Test
    fun appLockEntryOpensTheUnlockSettingsWhereAPinIsSet() {
        val settings = unlockSettings()
        switchOn(settings, com.briravo.eflib.R.id.boolean_bar_pin)
        enterPin(settings.get(), "1234")
        enterPin(settings.get(), "5678")
        // With 1234 and then 5678, the toast reports the mismatch and pinEnabled stays false.
        assertEquals(settings.get().getString(com.briravo.eflib.R.string.unlock_action_mismatch_pin), ShadowToast.getTextOfLatestToast())
        assertFalse(bundle.flags.pinEnabled)

        // The switch is clicked again to start a new entry after the mismatch.
        switchOn(settings, com.briravo.eflib.R.id.boolean_bar_pin)
        enterPin(settings.get(), "1234")
        enterPin(settings.get(), "1234")
        assertTrue(bundle.flags.pinEnabled)
        assertTrue(bundle.verifyUnlockPin("1234"))
        assertTrue(settings.get().requireViewById<BooleanBar>(com.briravo.eflib.R.id.boolean_bar_pin).swtPreview.isChecked)
    }

    @Test
    fun pinAsksOnReturnAndOnlyTheRightOneUnlocks() {
        pinLockSet("2468")
        val unlock = lockedOnReturn()
        // A wrong PIN keeps the lock, keeps UnlockActivity open and hides the PIN view.
        enterPin(unlock.get(), "1357")
        assertTrue(App.instance.uiFlags.lockUi)
        assertFalse(unlock.get().isFinishing)
        assertEquals(View.INVISIBLE, unlock.get().requireViewById<View>(com.briravo.eflib.R.id.pin_view).visibility)

        // Advances the clock by three seconds so the delayed work posted by the failed attempt
        // runs. In the pattern test, this is what makes the grid visible again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        enterPin(unlock.get(), "2468")
        assertFalse(App.instance.uiFlags.lockUi)
        assertNull(backToMain(unlock))
    }

    @Test
    fun patternAsksOnReturnAndOnlyTheRightOneUnlocks() {
        val settings = unlockSettings()
        switchOn(settings, com.briravo.eflib.R.id.boolean_bar_pattern)
        // The same four dots twice confirm the pattern, just as the PIN is entered twice.
        drawPattern(settings.get(), 1, 4, 7, 8)
        drawPattern(settings.get(), 1, 4, 7, 8)
        chooseAndConfirm(settings, 2)

        val unlock = lockedOnReturn()
        // Three of the four saved dots count as a failure and show the unlock_action_failed toast.
        drawPattern(unlock.get(), 1, 4, 7)
        assertTrue(App.instance.uiFlags.lockUi)
        val grid = unlock.get().requireViewById<View>(com.briravo.eflib.R.id.pattern_view)
        assertEquals(View.INVISIBLE, grid.visibility)
        assertEquals(unlock.get().getString(com.briravo.eflib.R.string.unlock_action_failed), ShadowToast.getTextOfLatestToast())

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, grid.visibility)
        drawPattern(unlock.get(), 1, 4, 7, 8)
        assertFalse(App.instance.uiFlags.lockUi)
        assertNull(backToMain(unlock))
    }

    @Test
    fun biometricsAskOnReturnAndACancelKeepsTheLock() {
        val settings = unlockSettings()
        switchOn(settings, com.briravo.eflib.R.id.boolean_bar_biometric)
        // Completes the biometric session so biometrics count as set before the method is chosen.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        chooseAndConfirm(settings, 3)

        val unlock = lockedOnReturn()
        // the prompt shows by itself; a cancel keeps the lock and the button asks again
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "cancelled")
        idle()
        assertTrue(App.instance.uiFlags.lockUi)
        assertEquals(unlock.get().getString(com.briravo.eflib.R.string.unlock_action_cancelled), ShadowToast.getTextOfLatestToast())
        // After a cancel, the biometric button starts a new prompt, which getCurrentPrompt
        // confirms exists.
        unlock.get().requireViewById<View>(com.briravo.eflib.R.id.unlock_biometric).performClick()
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertFalse(App.instance.uiFlags.lockUi)
        assertNull(backToMain(unlock))
    }

    @Test
    fun withNoMethodSetNothingAsks() {
        // No method is set in this test, yet lockedOnReturn still sees UnlockActivity started and
        // lockUi set. The check below shows the flag is cleared without any input.
        val unlock = lockedOnReturn()
        // UnlockActivity finishes at once, asking nothing
        assertFalse(App.instance.uiFlags.lockUi)
        assertNull(backToMain(unlock))
    }
}
