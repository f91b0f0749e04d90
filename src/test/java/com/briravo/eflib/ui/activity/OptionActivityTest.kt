package com.briravo.eflib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import app.config.ConfigManager
import app.profile.ProfileBundle
import app.settings.AppearanceBundle
import com.briravo.easygeom.MainActivity
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.reminder.RmdVersionIsLatest
import com.briravo.eflib.network.api.LocalApiServer
import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.dialog.OptionDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The settings screens that OptionActivity opens on the destination named by its nav_id extra. */
@RunWith(RobolectricTestRunner::class)
class OptionActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun accept() = App.instance.agreementAccept()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun option(navId: Int): OptionActivity {
        val intent = Intent(context, OptionActivity::class.java).putExtra("nav_id", navId)
        val activity = Robolectric.buildActivity(OptionActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** A settings screen that the Me tab opens in the main screen. */
    private fun meScreen(navId: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(navId)
        idle()
        return activity
    }

    /** Taps an option bar and picks the entry at index in its dialog. */
    private fun pick(activity: Activity, barId: Int, index: Int) {
        activity.requireViewById<View>(barId).performClick()
        val dialog = ShadowDialog.getLatestDialog() as OptionDialog
        dialog.requireViewById<NumberPicker>(R.id.fldOption).value = index
        dialog.requireViewById<View>(R.id.btnConfirm).performClick()
        idle()
    }

    /** Taps a counting bar, types the count and confirms; returns whether the dialog took it. */
    private fun count(activity: Activity, barId: Int, value: Int): Boolean {
        activity.requireViewById<View>(barId).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CountingDialog
        dialog.requireViewById<android.widget.EditText>(R.id.fldCounting).setText(value.toString())
        dialog.requireViewById<View>(R.id.btnOk).performClick()
        idle()
        return !dialog.isShowing
    }

    @Test
    fun themeAndNightModeAreSavedAndAskForARecreate() {
        val activity = option(com.briravo.easygeom.R.id.navigation_me_option_device_emas_reg)
        App.instance.uiFlags.recreateNeeded = false
        pick(activity, R.id.option_bar_theme, 2)
        pick(activity, R.id.option_bar_night, 1)
        assertEquals(2, App.instance.optionTheme)
        assertEquals(1, App.instance.optionNightMode)
        assertTrue(App.instance.uiFlags.recreateNeeded)
        val saved = ConfigManager(context, "easygeom", 0)
        assertEquals(2, saved.themeRes)
        assertEquals(1, saved.nightMode)
    }

    @Test
    fun paintDefaultsGoIntoTheProfile() {
        val activity = meScreen(com.briravo.easygeom.R.id.me_option_account_navigation)
        activity.requireViewById<View>(com.briravo.easygeom.R.id.frcPaintRefs).performClick()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(com.briravo.easygeom.R.id.frvPaintRefs).visibility)
        assertTrue(count(activity, com.briravo.easygeom.R.id.nbaPaintPointSize, 12))
        assertEquals(12, (App.instance.profile.getBundle(ProfileBundle::class) as ProfileBundle).pointSize)
    }

    @Test
    fun accuracyTakesOneToEightDigits() {
        val activity = meScreen(com.briravo.easygeom.R.id.me_option_device_emulator_navigation)
        assertTrue(!count(activity, com.briravo.easygeom.R.id.barLengthAccuracy, 9))
        assertTrue(count(activity, com.briravo.easygeom.R.id.barLengthAccuracy, 6))
        assertEquals(6, (App.instance.profile.getBundle(AppearanceBundle::class) as AppearanceBundle).lengthAccuracy)
    }

    @Test
    fun aboutOpensThePrivacyPolicyInTheBrowserScreen() {
        val activity = option(com.briravo.easygeom.R.id.optionAboutFragment)
        activity.requireViewById<View>(R.id.btn_privacy_policy).performClick()
        idle()
        val controller = Navigation.findNavController(activity, R.id.nav_host_fragment)
        assertEquals(com.briravo.easygeom.R.id.browserFragment, controller.currentDestination!!.id)
        assertTrue(controller.currentBackStackEntry!!.arguments!!.getString("start_page")!!.contains("privacypolicy"))
    }

    @Test
    fun checkForUpdatesComparesWithTheServerBuild() {
        LocalApiServer().use { server ->
            val activity = option(com.briravo.easygeom.R.id.optionAboutFragment)
            server.reply("VVLS", JSONObject().put("Code", 200).put("VersionBuild", 1))
            activity.requireViewById<View>(R.id.btn_check_updates).performClick()
            LocalApiServer.waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(listOf("SCPR", "VVLS"), server.actions())
            assertEquals(RmdVersionIsLatest(App.instance.productName + "1.0").getMessage(activity), ShadowToast.getTextOfLatestToast())

            // a newer build on the server opens the store or the web page
            server.reply("VVLS", JSONObject().put("Code", 200).put("VersionBuild", 7))
            activity.requireViewById<View>(R.id.btn_check_updates).apply { isEnabled = true }.performClick()
            LocalApiServer.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        }
    }

    @Test
    fun toolbarCloseGoesBackToTheTopOfTheApp() {
        val activity = option(com.briravo.easygeom.R.id.navigation_me_option_device_emas_reg)
        App.instance.uiFlags.navigateTop = false
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        assertTrue(App.instance.uiFlags.navigateTop)
        assertTrue(activity.isFinishing)
    }
}
