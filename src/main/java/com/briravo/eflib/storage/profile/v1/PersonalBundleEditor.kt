/*
 * Edits a detached copy of the profile's PersonalBundle and copies it back to the original only
 * when every field check passes; the copy has no package, so edits mark nothing until apply
 * succeeds.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.storage.binary.BinaryEditor
import com.briravo.eflib.string.Strings

@Keep
class PersonalBundleEditor(profile: ProfileSchema) : BinaryEditor<PersonalBundle> {

    /**
     * Through PersonalBundle.from this may be a detached fallback, in which case an accepted apply
     * reaches no package.
     */
    private val original: PersonalBundle = PersonalBundle.from(profile)
    private val mEditCopy: PersonalBundle = PersonalBundle(null)

    override fun getEditCopy(): PersonalBundle = mEditCopy

    init {
        editCopy.apply(original)
    }

    override fun apply(): Boolean {
        // Checks short-circuit in this order; the nickname must match the name pattern, while an
        // empty true name or address is accepted.
        val validated = validateNickName(editCopy.nickName) &&
                validateTrueName(editCopy.trueName) &&
                validateAddress(editCopy.address) &&
                validateBirthday(editCopy.birthday)

        if (validated) {
            original.apply(editCopy)
        }

        return validated
    }

    fun validateAddress(address: String): Boolean {
        return address.isEmpty() || Strings.matchAddress(address)
    }

    fun validateAvatar(avatar: String): Boolean {
        return true
    }

    fun validateBirthday(birthday: String): Boolean {
        return birthday.isEmpty() || birthday.isNotEmpty()
    }

    fun validateNickName(nickName: String): Boolean {
        return Strings.matchName(nickName)
    }

    fun validateTrueName(trueName: String): Boolean {
        return trueName.isEmpty() || Strings.matchName(trueName)
    }
}
