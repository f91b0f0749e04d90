/*
 * Looks up six standard Charset objects by name once, when the object is first used; only utf8 is
 * visible outside, the other five are private.
 */
package app.regex

import java.nio.charset.Charset

object CharsetConstants {

    val utf8: Charset = Charset.forName("UTF-8")

    private val UTF_16: Charset = Charset.forName("UTF-16")

    private val UTF_16BE: Charset = Charset.forName("UTF-16BE")

    private val UTF_16LE: Charset = Charset.forName("UTF-16LE")

    private val US_ASCII: Charset = Charset.forName("US-ASCII")

    private val ISO_8859_1: Charset = Charset.forName("ISO-8859-1")

}
