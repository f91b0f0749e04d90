/*
 * Holds app-wide state: product identity, agreement versions, theme and night-mode options, and
 * member profiles. Persisted settings go through ConfigManager, and profiles are kept in a
 * ProfilePackage stored at app_data/profile.efp. Init must run first, because config, dataRoot,
 * profilePackage and the lists are lateinit and throw when read before it. Methods that change
 * persisted state call config.save() and then raise uiFlags flags (recreateNeeded, navigateUp,
 * agreementRefused) for the UI to act on. Per-member files live under dataRoot/<member>, and
 * "Guest" serves as the member when nobody is logged in.
 */
package com.briravo.eflib

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.briravo.eflib.android.menu.MenuInfo
import com.briravo.eflib.android.permission.PermissionInfo
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.storage.profile.v1.ProfilePackage
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import com.briravo.eflib.storage.profile.v1.ProfileSchemaBuilder
import com.briravo.eflib.ui.UiFlags
import holder.AppHolder
import java.io.File
import java.nio.file.Paths
import org.json.JSONObject
import app.config.ConfigManager

@Keep
class App {
    // ===========================================================================
    //  companion object
    // ===========================================================================

    @Keep
    companion object {

        /**
         * Reads AppHolder.instance on every access instead of caching it, so this and
         * getInstance() always return the same object.
         */
        val instance: App @JvmName("instance") get() = AppHolder.instance

        // The form most Kotlin callers use.
        fun getInstance(): App = AppHolder.instance

        /**
         * Gives Java callers static access to the raw Int behind uiFlags; this and the UiFlags
         * lambdas read and write the same mUiFlags field.
         */
        @JvmStatic
        fun uiFlagsValue(app: App): Int = app.mUiFlags

        @JvmStatic
        fun setUiFlagsValue(app: App, value: Int) {
            app.mUiFlags = value
        }
    }

    // ===========================================================================
    //  Lateinit var
    // ===========================================================================

    private lateinit var config: ConfigManager

    /**
     * Set by init to <dataDir>/app_data; it is the root for profile.efp and every member folder
     * used by mapFile.
     */
    private lateinit var dataRoot: String

    lateinit var extraAboutMenuList: List<MenuInfo>
        private set

    private lateinit var profilePackage: ProfilePackage

    lateinit var permissionList: List<PermissionInfo>
        private set

    // ===========================================================================
    //  其它成员属性
    // ===========================================================================

    var debuggable: Boolean = false
        private set

    var versionBuild: Long = 0L
        private set

    /**
     * The single Int backing store shared by uiFlags and the companion accessors.
     */
    private var mUiFlags = 0

    var versionPrivacyPolicy: Int = 1

    var versionUserAgreement: Int = 1

    // UI 标志，数值保存在 mUiFlags 中
    val uiFlags = UiFlags(
        { mUiFlags },
        { value -> mUiFlags = value }
    )

    val instanceId: String get() = config.instanceId

    // 4 个主题
    private val themeValues = arrayOf(
        R.style.Theme_AppTheme,
        R.style.Theme_AppTheme_Gold,
        R.style.Theme_AppTheme_Cyan,
        R.style.Theme_AppTheme_Pink
    )

    /**
     * Not persisted: themeApply resolves it to either MODE_NIGHT_YES or MODE_NIGHT_NO, including
     * when the stored option follows the system.
     */
    var localNightMode: Int = MODE_NIGHT_NO
        private set(value) { field = value }

    /**
     * The setter saves at once and sets recreateNeeded, because the mode only takes effect when
     * themeApply runs on a recreated activity.
     */
    var optionNightMode: Int
        get() = config.nightMode
        set(value) {
            config.nightMode = value
            config.save()
            uiFlags.recreateNeeded = true
        }

    /**
     * Stored as an index into themeValues rather than a style id; themeApply falls back to index 0
     * for out-of-range values.
     */
    var optionTheme: Int
        get() = config.themeRes
        set(value) {
            config.themeRes = value
            config.save()
            uiFlags.recreateNeeded = true
        }

    var packageName: String = ""
        private set(value) { field = value }

    /**
     * Creates the current member's profile on demand when it is missing; this getter does not call
     * profilePackage.save(), so callers use saveProfile to persist it.
     */
    val profile: ProfileSchema get() {
        var result = profilePackage.profileMap[config.member]
        if (result == null) {
            result = profilePackage.profileMap.create(config.member)
        }
        return result
    }

    val profileGuest: ProfileSchema get() {
        var result = profilePackage.profileMap["Guest"]
        if (result == null) {
            result = profilePackage.profileMap.create("Guest")
        }
        return result
    }

    var productId: String = ""
        private set(value) { field = value }

    var productName: String = ""
        private set(value) { field = value }

    var versionName: String = ""
        private set(value) { field = value }

    // ===========================================================================
    //  function - private
    // ===========================================================================

    // 此处只是成员文件夹，不处理内容
    private fun memberPrepare(member: String) {
        // mkdir creates only one level, so this relies on init having made dataRoot; it returns
        // false when the folder already exists, so the log fires only on first creation.
        val memberFolder = Paths.get(dataRoot, member).toFile()
        if (memberFolder.mkdir()) AppLogs.info("FolderCreate@App.createMemberFolder:${memberFolder.absolutePath}")
    }

    // ===========================================================================
    //  function - generic
    // ===========================================================================

    fun agreementAccept() {
        config.privacyPolicyVersion = versionPrivacyPolicy
        config.userAgreementVersion = versionUserAgreement
        config.save()
        uiFlags.agreementRefused = false
    }

    /**
     * Example: stored privacy 1 and user 2, with app versions 2 and 2, gives true because the
     * privacy version is behind.
     */
    fun agreementExpired(): Boolean {
        return (config.privacyPolicyVersion < versionPrivacyPolicy) ||
                (config.userAgreementVersion < versionUserAgreement)
    }

    fun agreementRefuse() {
        // Zeroing both stored versions makes agreementExpired return true for any configured
        // version above 0, so the prompt appears again.
        config.privacyPolicyVersion = 0
        config.userAgreementVersion = 0
        config.save()
        uiFlags.agreementRefused = true
    }

    /**
     * Order matters: dataRoot is set before the profile file path is built, and config is created
     * before profilePackage, because instanceId reads config.
     */
    fun init(
        context: Context,
        packageName: String,
        productId: String,
        productName: String,
        versionPrivacyPolicy: Int,
        versionUserAgreement: Int,
        defaultTheme: Int,
        profileSchemaBuilder: ProfileSchemaBuilder,
        extraAboutMenus: List<MenuInfo>,
        permissionList: List<PermissionInfo>
    ) {

        // 应用信息
        this.packageName = packageName
        this.productId = productId
        this.productName = productName

        // 协议版本号
        this.versionPrivacyPolicy = versionPrivacyPolicy
        this.versionUserAgreement = versionUserAgreement

        // 其它
        this.extraAboutMenuList = extraAboutMenus
        this.permissionList = permissionList

        // 创建数据文件夹
        val dataPath = Paths.get(context.dataDir.absolutePath, "app_data")
        dataRoot = dataPath.toString()
        if (dataPath.toFile().mkdir()) AppLogs.info("FolderCreate@App.init:$dataRoot")

        // 获取其它信息：版本号、设定文件
        debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE
        // Reading versionCode and versionName from the app's own package.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        versionBuild = packageInfo.longVersionCode
        versionName = packageInfo.versionName ?: ""

        config = ConfigManager(
            context,
            productId,
            defaultTheme
        )

        // 加载档案
        val packageFile = File(dataRoot, "profile.efp")
        profilePackage = ProfilePackage(
            profileSchemaBuilder,
            packageFile,
            instanceId
        )
        profilePackage.load()

        // Restores each permission's denied state from the persisted rejected set.
        for (info in permissionList) {
            info.setDenied(config.rejectedPermissions.contains(info.name))
        }

        // 初始化当前用户的数据文件夹
        memberPrepare(config.member)
    }

    /**
     * Example: mapFile("notes", ".json") maps to <dataRoot>/<member>/notes.json, so the extension
     * must include its dot; no folders are created here.
     */
    fun mapFile(nameWithoutExt: String, extension: String): File {
        return Paths.get(
            Paths.get(dataRoot, config.member).toString(),
            nameWithoutExt + extension
        ).toFile()
    }

    fun mapFile(subFolder: String, nameWithoutExt: String, extension: String): File {
        return Paths.get(
            Paths.get(dataRoot, config.member).toString(),
            subFolder,
            nameWithoutExt + extension
        ).toFile()
    }

    fun mapFile(subFolder1: String, subFolder2: String, nameWithoutExt: String, extension: String): File {
        return Paths.get(
            Paths.get(dataRoot, config.member).toString(),
            subFolder1,
            subFolder2,
            nameWithoutExt + extension
        ).toFile()
    }

    /**
     * True when a non-Guest member is logged in.
     */
    fun memberCheck(): Boolean {
        return config.member != "Guest"
    }

    /**
     * Removes the profile named in apiData, which may differ from the current member, then
     * switches to Guest. The member folder stays on disk, and getString throws JSONException when
     * "Member" is absent.
     */
    fun memberClose(apiData: JSONObject) {
        val member = apiData.getString("Member")
        if ("Guest" != member) {
            // 从档案包中移除
            val profileMap = profilePackage.profileMap
            profileMap.remove(member)
            profilePackage.save()
            // 设为 Guest 档案
            config.member = "Guest"
            config.save()
        }
        uiFlags.navigateUp = true
    }

    fun memberCurrent(): String {
        return config.member
    }

    /**
     * Merges apiData into an existing or new profile, saves the package, and ensures the member
     * folder exists before switching the current member.
     */
    fun memberLogin(apiData: JSONObject) {
        // 获取登录用户
        val member = apiData.getString("Member")
        // 更新或创建档案
        var profile = profilePackage.profileMap[member]
        if (profile == null) profile = profilePackage.profileMap.create(member)
        profile.apply(apiData)
        profilePackage.save()
        memberPrepare(member)
        // 当前档案指向新用户
        config.member = member
        config.save()
        // 请求返回导航
        uiFlags.navigateUp = true
    }

    /**
     * Unlike memberClose, this keeps the profile and folder and does not request navigateUp.
     */
    fun memberLogout() {
        config.member = "Guest"
        config.save()
    }

    /**
     * Rejections only accumulate here, and permissionRequest skips every name in this set from
     * then on.
     */
    fun permissionReject(rejectedPermissions: Set<String>) {
        config.rejectedPermissions.addAll(rejectedPermissions)
        config.save()
    }

    // 弹出权限申请窗口，返回申请的权限数
    fun permissionRequest(activity: Activity, permissions: List<String>, reqCode: Int): Int {
        // A return of 0 means no dialog was shown, so no permission-result callback should be
        // expected.
        val result = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // 已被拒绝过的权限不再申请
                if (!config.rejectedPermissions.contains(permission)) {
                    // 待申请权限
                    result.add(permission)
                }
            }
        }
        if (result.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, result.toTypedArray(), reqCode)
        }
        return result.size
    }

    /**
     * Returns a copy: changes to this map do not reach the profile package, and keys whose profile
     * reads as null are left out.
     */
    fun profileMap(): HashMap<String, ProfileSchema> {
        val profileMap = profilePackage.profileMap
        val keyOfAll = profileMap.keySet()
        val result = HashMap<String, ProfileSchema>()
        for (key in keyOfAll) {
            val profile = profileMap[key]
            if (profile != null) {
                result[key] = profile
            }
        }
        return result
    }

    fun saveProfile() {
        profilePackage.save()
    }

    fun themeApply(activity: AppCompatActivity) {

        fun checkSystemNightMode(context: Context): Boolean {
            // The !! throws if the UiModeManager service is unavailable.
            val uiModeManager = context.getSystemService(UiModeManager::class.java)!!
            return uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES
        }

        val themeSize = themeValues.size
        val themeIndex = optionTheme
        // Example: optionTheme 5 with 4 themes falls outside 0 until 4, so Theme_AppTheme is used.
        val r = themeValues[if (themeIndex in 0 until themeSize) themeIndex else 0]
        activity.setTheme(r)

        // Any stored value other than YES or NO, such as follow-system, is resolved from
        // UiModeManager's current night mode.
        when (val themeUiMode = optionNightMode) {
            MODE_NIGHT_YES, MODE_NIGHT_NO -> localNightMode = themeUiMode
            else -> {
                // 其它设定均跟随系统
                val systemDark = checkSystemNightMode(activity)
                localNightMode = if (systemDark) MODE_NIGHT_YES else MODE_NIGHT_NO
            }
        }
        // setTheme only affects views inflated afterwards, so this is meant to run early in the
        // activity's onCreate.
        activity.delegate.localNightMode = localNightMode
    }
}
