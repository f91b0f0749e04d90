/*
 * Builds pseudo-random strings from a pool of characters that is either chosen by bit flags or
 * passed in directly. getOptionalChars joins the sets whose bits are set, in a fixed order.
 * generate then draws each character on its own from a java.util.Random seeded by the caller, so
 * the same length, pool and seed always give the same string.
 */
package com.briravo.eflib.string.generator

import androidx.annotation.Keep
import java.util.Random

@Keep
class ShuffleGenerator {
    companion object {
        /**
         * Bits may be combined with or; for example, OPTION_UPPERS or OPTION_NUMBERS is 0b101 and
         * gives a 36-character pool.
         */
        const val OPTION_UPPERS   = 0b1
        const val OPTION_LOWERS   = 0b10
        const val OPTION_NUMBERS  = 0b100
        const val OPTION_SPECIALS = 0b1000

        const val OPTION_LETTERS   = OPTION_UPPERS or OPTION_LOWERS
        const val OPTION_FULL      = OPTION_LETTERS or OPTION_NUMBERS or OPTION_SPECIALS
        const val OPTION_NO_SPECIALS = OPTION_LETTERS or OPTION_NUMBERS

        private const val CHARSET_UPPERS   = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        private const val CHARSET_LOWERS   = "abcdefghijklmnopqrstuvwxyz"
        private const val CHARSET_NUMBERS  = "0123456789"
        private const val CHARSET_SPECIALS = "!@#$%_+-=;,."


        const val LENGTH_SHORT = 8
        const val LENGTH_MEDIUM = 32
    }


    fun generate(length: Int, options: Int, seed: Long): String {
        val optChars = getOptionalChars(options)

        return generate(length, optChars, seed)
    }


    fun generate(length: Int, optionalChars: String, seed: Long): String {
        val random = Random(seed)

        val charRange = optionalChars.length
        val sb = StringBuilder()

        for (i in 0 until length) {
            // nextInt throws when the pool is empty, as with options 0, unless length is 0;
            // characters may repeat.
            val randInt = random.nextInt(charRange)
            sb.append(optionalChars[randInt])
        }

        return sb.toString()
    }


    fun getOptionalChars(options: Int): String {
        val sb = StringBuilder()

        if (options and OPTION_UPPERS == OPTION_UPPERS)     sb.append(CHARSET_UPPERS)
        if (options and OPTION_LOWERS == OPTION_LOWERS)     sb.append(CHARSET_LOWERS)
        if (options and OPTION_NUMBERS == OPTION_NUMBERS)   sb.append(CHARSET_NUMBERS)
        if (options and OPTION_SPECIALS == OPTION_SPECIALS) sb.append(CHARSET_SPECIALS)

        return sb.toString()
    }
}
