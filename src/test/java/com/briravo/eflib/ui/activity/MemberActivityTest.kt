package com.briravo.eflib.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.network.api.LocalApiServer
import app.login2.LoginReminder
import com.briravo.eflib.storage.profile.v1.PersonalBundle
import com.briravo.eflib.storage.profile.v1.ProfilePackage
import java.io.File
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import com.briravo.eflib.ui.dialog.StringDialog
import com.briravo.eflib.ui.dialog.ConfirmDialog
import com.briravo.eflib.interaction.reminder.RmdInvalidVerifyCode
import com.briravo.eflib.interaction.reminder.RmdPasswordConfirmMismatch
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Membership: the member centre, login by mail code or password, the profile update and logout, against a local API server. */
@RunWith(RobolectricTestRunner::class)
class MemberActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun accept() = App.instance.agreementAccept()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun member(navId: Int): MemberActivity {
        val intent = Intent(context, MemberActivity::class.java).putExtra("nav_id", navId)
        val activity = Robolectric.buildActivity(MemberActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun memberCentre(): OptionActivity {
        val intent = Intent(context, OptionActivity::class.java)
            .putExtra("nav_id", com.briravo.easygeom.R.id.navigation_me_option_paint)
        val activity = Robolectric.buildActivity(OptionActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun type(activity: MemberActivity, id: Int, text: String) =
        activity.requireViewById<EditText>(id).setText(text)

    private fun loginReply() = JSONObject().put("Code", 200).put("Member", "M200")
        .put("Access", LocalApiServer.TOKEN).put("Refresh", LocalApiServer.TOKEN)
        .put("Expire", System.currentTimeMillis() / 1000 + 3600).put("Abandon", System.currentTimeMillis() / 1000 + 7200)
        .put("Mail", "bob@example.com").put("Mobile", "").put("Secret", "abc").put("SecurityFlags", 0)
        .put("Avatar", "").put("NickName", "Bob").put("TrueName", "").put("Address", "")
        .put("Birthday", "").put("Gender", 0).put("PersonalFlags", 0)

    @Test
    fun memberCentreShowsTheLoginRowToGuestsAndTheAccountRowsToMembers() {
        val guest = memberCentre()
        assertEquals(View.VISIBLE, guest.requireViewById<View>(R.id.option_guest).visibility)
        assertEquals(View.GONE, guest.requireViewById<View>(R.id.option_member_profile).visibility)
        guest.requireViewById<View>(R.id.option_guest).performClick()
        idle()
        val host = guest.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        host.childFragmentManager.primaryNavigationFragment!!.requireView()
            .requireViewById<View>(R.id.option_login_mail).performClick()
        val next = shadowOf(guest).nextStartedActivity
        assertEquals(MemberActivity::class.java.name, next.component!!.className)
        assertEquals(R.id.fragment_member_login_mail, next.getIntExtra("nav_id", 0))

        LocalApiServer.loginMember()
        val member = memberCentre()
        assertEquals(View.GONE, member.requireViewById<View>(R.id.option_guest).visibility)
        member.requireViewById<View>(R.id.option_member_profile).performClick()
        assertEquals(R.id.fragment_member_profile, shadowOf(member).nextStartedActivity.getIntExtra("nav_id", 0))
    }

    @Test
    fun logoutMakesTheGuestCurrentAgain() {
        LocalApiServer.loginMember()
        val activity = memberCentre()
        activity.requireViewById<View>(R.id.option_member_logout).performClick()
        idle()
        assertFalse(App.instance.memberCheck())
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.option_guest).visibility)
    }

    @Test
    fun loginByMailCodeMakesTheMemberCurrent() {
        LocalApiServer().use { server ->
            server.reply("VLMS", loginReply())
            val activity = member(R.id.fragment_member_login_mail)
            type(activity, R.id.mail_login_verify_text, "bob@example.com")
            activity.requireViewById<View>(R.id.login_mail_verify_submit).performClick()
            LocalApiServer.waitFor { activity.findViewById<View>(R.id.edc_email_code) != null }
            assertEquals("bob@example.com", server.requests[1].getString("Mail"))

            type(activity, R.id.edc_email_code, "123456")
            activity.requireViewById<View>(R.id.button_mail_submit).performClick()
            LocalApiServer.waitFor { activity.isFinishing }
            assertEquals(listOf("SCPR", "SCMV", "VLMS"), server.actions())
            assertEquals("123456", server.requests[2].getString("Verify"))
            assertTrue(App.instance.memberCheck())
            assertEquals("M200", SecurityBundle.from(App.instance.profile).member)
            assertEquals("Bob", PersonalBundle.from(App.instance.profile).nickName)
        }
    }

    @Test
    fun aMalformedMailCodeIsRefusedBeforeSending() {
        LocalApiServer().use { server ->
            val activity = member(R.id.fragment_member_login_mail)
            type(activity, R.id.mail_login_verify_text, "bob@example.com")
            activity.requireViewById<View>(R.id.login_mail_verify_submit).performClick()
            LocalApiServer.waitFor { activity.findViewById<View>(R.id.edc_email_code) != null }
            type(activity, R.id.edc_email_code, "12a45")
            activity.requireViewById<View>(R.id.button_mail_submit).performClick()
            idle()
            assertEquals(RmdInvalidVerifyCode().getMessage(activity), ShadowToast.getTextOfLatestToast())
            assertEquals(listOf("SCPR", "SCMV"), server.actions())
            assertFalse(App.instance.memberCheck())
        }
    }

    @Test
    fun loginByPasswordSendsTheHashNotThePassword() {
        LocalApiServer().use { server ->
            server.reply("VLPS", loginReply())
            val activity = member(R.id.fragment_member_login_password)
            type(activity, R.id.login_password_mail_text, "bob@example.com")
            type(activity, R.id.login_password_text, "secret123")
            activity.requireViewById<View>(R.id.login_password_submit).performClick()
            LocalApiServer.waitFor { server.actions().contains("VLPS") && App.instance.memberCheck() }
            val sent = server.requests.last()
            assertEquals("bob@example.com", sent.getString("Mail"))
            assertTrue(sent.getString("Password").isNotEmpty() && sent.getString("Password") != "secret123")
            assertEquals("M200", SecurityBundle.from(App.instance.profile).member)
        }
    }

    @Test
    fun profileUpdateSendsTheNewNickname() {
        LocalApiServer().use { server ->
            LocalApiServer.loginMember()
            val activity = member(R.id.fragment_member_profile)
            activity.requireViewById<View>(R.id.bar_nickname).performClick()
            val dialog = ShadowDialog.getLatestDialog() as StringDialog
            dialog.fldString.setText("Carol")
            dialog.requireViewById<View>(R.id.btnConfirm).performClick()
            idle()
            activity.requireViewById<View>(R.id.button_submit).performClick()
            LocalApiServer.waitFor { activity.isFinishing }
            assertEquals(listOf("SCPR", "TIUS"), server.actions())
            assertEquals("Carol", server.requests[1].getString("NickName"))
            assertEquals("M100", server.requests[1].getString("Member"))
            assertEquals("Carol", PersonalBundle.from(App.instance.profile).nickName)
        }
    }

    @Test
    fun closingTheAccountRemovesTheMemberProfile() {
        LocalApiServer().use { server ->
            LocalApiServer.loginMember()
            server.reply("VCMS", JSONObject().put("Code", 200).put("Member", "M100"))
            val activity = member(R.id.fragment_member_close)
            type(activity, R.id.verifyMail, "alice@example.com")
            activity.requireViewById<View>(R.id.verifyToolbar).performClick()
            LocalApiServer.waitFor { activity.findViewById<View>(R.id.verifyOldPassword) != null }
            type(activity, R.id.verifyOldPassword, "654321")
            activity.requireViewById<View>(R.id.submitToolbar).performClick()
            LocalApiServer.waitFor { activity.isFinishing }
            assertEquals(listOf("SCPR", "SCMV", "VCMS"), server.actions())
            assertEquals("654321", server.requests[2].getString("Verify"))
            assertFalse(App.instance.memberCheck())
            val saved = ProfilePackage(LoginReminder(context), File(File(context.dataDir, "app_data"), "profile.efp"),
                App.instance.instanceId)
            saved.load()
            assertFalse(saved.profileMap.keySet().contains("M100"))
        }
    }

    @Test
    fun anExpiredTokenIsRefreshedBeforeTheRequest() {
        LocalApiServer().use { server ->
            LocalApiServer.loginMember()
            val now = System.currentTimeMillis() / 1000
            SecurityBundle.from(App.instance.profile).tokenExpire = now - 10
            val fresh = "f".repeat(64)
            server.reply("SCRF", JSONObject().put("Code", 200).put("Access", fresh).put("Refresh", fresh)
                .put("Expire", now + 3600).put("Abandon", now + 7200))
            val activity = member(R.id.fragment_member_profile)
            activity.requireViewById<View>(R.id.button_submit).performClick()
            LocalApiServer.waitFor { activity.isFinishing }
            assertEquals(listOf("SCRF", "SCPR", "TIUS"), server.actions())
            assertEquals(LocalApiServer.TOKEN, server.requests[0].getString("Refresh"))
            assertEquals(fresh, server.requests[2].getString("Access"))
            assertEquals(fresh, SecurityBundle.from(App.instance.profile).tokenAccess)
        }
    }

    private fun tapOkOfTheReminder() {
        (ShadowDialog.getLatestDialog() as ConfirmDialog).requireViewById<View>(R.id.btnOk).performClick()
        idle()
    }

    @Test
    fun passwordIsSetAfterTheMailCodeAndAMatchingConfirmation() {
        LocalApiServer().use { server ->
            server.reply("VPMC", JSONObject().put("Code", 200).put("Member", "10000001"))
            val activity = member(R.id.fragment_member_password_set)
            type(activity, R.id.member_email, "bob@example.com")
            activity.requireViewById<View>(R.id.member_verify_and_submit).performClick()
            LocalApiServer.waitFor { activity.findViewById<View>(R.id.member_code) != null }
            type(activity, R.id.member_code, "123456")
            activity.requireViewById<View>(R.id.member_confirm_and_submit).performClick()
            LocalApiServer.waitFor { activity.findViewById<View>(R.id.member_password) != null }

            type(activity, R.id.member_password, "abc123")
            type(activity, R.id.member_password_confirm, "abc124")
            activity.requireViewById<View>(R.id.member_submit).performClick()
            idle()
            assertEquals(RmdPasswordConfirmMismatch().getMessage(activity), ShadowToast.getTextOfLatestToast())
            assertEquals(listOf("SCPR", "SCMV", "VPMC"), server.actions())

            type(activity, R.id.member_password_confirm, "abc123")
            activity.requireViewById<View>(R.id.member_submit).apply { isEnabled = true }.performClick()
            LocalApiServer.waitFor { ShadowDialog.getLatestDialog() is ConfirmDialog }
            assertEquals(listOf("SCPR", "SCMV", "VPMC", "VPMS"), server.actions())
            assertEquals("10000001", server.requests[3].getString("Member"))
            assertTrue(server.requests[3].getString("Password") != "abc123")
            tapOkOfTheReminder()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun passwordIsClearedAfterTheMailCode() {
        LocalApiServer().use { server ->
            val activity = member(R.id.fragment_member_password_clear)
            type(activity, R.id.mail_password_clear_verify_text, "bob@example.com")
            activity.requireViewById<View>(R.id.password_clear_mail_verify_submit).performClick()
            LocalApiServer.waitFor { activity.findViewById<View>(R.id.mail_password_clear_submit_text) != null }
            type(activity, R.id.mail_password_clear_submit_text, "123456")
            activity.requireViewById<View>(R.id.password_clear_mail_submit).performClick()
            LocalApiServer.waitFor { ShadowDialog.getLatestDialog() is ConfirmDialog }
            assertEquals(listOf("SCPR", "SCMV", "VPCM"), server.actions())
            assertEquals("bob@example.com", server.requests[2].getString("Mail"))
            tapOkOfTheReminder()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun membershipServiceAsksTheServerForAnOrder() {
        LocalApiServer().use { server ->
            LocalApiServer.loginMember()
            val activity = member(R.id.fragment_member_service)
            activity.requireViewById<View>(R.id.member_service_alipay).performClick()
            LocalApiServer.waitFor { server.actions().size >= 2 }
            assertEquals(listOf("SCPR", "TOIR"), server.actions())
            assertEquals(LocalApiServer.TOKEN, server.requests[1].getString("Access"))
            assertEquals(LocalApiServer.RANDOM, server.requests[1].getString("Random"))
        }
    }
}
