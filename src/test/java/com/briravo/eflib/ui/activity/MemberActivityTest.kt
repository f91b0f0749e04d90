/*
 * Runs the membership screens under Robolectric against a ServerDriver that each test opens with
 * use, so its server state lasts only for that test's block. A test types into fields and clicks
 * buttons, then waits on the main looper with waitFor or idle until the screen finishes or a new
 * ConfirmDialog or toast appears. Afterwards it checks App.instance's member state and the profile
 * bundles. App.instance is shared across tests, so the Before step resets it first. The helpers
 * chain these steps, and several of them capture the latest dialog before a click so they can tell
 * the dialog that click produced from an older one.
 */
package com.briravo.eflib.ui.activity

import android.view.View
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.network.api.ServerDriver
import com.briravo.eflib.network.api.ServerDriver.Companion.MAIL
import com.briravo.eflib.network.api.ServerDriver.Companion.idle
import com.briravo.eflib.network.api.ServerDriver.Companion.type
import com.briravo.eflib.network.api.ServerDriver.Companion.waitFor
import app.login2.LoginReminder
import com.briravo.eflib.storage.profile.v1.PersonalBundle
import com.briravo.eflib.storage.profile.v1.ProfilePackage
import java.io.File
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import com.briravo.eflib.ui.dialog.StringDialog
import com.briravo.eflib.ui.dialog.ConfirmDialog
import com.briravo.eflib.interaction.exception.ExcNetwork
import com.briravo.eflib.interaction.reminder.RmdInvalidVerifyCode
import com.briravo.eflib.interaction.reminder.RmdPasswordConfirmMismatch
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import com.briravo.eflib.ui.activity.option.OptionMemberLoginFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Membership: the member centre, login by mail code or password, the profile, the password and the account, against the app server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MemberActivityTest {

    /**
     * The Robolectric application, used for string resources and for the data directory that the
     * saved profile lives under.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun accept() {
        // Each test starts with the agreement accepted on the shared App.
        App.instance.agreementAccept()
        // one App serves every test: the screen flags that earlier tests raised are down, as at a new start
        App.instance.uiFlags.navigateTop = false
        App.instance.uiFlags.navigateUp = false
    }

    /** Waits for the dialog that a request's outcome shows, after the one shown before. */
    private fun nextDialog(before: android.app.Dialog?): ConfirmDialog {
        // The dialogs are compared by identity (!==), so the same dialog object shown again does
        // not count as new. With before null, any ConfirmDialog satisfies the wait, including one
        // left over from an earlier step.
        waitFor { ShadowDialog.getLatestDialog().let { it !== before && it is ConfirmDialog } }
        return ShadowDialog.getLatestDialog() as ConfirmDialog
    }

    /**
     * Clicks OK on the latest ConfirmDialog, which callers have already waited for with
     * nextDialog. The following idle runs the posted work, so the screen's finish can be seen
     * right after.
     */
    private fun tapOkOfTheReminder() {
        (ShadowDialog.getLatestDialog() as ConfirmDialog).requireViewById<View>(R.id.btnOk).performClick()
        idle()
    }

    /** The fragment that the screen's navigation host shows. */
    private fun shown(activity: OptionActivity) = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!

    /** Sets the password through the security screens: the mail code, then the new password twice. */
    private fun setPassword(driver: ServerDriver, password: String) {
        // Captured before any click, so that nextDialog at the end waits for the dialog this flow
        // shows rather than one left by an earlier step.
        val before = ShadowDialog.getLatestDialog()
        val activity = driver.member(R.id.fragment_member_password_set)
        // requestCode gets the mail, the mail field, the send button and the code field, and
        // returns the code that the next line types back in.
        val code = driver.requestCode(activity, MAIL, R.id.member_email, R.id.member_verify_and_submit, R.id.member_code)
        type(activity, R.id.member_code, code)
        activity.requireViewById<View>(R.id.member_confirm_and_submit).performClick()
        // The new-password fields exist only once the code is accepted, so typing waits until
        // member_password is found.
        waitFor { activity.findViewById<View>(R.id.member_password) != null }

        type(activity, R.id.member_password, password)
        // The confirmation differs by a trailing x, for example abc123 against abc123x, so the
        // submit is refused with the mismatch toast and the screen stays open.
        type(activity, R.id.member_password_confirm, password + "x")
        activity.requireViewById<View>(R.id.member_submit).performClick()
        idle()
        assertEquals(RmdPasswordConfirmMismatch().getMessage(activity), ShadowToast.getTextOfLatestToast())

        type(activity, R.id.member_password_confirm, password)
        // The button is enabled explicitly before the second submit, so the click goes through
        // whatever state the refused submit left it in.
        activity.requireViewById<View>(R.id.member_submit).apply { isEnabled = true }.performClick()
        nextDialog(before)
        tapOkOfTheReminder()
        // The screen finishes only after the success reminder has been dismissed with OK.
        assertTrue(activity.isFinishing)
    }

    /** Logs in with a member id or mail and a password; the screen, finishing when the login held. */
    private fun loginByPassword(driver: ServerDriver, account: String, password: String): MemberActivity {
        val before = ShadowDialog.getLatestDialog()
        val activity = driver.member(R.id.fragment_member_login_password)
        type(activity, R.id.login_password_mail_text, account)
        type(activity, R.id.login_password_text, password)
        activity.requireViewById<View>(R.id.login_password_submit).performClick()
        // Waiting ends either on success, when the screen finishes, or on a refusal, when a dialog
        // other than the earlier one appears. Callers tell the two apart by isFinishing.
        waitFor { activity.isFinishing || ShadowDialog.getLatestDialog() !== before }
        return activity
    }

    /**
     * With a null nickname the profile is submitted unchanged. The token test uses this to send a
     * profile request without an edit.
     */
    private fun editNickname(driver: ServerDriver, nickname: String?): MemberActivity {
        val activity = driver.member(R.id.fragment_member_profile)
        if (nickname != null) {
            activity.requireViewById<View>(R.id.bar_nickname).performClick()
            // The nickname bar opens a StringDialog. Its field is set and confirmed before the
            // profile is submitted.
            val dialog = ShadowDialog.getLatestDialog() as StringDialog
            dialog.fldString.setText(nickname)
            dialog.requireViewById<View>(R.id.btnConfirm).performClick()
            idle()
        }
        activity.requireViewById<View>(R.id.button_submit).performClick()
        waitFor { activity.isFinishing }
        return activity
    }

    @Test
    fun memberCentreShowsTheLoginRowToGuestsAndTheAccountRowsToMembers() {
        ServerDriver().use { driver ->
            val guest = driver.memberCentre()
            assertEquals(View.VISIBLE, guest.requireViewById<View>(R.id.option_guest).visibility)
            assertEquals(View.GONE, guest.requireViewById<View>(R.id.option_member_profile).visibility)
            guest.requireViewById<View>(R.id.option_guest).performClick()
            idle()
            shown(guest).requireView().requireViewById<View>(R.id.option_login_mail).performClick()
            // The intent is only recorded by the shadow, not launched. Its nav_id extra names the
            // destination, and getIntExtra falls back to 0 if the extra is missing.
            val next = shadowOf(guest).nextStartedActivity
            assertEquals(MemberActivity::class.java.name, next.component!!.className)
            assertEquals(R.id.fragment_member_login_mail, next.getIntExtra("nav_id", 0))

            // After the mail login, a freshly built member centre must hide the guest row and
            // offer the profile row.
            driver.loginByMail()
            val member = driver.memberCentre()
            assertEquals(View.GONE, member.requireViewById<View>(R.id.option_guest).visibility)
            member.requireViewById<View>(R.id.option_member_profile).performClick()
            assertEquals(R.id.fragment_member_profile,
                shadowOf(member).nextStartedActivity.getIntExtra("nav_id", 0))
        }
    }

    @Test
    fun logoutMakesTheGuestCurrentAgain() {
        ServerDriver().use { driver ->
            driver.loginByMail()
            val activity = driver.memberCentre()
            // The check runs on the same activity without rebuilding it, so logout must update the
            // centre in place.
            activity.requireViewById<View>(R.id.option_member_logout).performClick()
            idle()
            assertFalse(App.instance.memberCheck())
            assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.option_guest).visibility)
        }
    }

    @Test
    fun aFirstMailLoginMakesTheMemberAndALaterOneFindsTheSameMember() {
        ServerDriver().use { driver ->
            val member = driver.loginByMail()
            assertEquals(MAIL, SecurityBundle.from(App.instance.profile).mail)
            driver.logout()
            assertEquals(member, driver.loginByMail())
            assertNotEquals(member, driver.loginByMail("carol@example.com"))
        }
    }

    @Test
    fun aWrongMailCodeIsRefused() {
        ServerDriver().use { driver ->
            val activity = driver.member(R.id.fragment_member_login_mail)
            val code = driver.requestCode(activity, MAIL, R.id.mail_login_verify_text, R.id.login_mail_verify_submit, R.id.edc_email_code)
            // The typed code always differs from the real one: 000000 is typed unless the real
            // code is 000000, in which case 111111 is.
            type(activity, R.id.edc_email_code, if (code == "000000") "111111" else "000000")
            activity.requireViewById<View>(R.id.button_mail_submit).performClick()
            val dialog = nextDialog(null)
            assertEquals(context.getString(R.string.stringServerVerificationFailed), dialog.message)
            assertFalse(App.instance.memberCheck())
        }
    }

    @Test
    fun aMalformedMailCodeIsRefusedBeforeSending() {
        ServerDriver().use { driver ->
            val activity = driver.member(R.id.fragment_member_login_mail)
            driver.requestCode(activity, MAIL, R.id.mail_login_verify_text, R.id.login_mail_verify_submit, R.id.edc_email_code)
            // Five characters including a letter, refused by the screen with a toast before any
            // request. That is why no dialog is awaited here.
            type(activity, R.id.edc_email_code, "12a45")
            activity.requireViewById<View>(R.id.button_mail_submit).performClick()
            idle()
            assertEquals(RmdInvalidVerifyCode().getMessage(activity), ShadowToast.getTextOfLatestToast())
            assertFalse(App.instance.memberCheck())
        }
    }

    @Test
    fun anUnreachableServerIsReportedAsANetworkError() {
        ServerDriver().use { driver ->
            driver.server.close()
            val activity = driver.member(R.id.fragment_member_login_mail)
            type(activity, R.id.mail_login_verify_text, MAIL)
            activity.requireViewById<View>(R.id.login_mail_verify_submit).performClick()
            assertEquals(ExcNetwork().getMessage(activity), nextDialog(null).message)
        }
    }

    @Test
    fun aSetPasswordLogsTheMemberIn() {
        ServerDriver().use { driver ->
            val member = driver.loginByMail()
            setPassword(driver, "abc123")
            driver.logout()

            // A wrong password, abc124 against abc123, keeps the screen open with the invalid
            // identification dialog, and nobody is logged in.
            assertFalse(loginByPassword(driver, MAIL, "abc124").isFinishing)
            assertEquals(context.getString(R.string.stringServerMemberInvalidIdentification),
                (ShadowDialog.getLatestDialog() as ConfirmDialog).message)
            assertFalse(App.instance.memberCheck())

            // This login uses the member id rather than the mail, and it must store that id in the
            // security bundle.
            assertTrue(loginByPassword(driver, member, "abc123").isFinishing)
            assertEquals(member, SecurityBundle.from(App.instance.profile).member)
        }
    }

    @Test
    fun aClearedPasswordNoLongerLogsIn() {
        ServerDriver().use { driver ->
            val member = driver.loginByMail()
            setPassword(driver, "abc123")
            val activity = driver.member(R.id.fragment_member_password_clear)
            val code = driver.requestCode(activity, MAIL, R.id.mail_password_clear_verify_text,
                R.id.password_clear_mail_verify_submit, R.id.mail_password_clear_submit_text)
            type(activity, R.id.mail_password_clear_submit_text, code)
            // Captured after the code is typed but before the submit, so only the dialog this
            // submit produces ends the wait.
            val before = ShadowDialog.getLatestDialog()
            activity.requireViewById<View>(R.id.password_clear_mail_submit).performClick()
            nextDialog(before)
            tapOkOfTheReminder()
            assertTrue(activity.isFinishing)
            driver.logout()

            assertFalse(loginByPassword(driver, member, "abc123").isFinishing)
            assertFalse(App.instance.memberCheck())
        }
    }

    @Test
    fun anEditedProfileComesBackWithTheNextLogin() {
        ServerDriver().use { driver ->
            driver.loginByMail()
            editNickname(driver, "Carol")
            driver.logout()
            // the login answer overwrites the stored profile with the server's copy
            driver.loginByMail()
            assertEquals("Carol", PersonalBundle.from(App.instance.profile).nickName)
        }
    }

    @Test
    fun anExpiredTokenIsRefreshedBeforeTheRequest() {
        ServerDriver().use { driver ->
            driver.loginByMail()
            val security = SecurityBundle.from(App.instance.profile)
            val old = security.tokenAccess
            // tokenExpire is in seconds, so this sets the expiry 10 seconds in the past.
            security.tokenExpire = System.currentTimeMillis() / 1000 - 10
            assertTrue(editNickname(driver, null).isFinishing)
            // security is the bundle read before the request. The assertions see the refresh only
            // through this same object.
            assertNotEquals(old, security.tokenAccess)
            assertTrue(security.tokenExpire > System.currentTimeMillis() / 1000)
        }
    }

    /** Taps a row of the member centre that opens MemberActivity, goes through that screen, and comes back. */
    private fun through(centre: ActivityController<OptionActivity>, row: Int, use: (MemberActivity) -> Unit) {
        // Member-centre rows start MemberActivity by intent. Robolectric only records that intent,
        // so the screen is built from it below.
        shown(centre.get()).requireView().requireViewById<View>(row).performClick()
        idle()
        val started = shadowOf(centre.get()).nextStartedActivity
        // The centre is paused and stopped while the member screen runs, then restarted and
        // resumed, so it passes through its lifecycle callbacks as on a real return.
        centre.pause().stop()
        use(Robolectric.buildActivity(MemberActivity::class.java, started).setup().get().also { idle() })
        centre.restart().start().resume()
        idle()
    }

    // MB2, MB8: logged in and closed from the member centre, each screen steps back once; login stays open after
    @Test
    fun closingTheAccountRemovesTheMember() {
        ServerDriver().use { driver ->
            val centre = driver.memberCentreScreen()
            centre.get().requireViewById<View>(R.id.option_guest).performClick()
            idle()
            var member = ""
            through(centre, R.id.option_login_mail) { member = driver.loginByMail(activity = it) }
            // The security row opens within the centre rather than starting an activity, so it is
            // tapped directly. Closing the account then goes through through.
            shown(centre.get()).requireView().requireViewById<View>(R.id.option_member_security).performClick()
            idle()
            through(centre, R.id.member_close) { activity ->
                val code = driver.requestCode(activity, MAIL, R.id.verifyMail, R.id.verifyToolbar, R.id.verifyOldPassword)
                type(activity, R.id.verifyOldPassword, code)
                activity.requireViewById<View>(R.id.submitToolbar).performClick()
                waitFor { activity.isFinishing }
                assertFalse(App.instance.memberCheck())
                // A fresh ProfilePackage reloads profile.efp from disk. This checks that the
                // member's entry is gone from the saved file, not just from memory.
                val saved = ProfilePackage(LoginReminder(context), File(File(context.dataDir, "app_data"), "profile.efp"),
                    App.instance.instanceId)
                saved.load()
                assertFalse(saved.profileMap.keySet().contains(member))
            }
            val guest = shown(centre.get()).requireView().requireViewById<View>(R.id.option_guest)
            assertEquals(View.VISIBLE, guest.visibility)
            guest.performClick()
            idle()
            assertTrue(shown(centre.get()) is OptionMemberLoginFragment)
            // the server forgot the member: the same mail makes a new one
            assertNotEquals(member, driver.loginByMail())
        }
    }

    @Test
    fun theServiceOrderAnswersUnpaid() {
        ServerDriver().use { driver ->
            driver.loginByMail()
            val activity = driver.member(R.id.fragment_member_service)
            val before = ShadowDialog.getLatestDialog()
            activity.requireViewById<View>(R.id.member_service_alipay).performClick()
            ServerDriver.waitForRelease()
            // The order answer shows no dialog, since the latest dialog is still the one from
            // before the tap.
            assertTrue(ShadowDialog.getLatestDialog() === before)
            // The unpaid answer is read from the EfLib log tag, and memberType stays 1.
            assertTrue(ShadowLog.getLogsForTag("EfLib").any { it.msg.contains("\"Paid\":false") })
            assertEquals(1, SecurityBundle.from(App.instance.profile).memberType)
        }
    }
}
