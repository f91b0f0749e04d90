/*
 * Loads one product's settings from a private SharedPreferences file named by product into mutable
 * fields when constructed, and writes every field back with save(). Each field keeps its starting
 * value (a random instance id, "Guest", version 0, the given theme) unless a stored value replaces
 * it. Callers change fields and then call save(), since nothing else persists them.
 */
package app.config

import android.content.Context
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import java.util.UUID

class ConfigManager(
    val context: Context,
    val product: String,
    default: Int
) {
    /**
     * @suppress
     */
    var instanceId = UUID.randomUUID().toString()

    /**
     * @suppress
     */
    var member = "Guest"

    /**
     * @suppress
     */
    val rejectedPermissions = hashSetOf<String>()

    /**
     * @suppress
     */
    var privacyPolicyVersion = 0

    /**
     * @suppress
     */
    var userAgreementVersion = 0

    /**
     * @suppress
     */
    var themeRes = default

    /**
     * @suppress
     */
    var nightMode = 0

    init {
        val pref = context.getSharedPreferences(product, Context.MODE_PRIVATE)
        // Checked before the reads below, so a first run can be detected.
        val hasKey = pref.contains("instance_id")
        instanceId = pref.getString("instance_id", null) ?: instanceId
        privacyPolicyVersion = pref.getInt("version_privacy_policy", privacyPolicyVersion)
        userAgreementVersion = pref.getInt("version_user_agreement", userAgreementVersion)
        themeRes = pref.getInt("theme_res", default)
        nightMode = pref.getInt("night_mode", nightMode)
        member = pref.getString("Member", null) ?: member
        rejectedPermissions.addAll(
            pref.getStringSet("rejected_permissions", emptySet()) ?: emptySet()
        )
        // On a first run the random instance id is written at once, so it stays the same in later
        // runs.
        if (!hasKey) save()
    }

    /**
     * @suppress
     */
    fun save() {
        val pref = context.getSharedPreferences(product, Context.MODE_PRIVATE)
        pref.edit().apply {
            putString("instance_id", instanceId)
            putInt("version_privacy_policy", privacyPolicyVersion)
            putInt("version_user_agreement", userAgreementVersion)
            putInt("theme_res", themeRes)
            putInt("night_mode", nightMode)
            putString("Member", member)
            putStringSet("rejected_permissions", rejectedPermissions)
            // apply() commits in memory now and writes to disk in the background.
            apply()
        }
        if (App.instance.debuggable) AppLogs.info("ConfigSave@ConfigManager.write")
    }
}
