/*
 * Drives the Me tab of MainActivity under Robolectric, taps its rows and the logo, and checks the
 * title bars of whatever screen each tap shows. A tap either shows a screen inside MainActivity or
 * starts an OptionActivity by intent, and the helpers read titles in both cases. The main looper
 * is paused, so every step idles it to run posted work; idleAll also moves its clock on. The
 * update check runs against the server that ServerDriver starts on a local port. The permission
 * list is measured and laid out by hand so that its first row exists.
 */
package com.briravo.easygeom.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.briravo.easygeom.MainActivity
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.reminder.RmdVersionIsBeta
import com.briravo.eflib.interaction.reminder.RmdVersionIsLatest
import com.briravo.eflib.network.api.ServerDriver
import com.briravo.eflib.ui.activity.OptionActivity
import com.briravo.eflib.ui.activity.option.OptionAboutFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The "Me" tab: each row and the logo open a screen of their own under one title bar; About checks for updates; the permission screen lists the app's permissions. */
@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {

    /**
     * Runs before every test, so each freshly built MainActivity finds the agreement already
     * accepted in App.instance.
     */
    @Before
    fun accept() = App.instance.agreementAccept()

    /**
     * Runs only the tasks already due on the paused main looper, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun meTab(): MainActivity {
        // setup() takes the activity through create, start and resume; the idle after it lets the
        // nav host finish its posted work.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_tool)
        // Lets the navigation to nav_tool commit, so the rows that the callers look up are in the
        // view tree.
        idle()
        return activity
    }

    /**
     * Advances the looper clock by one second, so delayed tasks due within that second also run,
     * not only those due now.
     */
    private fun idleAll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The titles of the title bars shown in the activity's window. */
    private fun titleBars(activity: Activity): List<String> {
        val titles = ArrayList<String>()
        fun collect(view: View) {
            // Returning here skips the whole subtree, so toolbars of hidden or GONE screens are
            // not counted.
            if (view.visibility != View.VISIBLE) return
            // The string template turns a null title into the text "null" rather than failing.
            if (view is Toolbar) titles.add("${view.title}")
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        // Starting from the decor view takes in the activity's own toolbar as well as those inside
        // fragments.
        collect(activity.window.decorView)
        return titles
    }

    /** Taps a row of the Me tab and reads the title bars of the screen it opens, in the main screen or in OptionActivity. */
    private fun titleBarsOpenedBy(activity: MainActivity, rowId: Int): List<String> {
        activity.requireViewById<View>(rowId).performClick()
        idleAll()
        // nextStartedActivity consumes the intent. Null means the row showed its screen inside
        // MainActivity, so titles are read there, and back is pressed afterwards to return to the
        // Me tab before the next row.
        val next = shadowOf(activity).nextStartedActivity
            ?: return titleBars(activity).also { activity.onBackPressedDispatcher.onBackPressed(); idleAll() }
        // The started intent must name OptionActivity explicitly; component!! fails on an implicit
        // intent.
        assertEquals(OptionActivity::class.java.name, next.component!!.className)
        // Built from the captured intent, so its extras pick the destination; MainActivity stays
        // on the Me tab, so no back press is needed.
        val option = Robolectric.buildActivity(OptionActivity::class.java, next).setup().get()
        idleAll()
        return titleBars(option)
    }

    @Test
    fun eachEntryOpensItsOwnScreenUnderOneTitleBarWithItsTitle() {
        val activity = meTab()
        // One visible toolbar is expected, titled with the product name, " | ", then the screen's
        // title.
        fun bar(title: Int) = listOf(App.instance.productName + " | " + activity.getString(title))
        // Rows are checked in turn; each helper call leaves MainActivity back on the Me tab for
        // the next one.
        assertEquals(bar(R.string.option_color_name), titleBarsOpenedBy(activity, R.id.meOptionDarkTheme))
        assertEquals(bar(R.string.title_option_member), titleBarsOpenedBy(activity, R.id.meOptionMultiLang))
        assertEquals(bar(R.string.title_converters), titleBarsOpenedBy(activity, R.id.meOptionNotation))
        assertEquals(bar(R.string.os_option_preference), titleBarsOpenedBy(activity, R.id.meOptionDecimal))
        assertEquals(bar(R.string.label_option_accuracy), titleBarsOpenedBy(activity, R.id.meOptionScheme))
        assertEquals(bar(R.string.title_option_permission), titleBarsOpenedBy(activity, R.id.meOptionAccuracy))
        assertEquals(bar(R.string.title_option_about), titleBarsOpenedBy(activity, R.id.meIconLogo))
        assertEquals(bar(R.string.option_unlock), titleBarsOpenedBy(activity, R.id.meOptionUnlock))
        // back on the Me tab after the screens opened in the main screen
        assertEquals(bar(R.string.label_me), titleBars(activity))
        // from the paint style screen straight to the tutorial tab: the tutorial's own title
        activity.requireViewById<View>(R.id.meOptionDarkTheme).performClick()
        idleAll()
        // Switches tabs while the paint style screen is still showing inside MainActivity; the
        // assertion requires that its title bar is gone.
        activity.requireViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.points
        idleAll()
        assertEquals(bar(R.string.option_tutorial_name), titleBars(activity))
    }

    // ST5, ST6: the logo opens About, whose update check compares this build with the server's latest
    @Test
    fun logoOpensAboutWhoseUpdateButtonChecksTheServerBuild() {
        // use closes the server and clears the website properties even when an assertion fails.
        ServerDriver().use { driver ->
            val activity = meTab()
            activity.requireViewById<View>(R.id.meIconLogo).performClick()
            val about = Robolectric.buildActivity(OptionActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            idle()
            // The nav host's primary navigation fragment is its current destination, so this
            // checks that the logo led to About.
            val host = about.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            assertTrue(host.childFragmentManager.primaryNavigationFragment is OptionAboutFragment)

            val check = about.requireViewById<View>(R.id.btn_check_updates)
            // Product name and "1.0" are joined with no space between them.
            val version = App.instance.productName + "1.0"
            // the stand-in's latest build is the app's own by default
            check.performClick()
            // The check runs on a request thread that posts to the main looper; waitFor polls up
            // to 1000 times, sleeping 10 ms and idling between polls.
            ServerDriver.waitFor { ShadowToast.shownToastCount() == 1 }
            assertEquals(RmdVersionIsLatest(version).getMessage(about), ShadowToast.getTextOfLatestToast())

            // a newer build on the server opens the store or the web page
            driver.server.latestBuild = App.instance.versionBuild + 1
            check.apply { isEnabled = true }.performClick()
            // peek leaves the intent in place, so nextStartedActivity below still returns it.
            ServerDriver.waitFor { shadowOf(about).peekNextStartedActivity() != null }
            val opened = shadowOf(about).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertTrue(opened.dataString!!.startsWith("http://" + driver.server.host() + "/a/"))

            // an older one: this build is a beta
            driver.server.latestBuild = App.instance.versionBuild - 1
            check.apply { isEnabled = true }.performClick()
            // The second toast of the test, after the "latest" one.
            ServerDriver.waitFor { ShadowToast.shownToastCount() == 2 }
            assertEquals(RmdVersionIsBeta(version).getMessage(about), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun permissionScreenShowsEachStateAndOpensTheSystemSettings() {
        val me = meTab()
        me.requireViewById<View>(R.id.meOptionAccuracy).performClick()
        val activity = Robolectric.buildActivity(OptionActivity::class.java, shadowOf(me).nextStartedActivity).setup().get()
        idle()
        val list = activity.requireViewById<RecyclerView>(com.briravo.eflib.R.id.recycler_view)
        // Measuring and laying out at an exact 1080 by 1500 makes the RecyclerView bind rows;
        // without it findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1500)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val texts = ArrayList<String>()
        // Unlike titleBars, this gathers every TextView regardless of visibility.
        fun collect(view: View) {
            if (view is TextView) texts.add(view.text.toString())
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(row)
        // nothing refused yet on a first start
        assertEquals(true, texts.contains(activity.getString(com.briravo.eflib.R.string.permission_granted)))
        assertEquals(true, texts.contains(activity.getString(App.instance.permissionList[0].titleRes)))

        activity.requireViewById<View>(com.briravo.eflib.R.id.option_permission_open).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this package through a package: URI.
        assertEquals("package:" + activity.packageName, settings.dataString)
    }
}
