package com.briravo.eflib.ui.activity.unlock

import android.app.Application
import android.hardware.biometrics.BiometricPrompt
import android.view.View
import app.login2.LoginReminder
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.activity.UnlockActivity
import com.briravo.eflib.ui.view.unlock.PatternDrawing
import com.briravo.eflib.ui.view.unlock.PatternView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Unlocking with a pattern (UL6) and with biometrics (UL7). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnlockPatternBiometricTest {

    @Before
    fun initApp() {
        val context = RuntimeEnvironment.getApplication()
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
        App.instance.uiFlags.lockUi = true
    }

    @After
    fun resetPrompt() = ShadowBiometricPrompt.reset()

    private fun unlockWith(method: Int): UnlockActivity {
        val bundle = UnlockBundle.from(App.instance.profile)
        bundle.unlockPattern = byteArrayOf(1, 4, 7, 8)
        bundle.flags.patternEnabled = true
        bundle.flags.biometricEnabled = true
        bundle.unlockMethod = method
        val activity = Robolectric.buildActivity(UnlockActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun rightPatternUnlocksAndAWrongOneHidesTheGridForAWhile() {
        val activity = unlockWith(2)
        val view = activity.requireViewById<PatternView>(R.id.pattern_view)
        PatternDrawing.draw(view, 1, 4, 7)
        assertTrue(App.instance.uiFlags.lockUi)
        assertEquals(View.INVISIBLE, view.visibility)
        assertEquals(activity.getString(R.string.unlock_action_failed), ShadowToast.getTextOfLatestToast())

        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, view.visibility)
        PatternDrawing.draw(view, 1, 4, 7, 8)
        assertFalse(App.instance.uiFlags.lockUi)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun biometricPromptOpensByItselfAndSuccessUnlocks() {
        val activity = unlockWith(3)
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        ShadowLooper.idleMainLooper()
        assertFalse(App.instance.uiFlags.lockUi)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelledPromptKeepsTheLockAndTheButtonAsksAgain() {
        val activity = unlockWith(3)
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "cancelled")
        ShadowLooper.idleMainLooper()
        assertTrue(App.instance.uiFlags.lockUi)
        assertEquals(activity.getString(R.string.unlock_action_cancelled), ShadowToast.getTextOfLatestToast())

        activity.requireViewById<View>(R.id.unlock_biometric).performClick()
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        assertFalse(activity.isFinishing)
    }
}
