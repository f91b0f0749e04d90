/*
 * Covers the first-start agreement screen that WelcomeActivity opens on WelcomeFragment. Accepting
 * stores the agreement and closes the screen. Refusing leaves it expired, raises the
 * agreementRefused flag and also closes the screen. The privacy-policy button navigates to
 * WebFragment and loads the policy page.
 */
package com.briravo.eflib.ui.activity

import android.app.Application
import android.view.View
import android.webkit.WebView
import androidx.navigation.fragment.NavHostFragment
import app.login2.LoginReminder
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.ui.activity.web.WebFragment
import com.briravo.eflib.ui.activity.welcome.WelcomeFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelcomeActivityTest {

    /**
     * Calls init on App.instance with a plain Application before each test. The first test relies
     * on the agreement being expired at this point.
     */
    @Before
    fun initApp() {
        val context = RuntimeEnvironment.getApplication()
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
    }

    private fun start() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    /**
     * The fragment the navigation host currently shows, or null if it shows none.
     */
    private fun current(activity: WelcomeActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    @Test
    fun acceptStoresTheAgreement() {
        assertTrue(App.instance.agreementExpired())
        val activity = start()
        assertTrue(current(activity) is WelcomeFragment)

        activity.requireViewById<View>(R.id.btn_fragment_welcome_accept).performClick()

        assertFalse(App.instance.agreementExpired())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refuseLeavesTheAgreementExpired() {
        val activity = start()
        activity.requireViewById<View>(R.id.btn_fragment_welcome_refuse).performClick()

        assertTrue(App.instance.agreementExpired())
        assertTrue(App.instance.uiFlags.agreementRefused)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privacyPolicyOpensInTheWebPage() {
        val activity = start()
        activity.requireViewById<View>(R.id.btn_fragment_welcome_privacy_policy).performClick()
        // The navigation to the web page is posted, so the main looper is idled before the current
        // fragment is read.
        ShadowLooper.idleMainLooper()

        assertTrue(current(activity) is WebFragment)
        val web = activity.requireViewById<WebView>(R.id.fld_activity_web_view)
        // Only the end of the URL is checked: the app id given to init followed by the policy page
        // name.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/easygeom/about_privacypolicy_2"))
    }
}
