/*
 * Names three bits of the unlock flag word (PIN, pattern and biometric) as Boolean properties that
 * read and set each bit through FlagSet's hasFlag and setFlag.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.common.FlagSet

@Keep
class UnlockFlags(
    supplier: () -> Int,
    consumer: (Int) -> Unit
) : FlagSet(supplier, consumer) {

    var biometricEnabled: Boolean
        get() = hasFlag(BIOMETRIC_ENABLED)
        set(value) = setFlag(BIOMETRIC_ENABLED, value)

    var patternEnabled: Boolean
        get() = hasFlag(PATTERN_ENABLED)
        set(value) = setFlag(PATTERN_ENABLED, value)

    var pinEnabled: Boolean
        get() = hasFlag(PIN_ENABLED)
        set(value) = setFlag(PIN_ENABLED, value)

    companion object {
        // Each constant is a distinct single bit, so all three settings can be on together.
        const val BIOMETRIC_ENABLED = 0x00000004
        const val PATTERN_ENABLED = 0x00000002
        const val PIN_ENABLED = 0x00000001
    }
}
