/*
 * Formats a reminder message from two nicknames and builds profile schemas from security,
 * personal, appearance and profile bundles for a ProfilePackage. The two-argument build fills in a
 * member's security data, a secret and the login time in seconds. It also sets a nickname made
 * from a guest or member base plus a generated suffix. kind records which constructor made the
 * object. Only kind 3 changes equality, hashing and toString, which then treat the two nicknames
 * as a pair.
 */
package app.login2

import android.content.Context
import android.util.Pair
import app.settings.AppearanceBundle
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.base.storage.profile.v1.Profile
import com.briravo.eflib.interaction.reminder.EfReminder
import com.briravo.eflib.storage.profile.v1.PersonalBundle
import com.briravo.eflib.storage.profile.v1.ProfilePackage
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import com.briravo.eflib.storage.profile.v1.ProfileSchemaBuilder
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import com.briravo.eflib.string.generator.ShuffleGenerator
import java.security.SecureRandom

/**
 * kind is 2 from the Context constructor and 1 from the text constructor; 3 only comes from
 * calling the primary constructor directly.
 */
class LoginReminder(val kind: Int) : EfReminder, ProfileSchemaBuilder {
    var guestNickname: String? = null
    var memberNickname: String? = null

    /**
     * Loads both nickname bases from Android string resources, so they follow the device's
     * resource configuration.
     */
    constructor(context: Context) : this(2) {
        guestNickname = context.getString(R.string.default_nickname)
        memberNickname = context.getString(R.string.member_nickname)
    }

    override fun getMessage(context: Context): CharSequence {
        return context.getString(R.string.profile_version_upgrade, guestNickname, memberNickname)
    }

    /**
     * Builds the schema from fresh bundles without setting any bundle fields here.
     */
    override fun build(profilePackage: ProfilePackage): ProfileSchema {
        return Profile(
            SecurityBundle(profilePackage),
            PersonalBundle(profilePackage),
            AppearanceBundle(profilePackage),
            ProfileBundle(profilePackage),
            profilePackage
        )
    }

    /**
     * Only the exact, case-sensitive text Guest selects guestNickname; any other member string
     * selects memberNickname.
     */
    override fun build(profilePackage: ProfilePackage, member: String): ProfileSchema {
        val nickname: String?
        if ("Guest" == member) {
            nickname = guestNickname
        } else {
            nickname = memberNickname
        }

        val securityBundle = SecurityBundle(profilePackage)
        val timestampMs = System.currentTimeMillis()
        // The secret is generated from a random seed, independent of the clock value whose
        // seconds are stored as the last login time.
        val user_secret = ShuffleGenerator().generate(32, 15, SecureRandom().nextLong());
        // Integer division truncates, so 12,345 ms becomes 12 s.
        val timestamp = timestampMs / 1000
        securityBundle.member = member
        // set user_secret and last login timestamp (in seconds)
        securityBundle.secret = user_secret
        securityBundle.timeStampLastLogin = timestamp

        val personalBundle = PersonalBundle(profilePackage);
        // set member nickname
        val randomSuffix = ShuffleGenerator().generate(8, 7, System.currentTimeMillis());
        val userNickName = nickname + randomSuffix;
        personalBundle.nickName = userNickName

        val editorAppearance = AppearanceBundle(profilePackage)
        val editorProfileBundle = ProfileBundle(profilePackage)
        return Profile(
            securityBundle,
            personalBundle,
            editorAppearance,
            editorProfileBundle,
            profilePackage
        )
    }

    /**
     * Stores commandText as guestNickname, so build uses it as the guest base.
     */
    constructor(commandText: String, memberNickname: String?) : this(1) {
        this.guestNickname = commandText
        this.memberNickname = memberNickname
    }

    /**
     * For kind 3, an android.util.Pair equals this object when first matches guestNickname and
     * second matches memberNickname. Every other kind keeps identity equality from Any.
     */
    override fun equals(obj: Any?): Boolean {
        when (kind) {
            3 ->
                return obj is Pair<*, *> && obj.first == guestNickname
                        && obj.second == memberNickname

            else -> return super.equals(obj)
        }
    }

    /**
     * Null nicknames contribute 0 and the two hashes are combined by xor. Two identical names
     * therefore give 0, and swapping the names gives the same hash.
     */
    override fun hashCode(): Int {
        when (kind) {
            3 -> {
                var result = 0
                if (guestNickname != null) result = guestNickname.hashCode()
                if (memberNickname != null) result = result xor memberNickname.hashCode()
                return result
            }

            else -> return super.hashCode()
        }
    }

    override fun toString(): String {
        val result: String
        when (kind) {
            // Kind 3 prints both nicknames inside Pair{...}; the other kinds use the default from
            // Any.
            3 -> result = "Pair{$guestNickname $memberNickname}"
            else -> result = super.toString()
        }
        return result
    }
}
