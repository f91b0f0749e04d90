/*
 * Exposes two bits of an integer held elsewhere as boolean properties, reading it through the
 * supplier and writing it back through the consumer, via FlagSet.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.common.FlagSet

@Keep
class FileFlags(supplier: () -> Int, consumer: (Int) -> Unit) : FlagSet(supplier, consumer){

    companion object {
        /**
         * Each constant is a separate bit, so both can be set together, giving 0x3.
         */
        const val TEMPLATE = 0x1
        const val FAVORITE = 0x2
    }

    var template: Boolean
        get() = hasFlag(TEMPLATE)
        set(value) {
            setFlag(TEMPLATE, value)
        }

    var favorite: Boolean
        get() = hasFlag(FAVORITE)
        set(value) {
            setFlag(FAVORITE, value)
        }
}
