package com.briravo.eflib.network.api

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import com.briravo.eflib.ui.activity.MemberActivity
import com.briravo.eflib.ui.activity.OptionActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.AppServer

/**
 * Runs the app against the app server stand-in (stubs/server) on a free port of this machine, pointed at it
 * through eflib.website.protocol/host, with the network online; drives the member screens as a user does.
 */
class ServerDriver : AutoCloseable {

    /**
     * Port 0 lets the system pick a free port, which host() then reports.
     */
    val server = AppServer(0)

    init {
        System.setProperty("eflib.website.protocol", "http://")
        System.setProperty("eflib.website.host", server.host())
        online()
    }

    override fun close() {
        server.close()
        System.clearProperty("eflib.website.protocol")
        System.clearProperty("eflib.website.host")
    }

    /** MemberActivity on one of its destinations. */
    fun member(navId: Int): MemberActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MemberActivity::class.java).putExtra("nav_id", navId)
        // setup() takes the screen through create, start and resume; idle() then runs what those
        // steps posted to the main looper.
        val activity = Robolectric.buildActivity(MemberActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** The member centre, in OptionActivity. */
    fun memberCentre(): OptionActivity = memberCentreScreen().get()

    /** The member centre's screen, for a test that leaves it and comes back. */
    fun memberCentreScreen(): ActivityController<OptionActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), OptionActivity::class.java)
            .putExtra("nav_id", com.briravo.easygeom.R.id.navigation_me_option_paint)
        val screen = Robolectric.buildActivity(OptionActivity::class.java, intent).setup()
        idle()
        return screen
    }

    /** On a screen that asks for a mail code: types the mail, sends, waits for the code field; the code "mailed". */
    fun requestCode(activity: Activity, mail: String, mailField: Int, send: Int, codeField: Int): String {
        type(activity, mailField, mail)
        activity.requireViewById<View>(send).performClick()
        waitFor { activity.findViewById<View>(codeField) != null }
        return server.code(mail)
    }

    /** Logs in by mail code through the mail login screens; the member id that the stand-in gave. */
    fun loginByMail(mail: String = MAIL, activity: MemberActivity = member(R.id.fragment_member_login_mail)): String {
        val code = requestCode(activity, mail, R.id.mail_login_verify_text, R.id.login_mail_verify_submit, R.id.edc_email_code)
        type(activity, R.id.edc_email_code, code)
        activity.requireViewById<View>(R.id.button_mail_submit).performClick()
        // The login screen finishes itself once the login has held.
        waitFor { activity.isFinishing }
        assertTrue(App.instance.memberCheck())
        return SecurityBundle.from(App.instance.profile).member
    }

    /** Logs out from the member centre. */
    fun logout() {
        memberCentre().requireViewById<View>(R.id.option_member_logout).performClick()
        idle()
    }

    companion object {
        const val MAIL = "bob@example.com"

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        fun type(activity: Activity, id: Int, text: String) = activity.requireViewById<EditText>(id).setText(text)

        /** Gives the active network the internet capability, which Networks.hasConnection looks for. */
        fun online() = network(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        fun offline() = network()

        /**
         * With no capability given, the active network stays but has no internet, which
         * Networks.hasConnection reads as offline.
         */
        private fun network(vararg capability: Int) {
            val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            capability.forEach { shadowOf(capabilities).addCapability(it) }
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        }

        /** The request threads post their outcome to the main looper, which the test runs by hand. */
        fun waitFor(done: () -> Boolean) {
            // about 10 s at most, counted in sleeps: the clock may be Robolectric's
            for (i in 0 until 1000) {
                // This never fails on its own. After 1000 tries it just returns, and the caller's
                // next assertion reports the miss.
                if (done()) break
                Thread.sleep(10)
                idle()
            }
            // One more run of the looper, so whatever the last outcome posted has run as well.
            idle()
        }

        /** Waits until the request chain that holds the API invoker's data now ends by closing the invoker. */
        fun waitForRelease() {
            // Compared by identity: the chain is over when the invoker holds a different data
            // object, even one equal to the old.
            val data = ApiInvoker.getInstance().getApiData()
            waitFor { ApiInvoker.getInstance().getApiData() !== data }
        }
    }
}
