/*
 * Sends a login request carrying a member identifier and a hashed password. request decides
 * whether the identifier is an ID or a mail address, hashes the password, and adds both to the
 * caller's apiData. It then stores apiData, the handler and the listener in fields and starts a
 * RequestThread whose body comes from encodeRequestBody. encodeRequestBody reads those fields, so
 * it works only after request has assigned them. Failures go to the InteractHandler as reminders
 * or exceptions instead of being thrown.
 */
package animation2

import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcDataFormat
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.reminder.RmdInvalidMemberId
import com.briravo.eflib.network.api.ApiVerifiedMethod
import com.briravo.eflib.string.Strings
import app.codec.StringCipher
import app.network.RequestThread
import api.personalinfo.ApiResponseHandler
import connections.openConnection
import app.utils.ExceptionReporter
import app.geometry.GeometryUtils
import callback.SucceededListener
import app.errors.ErrorReporter
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Submits the login member and password to the server.
 */
class LoginPasswordState:
    ApiVerifiedMethod {
    /**
     * Held as Any but cast to String in request; the only constructor stores a String here.
     */
    val password: Any
    val memberId: Any
    lateinit var onSucceededListener: SucceededListener
    lateinit var apiData: JSONObject
    lateinit var interactHandler: InteractHandler

    constructor(memberId: String, password: String) {
        this.memberId = memberId
        this.password = password
    }

    override fun request(apiData: JSONObject, interactHandler: InteractHandler,
                         onSucceededListener: SucceededListener) {
        val idStr = memberId as String
        try {
            // Finds out if member is ID or e-mail.
            val checker = Strings
            val isId: Boolean = checker.matchEFID(idStr)
            val isMail: Boolean = checker.matchMailAddress(idStr)
            // The ID test runs first, so a string matching both patterns is sent under Member. A
            // string matching neither ends the call with a reminder and no request.
            when {
                isId -> apiData.put("Member", idStr)
                isMail -> apiData.put("Mail", idStr)
                else -> {
                    interactHandler.onRemind(RmdInvalidMemberId())
                    return
                }
            }
            // Hashes the password.
            val hash = StringCipher(0).transform(password as String)
            // An empty hash is treated as a format error and stops the call before any field is
            // assigned.
            val lenHash = hash.length
            if (lenHash <= 0) {
                AppLogs.error("HashException@" + "LoginPasswordSubmit.request")
                interactHandler.onException(ExcDataFormat())
                return
            }
            // Like the Member or Mail key, the hash is written into the caller's own JSONObject,
            // so the caller sees these keys afterwards.
            apiData.put("Password", hash)
            // These assignments must come before encodeRequestBody is called below, since it reads
            // apiData and interactHandler.
            this.apiData = apiData
            this.interactHandler = interactHandler
            this.onSucceededListener = onSucceededListener
            // getString throws JSONException when apiData has no Session entry, and the catch
            // below reports that as ExcJson.
            val connection = openConnection(apiData.getString("Session"))
            RequestThread(connection, encodeRequestBody(),
                ApiResponseHandler(this, 6),
                interactHandler).start()
        } catch (exc: JSONException) {
            AppLogs.error("JSONException@LoginPasswordSubmit.request:"
                    + exc.message)
            interactHandler.onException(ExcJson())
        } catch (exc: IOException) {
            val report = "IOException@LoginPasswordSubmit.request:"
            ErrorReporter.report(report,
                exc.message, AppLogs, interactHandler)
        } catch (exc: IllegalStateException) {
            val report = "IllegalStateException@LoginPasswordSubmit.request:"
            ErrorReporter.report(report,
                exc.message, AppLogs, interactHandler)
        }
    }

    /**
     * Encodes request data of request body.
     * @return Byte array contains encoded data of request body.
     */
    fun encodeRequestBody(): ByteArray {
        return try {
            // Builds a new JSON body from the stored apiData with Random, whichever of Member or
            // Mail is present, and Password, then passes its UTF-8 bytes to compressRequestData.
            val content = JSONObject()
            content.put("Action", "VLPS")
            val data = apiData as JSONObject?
                ?: throw UninitializedPropertyAccessException("lateinit property apiData has not been initialized")
            content.put("Random", data.get("Random"))
            if (data.has("Member")) {
                content.put("Member", data.get("Member"))
            } else {
                content.put("Mail", data.get("Mail"))
            }
            content.put("Password", data.get("Password"))
            val bytes = content.toString()
                .toByteArray(Charsets.UTF_8)
            val handler = interactHandler as InteractHandler?
                ?: throw UninitializedPropertyAccessException("lateinit property interactHandler has not been initialized")
            ExceptionReporter.compressRequestData(bytes, handler)
        } catch (exc: JSONException) {
            val report = "JSONException@LoginPasswordSubmit.supplyLoginPasswordSubmit:"
            GeometryUtils.logError(report, exc.message, AppLogs)
            val handler = interactHandler as InteractHandler?
                ?: throw UninitializedPropertyAccessException("lateinit property interactHandler has not been initialized")
            ExceptionReporter.reportJsonError(handler)
            ByteArray(0)
        }
    }
}
