/*
 * Robolectric tests that set up the shared App singleton and check its agreement state, profile
 * storage and remembered permission rejections. Each test calls init first, then often builds a
 * fresh ProfilePackage over the profile file in app_data. That fresh reader checks what actually
 * reached disk, apart from the copy App holds in memory.
 */
package com.briravo.eflib

import android.app.Application
import app.config.ConfigManager
import app.login2.LoginReminder
import com.briravo.eflib.storage.profile.v1.PersonalBundle
import com.briravo.eflib.storage.profile.v1.ProfilePackage
import java.io.File
import java.io.IOException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A plain Application under Robolectric gives the tests a context with a real data directory for
 * the files under test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Every test starts here so that App.instance is initialised before any of its methods are
     * called.
     */
    private fun init(): App {
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
        return App.instance
    }

    @Test
    fun initCreatesProfileAndTracksAgreement() {
        val app = init()
        assertTrue(File(File(context.dataDir, "app_data"), "profile.efp").isFile)
        // A freshly initialised app reports the agreement as expired. Accepting clears that, and
        // refusing sets it again and also raises the refused flag.
        assertTrue(app.agreementExpired())
        app.agreementAccept()
        assertFalse(app.agreementExpired())
        app.agreementRefuse()
        assertTrue(app.agreementExpired())
        assertTrue(app.uiFlags.agreementRefused)
    }

    @Test
    fun profilePackageReadsBackWhatWasSaved() {
        val app = init()
        app.memberLogin(JSONObject().put("Member", "M100").put("NickName", "Alice"))
        // The guest nickname is captured before the reload, so the later comparison proves it
        // survived the save and load.
        val guestNickname = PersonalBundle.from(app.profileGuest).nickName

        val file = File(File(context.dataDir, "app_data"), "profile.efp")
        // Using the same instanceId as the app lets this separate reader load the file the app
        // wrote.
        val reread = ProfilePackage(LoginReminder(context), file, app.instanceId)
        reread.load()

        assertEquals(setOf("Guest", "M100"), reread.profileMap.keySet())
        assertEquals("Alice", PersonalBundle.from(reread.profileMap["M100"]).nickName)
        assertEquals(guestNickname, PersonalBundle.from(reread.profileMap["Guest"]).nickName)
    }

    @Test
    fun unreadableProfileFileIsReplacedByGuestProfile() {
        val app = init()
        val file = File(File(context.dataDir, "app_data"), "profile.efp")
        // Four arbitrary bytes make the file unreadable. The assertions expect load to fall back
        // to a guest-only map and write it back, which grows the file past 4 bytes.
        file.writeBytes(byteArrayOf(1, 2, 3, 4))
        val reread = ProfilePackage(LoginReminder(context), file, app.instanceId)
        reread.load()
        assertEquals(setOf("Guest"), reread.profileMap.keySet())
        assertTrue(file.length() > 4)
    }

    @Test
    fun changesLeftByAFailedSaveAreWrittenByTheNextSave() {
        val app = init()
        val file = File(File(context.dataDir, "app_data"), "profile.efp")
        val pack = ProfilePackage(LoginReminder(context), file, app.instanceId)
        pack.load()
        pack.profileMap.create("M200")
        file.delete()
        // A directory at the file's path makes save throw, while the M200 entry stays in memory.
        file.mkdir()
        assertThrows(IOException::class.java) { pack.save() }
        file.delete()
        file.writeBytes(byteArrayOf(1, 2, 3, 4))
        // The retry must still write M200, even though the previous save failed.
        pack.save()
        val reread = ProfilePackage(LoginReminder(context), file, app.instanceId)
        reread.load()
        assertEquals(setOf("Guest", "M200"), reread.profileMap.keySet())
    }

    @Test
    fun rejectedPermissionIsRemembered() {
        init().permissionReject(setOf("android.permission.CAMERA"))
        // A separate ConfigManager reads the stored state, showing the rejection was saved and not
        // only held by App.
        val config = ConfigManager(context, "easygeom", 0)
        assertTrue(config.rejectedPermissions.contains("android.permission.CAMERA"))
    }
}
