/*
 * Holds a profile's account and session data (member name, secret, contact details, access and
 * refresh tokens with their expiry and abandon times, VIP expiry and a flag word) and stores it in
 * a fixed binary layout. Each property setter, and the flags consumer, marks the owning
 * ProfilePackage as changed when there is one. apply merges state from another SecurityBundle or
 * from a JSONObject. read and write stream the same eleven fields in the same order. memberType
 * and tokenStatus derive the account kind and session state from the current clock.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.storage.binary.BinaryContent
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.string.Strings

import java.io.IOException

import org.json.JSONObject

@Keep
class SecurityBundle(private val profilePackage: ProfilePackage?) : BinaryContent, ProfileBundle {
    /**
     * Raw bit word behind flags; apply and read assign it directly, not through the SecurityFlags
     * consumer.
     */
    private var mFlags: Int = 0
    var timeStampLastLogin = 0L
        set(timeStampLastLogin) {
            field = timeStampLastLogin
            profilePackage?.hasChanges = true
        }
    /**
     * Seconds since the epoch, as tokenStatus compares it with System.currentTimeMillis() / 1000;
     * from this second on, tokenStatus reports 0.
     */
    var tokenAbandon = 0L
        set(tokenAbandon) {
            field = tokenAbandon
            profilePackage?.hasChanges = true
        }
    /**
     * Seconds since the epoch; tokenStatus reports 2 up to and including this second, then 1 until
     * tokenAbandon.
     */
    var tokenExpire = 0L
        set(tokenExpire) {
            field = tokenExpire
            profilePackage?.hasChanges = true
        }
    /**
     * Reads and writes mFlags through lambdas, so changes made through flags also mark the package
     * as changed.
     */
    val flags: SecurityFlags = SecurityFlags(
        { mFlags },
        { value ->
            mFlags = value
            profilePackage?.hasChanges = true
        }
    )
    var member: String = ""
        set(member) {
            field = member
            profilePackage?.hasChanges = true
        }
    var secret: String = ""
        set(secret) {
            field = secret
            profilePackage?.hasChanges = true
        }
    var mail: String = ""
        set(mail) {
            field = mail
            profilePackage?.hasChanges = true
        }
    var mobile: String = ""
        set(mobile) {
            field = mobile
            profilePackage?.hasChanges = true
        }
    var tokenAccess: String = ""
        set(tokenAccess) {
            field = tokenAccess
            profilePackage?.hasChanges = true
        }
    var tokenRefresh: String = ""
        set(tokenRefresh) {
            field = tokenRefresh
            profilePackage?.hasChanges = true
        }
    /**
     * Milliseconds since the epoch, because memberType compares it directly with
     * System.currentTimeMillis(), unlike the token times, which are in seconds.
     */
    var vipExpire = 0L
        set(vipExpire) {
            field = vipExpire
            profilePackage?.hasChanges = true
        }

    // 0: guest, 2: VIP not yet expired, 1: any other member
    val memberType: Int
        get() = if ("Guest" == member) {
            // The exact, case-sensitive match on "Guest" is checked before the VIP test, so a
            // guest with a future vipExpire still gets 0.
            0
        } else if (System.currentTimeMillis() < vipExpire) {
            2
        } else {
            1
        }

    // 2: before expiry, 1: expired but before abandon time, 0: otherwise or malformed tokens
    val tokenStatus: Int
        get() = if (Strings.matchToken(tokenAccess)) {
            if (Strings.matchToken(tokenRefresh)) {
                // Example: with tokenExpire 1000 and tokenAbandon 2000, timeNow 500 gives 2, 1500
                // gives 1 and 2500 gives 0; with tokenExpire 3000 and tokenAbandon 2000, timeNow
                // 1000 gives 0.
                val timeNow = System.currentTimeMillis() / 1000
                if (timeNow <= tokenExpire && tokenExpire < tokenAbandon) {
                    2
                } else if (timeNow < tokenAbandon && tokenExpire <= timeNow) {
                    1
                } else {
                    0
                }
            } else {
                0
            }
        } else {
            0
        }

    /**
     * Returns false and changes nothing for any other type. A bundle source copies all eleven
     * fields, including the raw flag bits.
     */
    override fun apply(data: Any): Boolean {
        if (data is SecurityBundle) {
            mFlags = data.mFlags
            member = data.member
            vipExpire = data.vipExpire
            secret = data.secret
            mail = data.mail
            mobile = data.mobile
            tokenAccess = data.tokenAccess
            tokenRefresh = data.tokenRefresh
            tokenExpire = data.tokenExpire
            tokenAbandon = data.tokenAbandon
            timeStampLastLogin = data.timeStampLastLogin
            profilePackage?.hasChanges = true
            return true
        }
        // Only keys present in the object overwrite fields, and missing keys keep their current
        // values. getInt, getLong and getString throw JSONException on a wrongly typed value,
        // leaving the fields before it already updated.
        if (data is JSONObject) {
            if (data.has("SecurityFlags")) mFlags = data.getInt("SecurityFlags")
            if (data.has("Member")) member = data.getString("Member")
            if (data.has("VipExpire")) vipExpire = data.getLong("VipExpire")
            if (data.has("Secret")) secret = data.getString("Secret")
            if (data.has("Mail")) mail = data.getString("Mail")
            if (data.has("Mobile")) mobile = data.getString("Mobile")
            if (data.has("Access")) tokenAccess = data.getString("Access")
            if (data.has("Refresh")) tokenRefresh = data.getString("Refresh")
            if (data.has("Expire")) tokenExpire = data.getLong("Expire")
            if (data.has("Abandon")) tokenAbandon = data.getLong("Abandon")
            // Set on every JSON apply, even when no key matched, to the current time in seconds.
            timeStampLastLogin = System.currentTimeMillis() / 1000
            profilePackage?.hasChanges = true
            return true
        }
        return false
    }

    @Throws(IOException::class)
    override fun read(binaryReader: BinaryReader) {
        // Fields must be read in exactly the order write emits them; reordering either method
        // misreads stored data.
        mFlags = binaryReader.readInteger()
        member = binaryReader.readString()
        vipExpire = binaryReader.readLong()
        secret = binaryReader.readString()
        mail = binaryReader.readString()
        mobile = binaryReader.readString()
        tokenAccess = binaryReader.readString()
        tokenRefresh = binaryReader.readString()
        tokenExpire = binaryReader.readLong()
        tokenAbandon = binaryReader.readLong()
        timeStampLastLogin = binaryReader.readLong()
    }

    @Throws(IOException::class)
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(mFlags)
        binaryWriter.writeString(member)
        binaryWriter.writeLong(vipExpire)
        binaryWriter.writeString(secret)
        binaryWriter.writeString(mail)
        binaryWriter.writeString(mobile)
        binaryWriter.writeString(tokenAccess)
        binaryWriter.writeString(tokenRefresh)
        binaryWriter.writeLong(tokenExpire)
        binaryWriter.writeLong(tokenAbandon)
        binaryWriter.writeLong(timeStampLastLogin)
    }

    @Keep
    companion object {
        /**
         * Falls back to a bundle with no ProfilePackage when schema is null or getBundle yields
         * null; that bundle's setters mark nothing as changed.
         */
        fun from(schema: ProfileSchema?): SecurityBundle = schema?.run {
            getBundle(SecurityBundle::class)
        } ?: SecurityBundle(null)

        /**
         * Exposes the raw flag word to Java callers as a static method.
         */
        @JvmStatic
        fun flagBits(bundle: SecurityBundle): Int = bundle.mFlags
    }
}
