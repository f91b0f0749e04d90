package com.briravo.eflib.android.permission

import androidx.annotation.Keep

/**
 * A runtime permission the app may ask for, with the string resources that name and explain it.
 * denied is set at start from the permissions the user refused before.
 */
@Keep
class PermissionInfo(val name: String, val titleRes: Int, val descriptionRes: Int, val required: Boolean) {
    var denied: Boolean = false
        private set

    /**
     * The only way to change denied; it stays false until called.
     */
    fun setDenied(value: Boolean) {
        denied = value
    }
}
