/*
 * Turns a numeric code returned by the server into a localized message for the user. getMessage
 * switches on the code stored at construction and picks a dedicated string resource for each code
 * it knows. Any other code falls to a generic message that shows the number itself, and that
 * includes codes named in the companion object that have no branch. The constants are private, so
 * callers pass raw integers.
 */
package com.briravo.eflib.interaction.exception

import android.content.Context
import androidx.annotation.Keep
import com.briravo.eflib.R
import java.util.Locale

@Keep
internal class ExcServer(private val serverCode: Int) : EfException {
    /**
     * The text is looked up against the given context on every call, so it follows that context's
     * current language, and nothing is cached. For example, code 203 yields the prepare-interval
     * text, while 201 or 900 has no branch and yields the unknown-error text with the code
     * inserted.
     */
    override fun getMessage(context: Context): String {
        // The fallback branch formats the number with Locale.ENGLISH so it stays in ASCII digits,
        // e.g. 900 shows as "900" even where the default locale uses other numerals.
        return when (serverCode) {
            // 基础错误.
            API_SERVER_PREPARE_INTERVAL ->
                context.getString(R.string.stringServerPrepareInterval)
            // 验证错误.
            API_SERVER_VERIFICATION_FAILED ->
                context.getString(R.string.stringServerVerificationFailed)
            API_SERVER_UNSUPPORTED_VERSION ->
                context.getString(R.string.stringServerUnsupportedVersion)
            // 电子邮箱错误.
            API_SERVER_MAIL_NOT_EXITS ->
                context.getString(R.string.stringServerMailNotExits)
            API_SERVER_MAIL_ALREADY_EXITS ->
                context.getString(R.string.stringServerMailAlreadyExits)
            API_SERVER_MAIL_DELIVERY_ERROR ->
                context.getString(R.string.stringServerMailDeliveryError)
            // 会员错误.
            API_SERVER_MEMBER_NOT_EXISTS ->
                context.getString(R.string.stringServerMemberNotExits)
            API_SERVER_MEMBER_INVALID_IDENTIFICATION ->
                context.getString(R.string.stringServerMemberInvalidIdentification)
            API_SERVER_MEMBER_CLOSED ->
                context.getString(R.string.stringServerMemberClosed)
            API_SERVER_MEMBER_LOCKED ->
                context.getString(R.string.stringServerMemberLocked)
            API_SERVER_MEMBER_EXPIRED ->
                context.getString(R.string.stringServerMemberExpired)
            // 其他错误.
            else ->
                context.getString(
                    R.string.stringServerUnknowError,
                    // 以英文区域格式化服务器提示码数字.
                    String.format(Locale.ENGLISH, "%d", serverCode)
                )
        }
    }

    /**
     * Codes are grouped by hundreds: 2xx basic and verification, 3xx mail, 8xx member, 9xx
     * database.
     */
    companion object {
        // 基础错误.
        private const val API_SERVER_BAD_REQUEST = 201

        private const val API_SERVER_UNKNOWN_ACTION = 202

        private const val API_SERVER_PREPARE_INTERVAL = 203

        // 验证错误.
        private const val API_SERVER_VERIFICATION_FAILED = 204

        private const val API_SERVER_UNKNOWN_PRODUCT = 205

        private const val API_SERVER_UNSUPPORTED_VERSION = 206

        private const val API_SERVER_PERMISSION_DENIED = 207

        private const val API_SERVER_MOVE_UPLOAD_FAILED = 208

        // 电子邮箱错误.
        private const val API_SERVER_MAIL_NOT_EXITS = 300

        private const val API_SERVER_MAIL_ALREADY_EXITS = 301

        private const val API_SERVER_MAIL_DELIVERY_ERROR = 302

        // 会员错误.
        private const val API_SERVER_MEMBER_NOT_EXISTS = 800

        private const val API_SERVER_MEMBER_INVALID_IDENTIFICATION = 801

        private const val API_SERVER_MEMBER_CLOSED = 802

        private const val API_SERVER_MEMBER_LOCKED = 803

        /**
         * Member codes jump from 803 to 899, and the expired branch matches 899 exactly.
         */
        private const val API_SERVER_MEMBER_EXPIRED = 899

        // 数据库错误.
        private const val API_SERVER_DATABASE_SELECT_ERROR = 900

        private const val API_SERVER_DATABASE_INSERT_ERROR = 901

        private const val API_SERVER_DATABASE_UPDATE_ERROR = 902

        private const val API_SERVER_DATABASE_DELETE_ERROR = 903
    }
}
