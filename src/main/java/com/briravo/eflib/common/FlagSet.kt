package com.briravo.eflib.common

import androidx.annotation.Keep

/**
 * Bit flags kept in an Int that lives elsewhere: supplier reads it, consumer writes it back.
 */
@Keep
open class FlagSet(private val supplier: () -> Int, private val consumer: (Int) -> Unit) {

    /**
     * True only if every bit of flag is set: flags 0b0101 with flag 0b0110 gives false.
     */
    fun hasFlag(flag: Int): Boolean = (supplier() and flag) == flag

    fun setFlag(flag: Int, value: Boolean) {
        val flags = supplier()
        consumer(if (value) flags or flag else flags and flag.inv())
    }
}
