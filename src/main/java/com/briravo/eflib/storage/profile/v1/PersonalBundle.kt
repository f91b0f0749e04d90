/*
 * Holds a profile's personal fields and a flags integer and keeps them tied to a ProfilePackage:
 * each property setter and each flag write marks the package as changed. Content arrives by
 * copying another bundle, by taking the keys present in a JSONObject, or by reading a binary
 * stream; write emits the same fields in the same order that read consumes. With a null package
 * the bundle is a detached copy whose changes mark nothing.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.storage.binary.BinaryContent
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter

import org.json.JSONObject

@Keep
class PersonalBundle(private val profilePackage: ProfilePackage?) : BinaryContent, ProfileBundle {

    @Keep
    companion object {
        /**
         * Returns a detached bundle when there is no profile or it holds no PersonalBundle, so
         * callers never get null, but edits to that fallback reach no package.
         */
        fun from(profile: ProfileSchema?): PersonalBundle {
            return if (profile == null) {
                PersonalBundle(null)
            } else {
                (profile.getBundle(PersonalBundle::class) as PersonalBundle?) ?: PersonalBundle(null)
            }
        }

        @JvmStatic
        fun supplyFlags(bundle: PersonalBundle): Int = bundle.mFlags
    }

    var gender = 0
    set(value) {
        field = value
        profilePackage?.hasChanges = true
    }

    /**
     * Backing store for flags; PersonalFlags reads it through the supplier lambda and writes it
     * through the consumer, which also marks the package changed.
     */
    private var mFlags = 0
    @Keep
    val flags = PersonalFlags({mFlags}, { flags ->
        mFlags = flags
        profilePackage?.hasChanges = true
    })

    var avatar = ""
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    var nickName = ""
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    var trueName = ""
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    var address = ""
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    var birthday = ""
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    override fun apply(data: Any): Boolean {

        if (data is PersonalBundle) {
            // Assigned directly, so the flag consumer is bypassed; the explicit hasChanges below
            // covers it.
            mFlags = data.mFlags

            avatar = data.avatar
            nickName = data.nickName
            trueName = data.trueName
            address = data.address
            birthday = data.birthday
            gender = data.gender

            profilePackage?.hasChanges = true

            return true
        } else if (data is JSONObject) {

            // Only keys present in the JSON are taken; missing ones keep their current values, and
            // getInt or getString throw JSONException on values of the wrong type.
            if (data.has("PersonalFlags")){
                mFlags = data.getInt("PersonalFlags")
            }

            if (data.has("Avatar")) {
                avatar = data.getString("Avatar")
            }
            if (data.has("NickName")) {
                nickName = data.getString("NickName")
            }
            if (data.has("TrueName")) {
                trueName = data.getString("TrueName")
            }
            if (data.has("Address")) {
                address = data.getString("Address")
            }
            if (data.has("Birthday")) {
                birthday = data.getString("Birthday")
            }
            if (data.has("Gender")) {
                gender = data.getInt("Gender")
            }

            // Set even when the JSON held none of the known keys.
            profilePackage?.hasChanges = true

            return true
        }

        return false
    }

    override fun read(binaryReader: BinaryReader) {

        // Order must match write exactly: one int, five strings, one int. The string and gender
        // assignments run the setters, so a bound package is marked changed.
        mFlags = binaryReader.readInteger()

        avatar = binaryReader.readString()
        nickName = binaryReader.readString()
        trueName = binaryReader.readString()
        address = binaryReader.readString()
        birthday = binaryReader.readString()

        gender = binaryReader.readInteger()
    }

    override fun write(binaryWriter: BinaryWriter) {

        // A new field must go at the same position here and in read, or read will misalign every
        // field after it.
        binaryWriter.writeInteger(mFlags)

        binaryWriter.writeString(avatar)
        binaryWriter.writeString(nickName)
        binaryWriter.writeString(trueName)
        binaryWriter.writeString(address)
        binaryWriter.writeString(birthday)

        binaryWriter.writeInteger(gender)
    }
}
