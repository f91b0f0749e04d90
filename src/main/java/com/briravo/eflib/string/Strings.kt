/*
 * Validates strings from input fields with regular expressions, one check per kind of field, each
 * true only when the whole string matches. Length bounds come from the constants, which are
 * interpolated into the patterns, and every call compiles its pattern anew.
 */
package com.briravo.eflib.string

import androidx.annotation.Keep
import java.util.regex.Pattern

@Keep
object Strings {
    private const val ADDRESS_LENGTH_MAX = 128
    private const val ADDRESS_LENGTH_MIN = 1

    private const val EFID_LENGTH = 8

    private const val FILENAME_LENGTH_MAX = 32
    private const val FILENAME_LENGTH_MIN = 1

    private const val LABEL_LENGTH_MAX = 32
    private const val LABEL_LENGTH_MIN = 1

    private const val MEMO_LENGTH_MAX = 128
    private const val MEMO_LENGTH_MIN = 1

    private const val NAME_LENGTH_MAX = 32
    private const val NAME_LENGTH_MIN = 1

    const val PASSWORD_LENGTH_MAX = 128
    const val PASSWORD_LENGTH_MIN = 6

    const val OPTIONAL_CHARS_LENGTH_MAX = 128
    const val OPTIONAL_CHARS_LENGTH_MIN = 6

    private const val RANDOM_CODE_LENGTH = 32

    private const val TOKEN_LENGTH = 64

    private const val TEXT_LENGTH_MAX = 128
    private const val TEXT_LENGTH_MIN = 1

    private const val VERIFY_CODE_LENGTH = 6


    /**
     * A dot matches no line terminator, so a multi-line address fails, and the minimum of 1
     * rejects the empty string.
     */
    fun matchAddress(address: String): Boolean = Pattern.compile("^.{$ADDRESS_LENGTH_MIN,$ADDRESS_LENGTH_MAX}$").matcher(address).matches()
    fun matchEFID(efid: String): Boolean = Pattern.compile("^[0-9]{$EFID_LENGTH}$").matcher(efid).matches()
    /**
     * \\w covers only ASCII letters, digits and underscore, so report.txt or a name with a space
     * fails.
     */
    fun matchFilename(filename: String): Boolean = Pattern.compile("^\\w{$FILENAME_LENGTH_MIN,$FILENAME_LENGTH_MAX}$").matcher(filename).matches()
    fun matchLabel(label: String): Boolean = Pattern.compile("^.{$LABEL_LENGTH_MIN,$LABEL_LENGTH_MAX}$").matcher(label).matches()
    fun matchMailAddress(mailAddress: String): Boolean = Pattern.compile("^\\w+@\\w+\\.[a-z]+(\\.[a-z]+)?$").matcher(mailAddress).matches()
    fun matchMemo(memo: String): Boolean = Pattern.compile("^.{$MEMO_LENGTH_MIN,$MEMO_LENGTH_MAX}$").matcher(memo).matches()
    /**
     * +8613812345678 and 13812345678 pass; 12812345678 fails on its second digit.
     */
    fun matchMobileNumber(mobileNumber: String): Boolean = Pattern.compile("^(\\+\\d+)?1[3456789]\\d{9}$").matcher(mobileNumber).matches()
    fun matchName(name: String): Boolean = Pattern.compile("^.{$NAME_LENGTH_MIN,$NAME_LENGTH_MAX}$").matcher(name).matches()
    fun matchPassword(password: String): Boolean = Pattern.compile("^\\w{$PASSWORD_LENGTH_MIN,$PASSWORD_LENGTH_MAX}$").matcher(password).matches()
    /**
     * matches() needs the entire input to match, so exactly 32 digits pass and 33 digits fail.
     */
    fun matchRandomCode(randomCode: String): Boolean = Pattern.compile("^[0-9]{$RANDOM_CODE_LENGTH}").matcher(randomCode).matches()
    fun matchText(text: String): Boolean = Pattern.compile("^.{$TEXT_LENGTH_MIN,$TEXT_LENGTH_MAX}$").matcher(text).matches()
    /**
     * Uppercase hex such as A to F makes a token fail.
     */
    fun matchToken(token: String): Boolean = Pattern.compile("^[0-9a-f]{$TOKEN_LENGTH}$").matcher(token).matches()
    fun matchVerifyCode(verifyCode: String): Boolean = Pattern.compile("^[0-9]{$VERIFY_CODE_LENGTH}").matcher(verifyCode).matches()
}
