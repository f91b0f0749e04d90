package com.briravo.eflib.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import app.config.ConfigManager
import com.briravo.easygeom.MainActivity
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.easygeom.PainterDriver
import com.briravo.eflib.ui.dialog.ColorDialog
import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.dialog.OptionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The settings screens: those that OptionActivity opens on the destination named by its nav_id extra, and those the Me tab opens in the main screen. */
@RunWith(RobolectricTestRunner::class)
class OptionActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun accept() = App.instance.agreementAccept()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The last screen built, which restart() takes down.
     */
    private lateinit var controller: ActivityController<*>

    private fun option(navId: Int): OptionActivity {
        val intent = Intent(context, OptionActivity::class.java).putExtra("nav_id", navId)
        controller = Robolectric.buildActivity(OptionActivity::class.java, intent).setup()
        val activity = controller.get() as OptionActivity
        idle()
        return activity
    }

    /** A settings screen that the Me tab opens in the main screen. */
    private fun meScreen(navId: Int): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get() as MainActivity
        idle()
        // MainActivity opens on its start destination. The Me tab's screens are reached by
        // navigating its host directly.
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
        // A refused count leaves the dialog open, so false means the dialog did not take the
        // value.
        return !dialog.isShowing
    }

    /** Taps a colour bar, picks a swatch in its dialog and confirms. */
    private fun colour(activity: Activity, barId: Int, swatchId: Int) {
        activity.requireViewById<View>(barId).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ColorDialog
        dialog.requireViewById<View>(swatchId).performClick()
        dialog.requireViewById<View>(R.id.btn_dialog_accept).performClick()
        idle()
    }

    /** Leaves the screen (it saves the profile when it stops) and starts the app again, which reads the profile file. */
    private fun restart() {
        controller.pause().stop().destroy()
        // onCreate runs the app's start again on the same Application, which reads the saved
        // profile and settings.
        context.onCreate()
    }

    @Test
    fun themeAndNightModeAreSavedAndAskForARecreate() {
        val activity = option(com.briravo.easygeom.R.id.navigation_me_option_device_emas_reg)
        // Cleared first, so the assertion sees the flag that the picks raised and not one left
        // from earlier.
        App.instance.uiFlags.recreateNeeded = false
        pick(activity, R.id.option_bar_theme, 2)
        pick(activity, R.id.option_bar_night, 1)
        assertEquals(2, App.instance.optionTheme)
        assertEquals(1, App.instance.optionNightMode)
        assertTrue(App.instance.uiFlags.recreateNeeded)
        // A new ConfigManager reads what was written to storage, not App's copy in memory.
        val saved = ConfigManager(context, "easygeom", 0)
        assertEquals(2, saved.themeRes)
        assertEquals(1, saved.nightMode)
    }

    // ST2: the point colour and size set on the paint screen are those of a point painted afterwards, after a restart too
    @Test
    fun pointColourAndSizeReachANewPointAndSurviveARestart() {
        val activity = meScreen(com.briravo.easygeom.R.id.me_option_account_navigation)
        activity.requireViewById<View>(com.briravo.easygeom.R.id.frcPaintRefs).performClick()
        colour(activity, com.briravo.easygeom.R.id.clsPaintPoint, R.id.btn_caption_dialog_color_green)
        assertTrue(count(activity, com.briravo.easygeom.R.id.nbaPaintPointSize, 30))
        restart()
        val point = PainterDriver().point(500f, 500f)
        assertEquals(30, point.element.findSlot("PointRadius").value.intValue())
        val fills = ArrayList<Int>()
        // A Canvas that records the paint colour of each path instead of drawing it.
        point.painter.drawFill(object : Canvas() {
            override fun drawPath(path: Path, paint: Paint) { fills.add(paint.color) }
        })
        // Exactly one filled path, in the green of the picked swatch.
        assertEquals(listOf(Color.parseColor("#008000")), fills)
    }

    // UI3, UI14: the swatch picked in the colour dialog is the colour the bar's preview shows
    @Test
    fun pickedSwatchShowsInTheColourBar() {
        val activity = meScreen(com.briravo.easygeom.R.id.me_option_account_navigation)
        activity.requireViewById<View>(com.briravo.easygeom.R.id.frcPaintRefs).performClick()
        colour(activity, com.briravo.easygeom.R.id.clsPaintLine, R.id.btn_caption_dialog_color_red)
        val preview = activity.requireViewById<ViewGroup>(com.briravo.easygeom.R.id.clsPaintLine).getChildAt(1)
        // The preview is the bar's second child; its GradientDrawable carries the picked colour.
        assertEquals(Color.RED, (preview.background as GradientDrawable).color!!.defaultColor)
    }

    // ST3: the length precision set on the precision screen survives a restart and is what a measured length shows
    @Test
    fun precisionSurvivesARestartAndShowsInAMeasuredLength() {
        val activity = meScreen(com.briravo.easygeom.R.id.me_option_device_emulator_navigation)
        // 9 is refused and leaves the dialog open; 6 is taken and saved.
        assertTrue(!count(activity, com.briravo.easygeom.R.id.barLengthAccuracy, 9))
        assertTrue(count(activity, com.briravo.easygeom.R.id.barLengthAccuracy, 6))
        restart()
        val painter = PainterDriver()
        painter.point(300f, 300f)
        painter.point(700f, 300f)
        // Selects every visible point; the next command measures the distance between the selected
        // ones.
        painter.run("element select [scope_visible]")
        painter.run("measure DIST [scope_selected]")
        painter.draw()
        // The only element with a distance slot. Its value shows six decimals, the precision set
        // above.
        val distance = painter.store.keyMap.values.single { it.element.slots.containsKey("DoubleDistance") }
        // 400 pixels apart, 100 pixels to the unit
        assertEquals("4.000000", distance.element.findSlot("DoubleDistance").value.toString())
    }

    @Test
    fun aboutOpensThePrivacyPolicyInTheBrowserScreen() {
        val activity = option(com.briravo.easygeom.R.id.optionAboutFragment)
        activity.requireViewById<View>(R.id.btn_privacy_policy).performClick()
        idle()
        val controller = Navigation.findNavController(activity, R.id.nav_host_fragment)
        assertEquals(com.briravo.easygeom.R.id.browserFragment, controller.currentDestination!!.id)
        // The browser screen gets the page as its start_page argument.
        assertTrue(controller.currentBackStackEntry!!.arguments!!.getString("start_page")!!.contains("privacypolicy"))
    }

    @Test
    fun toolbarCloseGoesBackToTheTopOfTheApp() {
        val activity = option(com.briravo.easygeom.R.id.navigation_me_option_device_emas_reg)
        // Cleared first, so only the close action can raise it.
        App.instance.uiFlags.navigateTop = false
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        // The close action is the first item of the toolbar menu.
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        assertTrue(App.instance.uiFlags.navigateTop)
        assertTrue(activity.isFinishing)
    }
}
