/*
 * Routes a raw API response to the consumer picked by kind, casting state to the request object
 * that owns apiData, interactHandler and the success callback. Each branch handled here follows
 * the same path. It decodes the bytes through AppUtils.decodeApiBytes and parses them as UTF-8
 * JSON, then reads the integer Code. On 200 it copies chosen fields into apiData before firing the
 * success listener. Any other code is logged and handed to interactHandler.onException as
 * ExcServer, and malformed JSON is caught, logged and reported through ExceptionReporter. Kinds 10
 * and 11, and any other unmatched value, are delegated to a request class's own
 * onResponseReceived.
 */
package api.personalinfo

import app.codec.StringCipher
import app.utils.ExceptionReporter
import app.geometry.GeometryUtils
import app.login.LoginMailSubmit
import animation2.LoginPasswordState
import app.security.SecurityPrepareMethod
import app.security.SecurityRefresh
import app.security.VerifyApiMethod
import app.util.AppUtils
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.exception.ExcServer
import com.briravo.eflib.network.api.identified.OrderInfoRetrieve
import com.briravo.eflib.network.api.identified.PackageDeleteSubmit
import com.briravo.eflib.network.api.verified.VersionLatestSubmit
import org.json.JSONException
import org.json.JSONObject

/** Response consumers of the API requests, chosen by [kind]:
 * 0:UpdatePersonalInfoSubmit,1:MailVerifyPresent,2:SecurityPrepare,3:SecurityRefresh,
 * 4:CloseMailSubmit,5:LoginMailSubmit,6:LoginPasswordSubmit,7:PasswordClearMailSubmit,
 * 8:PasswordSetMailConfirm,9:PasswordSetMailSubmit,10:OrderInfoRetrieve,
 * 11:PackageDeleteSubmit,12:VersionLatestSubmit */
class ApiResponseHandler(val state: Any, val kind: Int) : Function2<String, ByteArray, Any> {
    /**
     * Handles kind 8, ignoring the session argument. state must be a VerifyApiMethod. The cast
     * sits outside the try block, so a ClassCastException from a wrong state propagates instead of
     * being reported as a JSON error.
     */
    private fun consumePasswordSetMailConfirm(@Suppress("UNUSED_PARAMETER") session: String, responseBytes: ByteArray) {
        val configuration = state as VerifyApiMethod
        try {
            val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
            // The decoded bytes are read as UTF-8 text, and org.json throws JSONException if that
            // text is not a JSON object, which sends control to the catch below.
            val payload = JSONObject(String(decoded, Charsets.UTF_8))
            // getInt throws JSONException when Code is missing or not numeric, so a body without
            // Code is reported as a JSON error rather than a server error.
            val code = payload.getInt("Code")
            if (200 == code) {
                // Member is the only value kept from a successful confirm. get throws
                // JSONException if it is absent, and then the listener is never called.
                configuration.apiData.put("Member", payload.get("Member"))
                configuration.succeededListener.invoke()
            } else {
                AppLogs.error("ServerException@PasswordSetMailConfirm.consumePasswordSetMailConfirm:Code=$code")
                // Any non-200 value is both logged and wrapped for the caller's handler, for
                // example Code 403 becomes ExcServer(403). apiData is left untouched and the
                // success listener is skipped.
                configuration.interactHandler.onException(ExcServer(code))
            }
        } catch (error: JSONException) {
            GeometryUtils.logError("JSONException@PasswordSetMailConfirm.consumePasswordSetMailConfirm:", error.message, AppLogs)
            // After logging the parser message, the failure is also passed to the same
            // interactHandler, so the caller learns of it through the usual error channel.
            ExceptionReporter.reportJsonError(configuration.interactHandler)
        }
    }

    /**
     * Handles kind 6, a successful password login, with state cast to LoginPasswordState. On Code
     * 200 it copies the member, the four token values Access, Refresh, Expire and Abandon, contact
     * fields, security flags and profile fields into apiData, then calls onSucceededListener.
     */
    private fun consumeLoginPasswordSubmit(@Suppress("UNUSED_PARAMETER") session: String, responseBytes: ByteArray) {
        val configuration = state as LoginPasswordState
        try {
            val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
            val payload = JSONObject(String(decoded, Charsets.UTF_8))
            val code = payload.getInt("Code")
            if (200 == code) {
                // Keys are copied one at a time with get, so the first missing key throws
                // JSONException. Entries put before it stay in apiData, while onSucceededListener
                // is not called.
                configuration.apiData.put("Member", payload.get("Member"))
                configuration.apiData.put("Access", payload.get("Access"))
                configuration.apiData.put("Refresh", payload.get("Refresh"))
                configuration.apiData.put("Expire", payload.get("Expire"))
                configuration.apiData.put("Abandon", payload.get("Abandon"))
                configuration.apiData.put("Mail", payload.get("Mail"))
                configuration.apiData.put("Mobile", payload.get("Mobile"))
                // Secret is read as a string and passed through StringCipher(1).transform. apiData
                // keeps the transformed text, not the value sent by the server.
                val secretCipherText = payload.getString("Secret")
                val secretPlainText = StringCipher(1).transform(secretCipherText)
                configuration.apiData.put("Secret", secretPlainText)
                configuration.apiData.put("SecurityFlags", payload.get("SecurityFlags"))
                configuration.apiData.put("Avatar", payload.get("Avatar"))
                configuration.apiData.put("NickName", payload.get("NickName"))
                configuration.apiData.put("TrueName", payload.get("TrueName"))
                configuration.apiData.put("Address", payload.get("Address"))
                configuration.apiData.put("Birthday", payload.get("Birthday"))
                configuration.apiData.put("Gender", payload.get("Gender"))
                configuration.apiData.put("PersonalFlags", payload.get("PersonalFlags"))
                // Fires only after every field above is stored, so the listener can read the
                // complete login set from apiData.
                configuration.onSucceededListener.invoke()
            } else {
                AppLogs.error("ServerException@LoginPasswordSubmit.consumeLoginPasswordSubmit:Code=$code")
                // On a non-200 code nothing is written to apiData, so values from any earlier
                // login remain as they were.
                configuration.interactHandler.onException(ExcServer(code))
            }
        } catch (error: JSONException) {
            GeometryUtils.logError("JSONException@LoginPasswordSubmit.consumeLoginPasswordSubmit:", error.message, AppLogs)
            ExceptionReporter.reportJsonError(configuration.interactHandler)
        }
    }

    /**
     * Handles kind 9 and stores nothing from the body; only Code decides the outcome. Code 200
     * fires succeededListener, while Code 500 produces ExcServer(500).
     */
    private fun consumePasswordSetMailSubmit(@Suppress("UNUSED_PARAMETER") session: String, responseBytes: ByteArray) {
        val configuration = state as VerifyApiMethod
        try {
            val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
            val payload = JSONObject(String(decoded, Charsets.UTF_8))
            val code = payload.getInt("Code")
            if (200 == code) configuration.succeededListener.invoke()
            else {
                AppLogs.error("ServerException@PasswordSetMailSubmit.consumePasswordSetMailSubmit:Code=$code")
                configuration.interactHandler.onException(ExcServer(code))
            }
        } catch (error: JSONException) {
            GeometryUtils.logError("JSONException@PasswordSetMailSubmit.consumePasswordSetMailSubmit:", error.message, AppLogs)
            ExceptionReporter.reportJsonError(configuration.interactHandler)
        }
    }

    /**
     * Entry point taking the session string and the raw response bytes. Kinds 6, 8 and 9 return
     * the Unit of the private consumers. Kinds 10 and 11 and every unmatched value return whatever
     * the delegated onResponseReceived gives back. The inline branches fall through to the final
     * return.
     */
    override fun invoke(session: String, responseBytes: ByteArray): Any {
        when (kind) {
            0 -> {
                // Kind 0 casts state to UpdatePersonalInfoSubmit and, on Code 200, only calls its
                // listener; no response field is stored.
                val configuration = state as UpdatePersonalInfoSubmit
                try {
                    val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
                    val obj = JSONObject(String(decoded, Charsets.UTF_8));
                    val code = obj.getInt("Code")
                    if (200 == code) { configuration.listener.invoke() }
                    else { AppLogs.error("ServerException@UpdatePersonalInfoSubmit.consumeUpdatePersonalInfoSubmit:Code=$code"); configuration.interactHandler.onException(ExcServer(code)) }
                } catch (err: JSONException) { GeometryUtils.logError("JSONException@UpdatePersonalInfoSubmit.consumeUpdatePersonalInfoSubmit:", err.message, AppLogs); ExceptionReporter.reportJsonError(configuration.interactHandler) }
            }
            1 -> {
                // Kind 1 keeps nothing from the body and only chooses between succeededListener
                // and the server-error path.
                val configuration = state as VerifyApiMethod
                try {
                    val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
                    val obj = JSONObject(String(decoded, Charsets.UTF_8));
                    val code = obj.getInt("Code")
                    if (200 == code) { configuration.succeededListener.invoke() }
                    else { AppLogs.error("ServerException@MailVerifyPresent.consumeMailVerifyPresent:Code=$code"); configuration.interactHandler.onException(ExcServer(code)) }
                } catch (err: JSONException) { GeometryUtils.logError("JSONException@MailVerifyPresent.consumeMailVerifyPresent:", err.message, AppLogs); ExceptionReporter.reportJsonError(configuration.interactHandler) }
            }
            2 -> {
                val configuration = state as SecurityPrepareMethod
                try {
                    // Session is stored before decoding, so apiData holds it even when the body
                    // then fails to parse or returns a non-200 code.
                    configuration.apiData.put("Session", session)
                    val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
                    val obj = JSONObject(String(decoded, Charsets.UTF_8));
                    val code = obj.getInt("Code")
                    if (200 == code) {
                        // Random is put before succeededListener fires, so the listener can
                        // already read it from apiData.
                        configuration.apiData.put("Random", obj.get("Random"))
                        configuration.succeededListener.invoke()
                    }
                    else { AppLogs.error("ServerException@SecurityPrepare.consumeSecurityPrepare:Code=$code"); configuration.interactHandler.onException(ExcServer(code)) }
                } catch (err: JSONException) { GeometryUtils.logError("JSONException@SecurityPrepare.consumeSecurityPrepare:", err.message, AppLogs); ExceptionReporter.reportJsonError(configuration.interactHandler) }
            }
            3 -> {
                val configuration = state as SecurityRefresh
                try {
                    val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
                    val obj = JSONObject(String(decoded, Charsets.UTF_8));
                    val code = obj.getInt("Code")
                    if (200 == code) {
                        // The four refreshed token values are written before securityBundle.apply
                        // receives apiData, so apply sees the new values. Moving that call above
                        // these puts would hand it the previous ones.
                        configuration.apiData.put("Access", obj.get("Access"))
                        configuration.apiData.put("Refresh", obj.get("Refresh"))
                        configuration.apiData.put("Expire", obj.get("Expire"))
                        configuration.apiData.put("Abandon", obj.get("Abandon"))
                        configuration.securityBundle.apply(configuration.apiData)
                        configuration.onSucceededListener.invoke()
                    } else { AppLogs.error("ServerException@SecurityRefresh.consumeSecurityRefresh:Code=$code"); configuration.interactHandler.onException(ExcServer(code)) }
                } catch (err: JSONException) { GeometryUtils.logError("JSONException@SecurityRefresh.consumeSecurityRefresh:", err.message, AppLogs); ExceptionReporter.reportJsonError(configuration.interactHandler) }
            }
            4 -> {
                // Kind 4 keeps only Member from a successful response, then fires
                // succeededListener.
                val configuration = state as VerifyApiMethod
                try {
                    val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
                    val obj = JSONObject(String(decoded, Charsets.UTF_8));
                    val code = obj.getInt("Code")
                    if (200 == code) { configuration.apiData.put("Member", obj.get("Member")); configuration.succeededListener.invoke() }
                    else { AppLogs.error("ServerException@CloseMailSubmit.consumeCloseMailSubmit:Code=$code"); configuration.interactHandler.onException(ExcServer(code)) }
                } catch (err: JSONException) { GeometryUtils.logError("JSONException@CloseMailSubmit.consumeCloseMailSubmit:", err.message, AppLogs); ExceptionReporter.reportJsonError(configuration.interactHandler) }
            }
            5 -> {
                // Kind 5 is the mail login and copies the same field set as
                // consumeLoginPasswordSubmit, including the StringCipher(1) transform of Secret.
                // Keeping the two lists in step leaves apiData with the same keys after either
                // login.
                val configuration = state as LoginMailSubmit
                try {
                    val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
                    val obj = JSONObject(String(decoded, Charsets.UTF_8));
                    val code = obj.getInt("Code")
                    if (200 == code) {
                        configuration.apiData.put("Member", obj.get("Member"))
                        configuration.apiData.put("Access", obj.get("Access"))
                        configuration.apiData.put("Refresh", obj.get("Refresh"))
                        configuration.apiData.put("Expire", obj.get("Expire"))
                        configuration.apiData.put("Abandon", obj.get("Abandon"))
                        configuration.apiData.put("Mail", obj.get("Mail"))
                        configuration.apiData.put("Mobile", obj.get("Mobile"))
                        val encSecApi = obj.getString("Secret")
                        val encSecSt = StringCipher(1).transform(encSecApi)
                        configuration.apiData.put("Secret", encSecSt)
                        configuration.apiData.put("SecurityFlags", obj.get("SecurityFlags"))
                        configuration.apiData.put("Avatar", obj.get("Avatar"))
                        configuration.apiData.put("NickName", obj.get("NickName"))
                        configuration.apiData.put("TrueName", obj.get("TrueName"))
                        configuration.apiData.put("Address", obj.get("Address"))
                        configuration.apiData.put("Birthday", obj.get("Birthday"))
                        configuration.apiData.put("Gender", obj.get("Gender"))
                        configuration.apiData.put("PersonalFlags", obj.get("PersonalFlags"))
                        configuration.onSucceededListener.invoke()
                    } else { AppLogs.error("ServerException@LoginMailSubmit.consumeLoginMailSubmit:Code=$code"); configuration.interactHandler.onException(ExcServer(code)) }
                } catch (err: JSONException) { GeometryUtils.logError("JSONException@LoginMailSubmit.consumeLoginMailSubmit:", err.message, AppLogs); ExceptionReporter.reportJsonError(configuration.interactHandler) }
            }
            // Kinds 6, 8 and 9 use the private consumers above, which return Unit.
            6 -> return consumeLoginPasswordSubmit(session, responseBytes)
            7 -> {
                // Kind 7 behaves like kind 1: no field is stored, and Code alone selects success
                // or ExcServer.
                val configuration = state as VerifyApiMethod
                try {
                    val decoded = AppUtils.decodeApiBytes(responseBytes, configuration.interactHandler)
                    val obj = JSONObject(String(decoded, Charsets.UTF_8));
                    val code = obj.getInt("Code")
                    if (200 == code) { configuration.succeededListener.invoke() }
                    else { AppLogs.error("ServerException@PasswordClearMailSubmit.consumePasswordClearMailSubmit:Code=$code"); configuration.interactHandler.onException(ExcServer(code)) }
                } catch (err: JSONException) { GeometryUtils.logError("JSONException@PasswordClearMailSubmit.consumePasswordClearMailSubmit:", err.message, AppLogs); ExceptionReporter.reportJsonError(configuration.interactHandler) }
            }
            8 -> return consumePasswordSetMailConfirm(session, responseBytes)
            9 -> return consumePasswordSetMailSubmit(session, responseBytes)
            // Kinds 10 and 11 hand state, session and bytes to the request class's own handler,
            // and its result is returned unchanged. Every other kind value, not just 12, falls to
            // the else branch and must come with a VersionLatestSubmit state.
            10 -> return OrderInfoRetrieve.onResponseReceived(state as OrderInfoRetrieve, session, responseBytes)
            11 -> return PackageDeleteSubmit.onResponseReceived(state as PackageDeleteSubmit, session, responseBytes)
            else -> return VersionLatestSubmit.onResponseReceived(state as VersionLatestSubmit, session, responseBytes)
        }
        // Reached only by the inline branches for kinds 0 to 5 and 7, which produce no value of
        // their own.
        return Unit
    }
}
