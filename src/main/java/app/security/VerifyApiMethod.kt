/*
 * Builds and sends one of five mail-verification requests, chosen by the kind given at
 * construction: 0, 1, 2, 3, or any other value. request validates the constructor input and the
 * values already held in apiData, then writes the accepted input back into that same apiData. It
 * stores its arguments in the lateinit fields and starts a RequestThread with the body from
 * buildRequestBody and an ApiResponseHandler whose number also depends on kind. buildRequestBody
 * reads only the stored fields, so it relies on request having assigned them first. A failed check
 * ends with a reminder and no network call.
 */
package app.security

import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcDataFormat
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.reminder.RmdInvalidMailAddress
import com.briravo.eflib.interaction.reminder.RmdInvalidMemberId
import com.briravo.eflib.interaction.reminder.RmdInvalidPassword
import com.briravo.eflib.interaction.reminder.RmdInvalidRandomCode
import com.briravo.eflib.interaction.reminder.RmdInvalidVerifyCode
import com.briravo.eflib.network.api.ApiVerifiedMethod
import com.briravo.eflib.string.Strings
import app.network.RequestThread
import callback.SucceededListener
import app.codec.StringCipher
import app.errors.ErrorReporter
import app.utils.ExceptionReporter
import app.geometry.GeometryUtils
import connections.openConnection
import api.personalinfo.ApiResponseHandler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/** Gửi yêu cầu xác minh qua email cho các luồng: gửi mã, đóng email, xóa mật khẩu, xác nhận và đặt mật khẩu */
@Suppress("MemberVisibilityCanBePrivate")
class VerifyApiMethod(
    val input: String,
    // 0 gửi mã, 1 đóng email, 2 xóa mật khẩu, 3 xác nhận đặt mật khẩu, còn lại đặt mật khẩu
    val kind: Int
) : ApiVerifiedMethod {
    /**
     * This is the same JSONObject the caller passed to request, including the keys request added
     * to it. buildRequestBody copies Random, Mail, Verify, Member and Password from it, depending
     * on kind.
     */
    lateinit var apiData: JSONObject
    lateinit var interactHandler: InteractHandler
    lateinit var succeededListener: SucceededListener

    /**
     * Returns the compressed JSON body for the current kind. Returns an empty array when building
     * the JSON fails.
     */
    @Suppress("SpellCheckingInspection")
    fun buildRequestBody(): ByteArray {
        // Each branch sends a different set of keys. Kind 0 sends Random and Mail, and kinds 1 to
        // 3 add Verify. Every other kind also adds Member and Password. Kinds 1, 2 and 3 differ
        // only in their Action value.
        when (kind) {
            0 -> {
                try {
                    val json = JSONObject()
                    json.put("Action", "SCMV")
                    // Indexing calls JSONObject.get, which throws JSONException when the key is
                    // missing. request for kind 0 checks only the mail input, so Random must
                    // already be present in apiData.
                    json.put("Random", apiData["Random"])
                    json.put("Mail", apiData["Mail"])
                    // Returning from inside the try skips the empty-array fallback at the end of
                    // the method.
                    return ExceptionReporter.compressRequestData(json.toString().toByteArray(), interactHandler)
                } catch (e: JSONException) {
                    GeometryUtils.logError("JSONException@MailVerifyPresent.supplyMailVerifyPresent:", e.message, AppLogs)
                    // After logging and reporting, control leaves the when and reaches the
                    // empty-array return.
                    ExceptionReporter.reportJsonError(interactHandler)
                }
            }
            1 -> {
                try {
                    val json = JSONObject()
                    json.put("Action", "VCMS")
                    json.put("Random", apiData["Random"])
                    json.put("Mail", apiData["Mail"])
                    json.put("Verify", apiData["Verify"])
                    return ExceptionReporter.compressRequestData(json.toString().toByteArray(), interactHandler)
                } catch (e: JSONException) {
                    GeometryUtils.logError("JSONException@CloseMailSubmit.supplyCloseMailSubmit:", e.message, AppLogs)
                    ExceptionReporter.reportJsonError(interactHandler)
                }
            }
            2 -> {
                try {
                    val json = JSONObject()
                    json.put("Action", "VPCM")
                    json.put("Random", apiData["Random"])
                    json.put("Mail", apiData["Mail"])
                    json.put("Verify", apiData["Verify"])
                    return ExceptionReporter.compressRequestData(json.toString().toByteArray(), interactHandler)
                } catch (e: JSONException) {
                    GeometryUtils.logError(
                        "JSONException@PasswordClearMailSubmit.supplyPasswordClearMailSubmit:",
                        e.message,
                        AppLogs
                    )
                    ExceptionReporter.reportJsonError(interactHandler)
                }
            }
            3 -> {
                try {
                    val json = JSONObject()
                    // Sends the same keys as kinds 1 and 2, with only the Action string differing.
                    json.put("Action", "VPMC")
                    json.put("Random", apiData["Random"])
                    json.put("Mail", apiData["Mail"])
                    json.put("Verify", apiData["Verify"])
                    return ExceptionReporter.compressRequestData(json.toString().toByteArray(), interactHandler)
                } catch (e: JSONException) {
                    GeometryUtils.logError(
                        "JSONException@PasswordSetMailConfirm.supplyPasswordSetMailConfirm:",
                        e.message,
                        AppLogs
                    )
                    ExceptionReporter.reportJsonError(interactHandler)
                }
            }
            else -> {
                try {
                    val json = JSONObject()
                    json.put("Action", "VPMS")
                    json.put("Random", apiData["Random"])
                    json.put("Mail", apiData["Mail"])
                    json.put("Verify", apiData["Verify"])
                    // Member has passed matchEFID in request. Password here is the transformed
                    // value that request stored, not the raw input.
                    json.put("Member", apiData["Member"])
                    json.put("Password", apiData["Password"])
                    return ExceptionReporter.compressRequestData(json.toString().toByteArray(), interactHandler)
                } catch (e: JSONException) {
                    GeometryUtils.logError(
                        "JSONException@PasswordSetMailSubmit.supplyPasswordSetMailSubmit:",
                        e.message,
                        AppLogs
                    )
                    ExceptionReporter.reportJsonError(interactHandler)
                }
            }
        }
        // Reached only after a JSONException in one of the branches, since every successful branch
        // returns earlier.
        return ByteArray(0)
    }

    /**
     * In every branch, validation runs before any field is assigned. An early return therefore
     * leaves the lateinit fields as they were, which means unset on a first call, and starts no
     * request.
     */
    override fun request(apiData: JSONObject, interactHandler: InteractHandler, onSucceededListener: SucceededListener) {
        when (kind) {
            0 -> {
                try {
                    // In kind 0, the constructor input is the mail address. This branch does not
                    // validate Random.
                    if (!Strings.matchMailAddress(input)) {
                        interactHandler.onRemind(RmdInvalidMailAddress())
                        return
                    }
                    // This writes into the caller's JSONObject, so the mail address remains in
                    // apiData after this call. It is also the value buildRequestBody sends.
                    apiData.put("Mail", input)

                    // The fields must be set before buildRequestBody runs two lines below, because
                    // that method reads apiData and interactHandler through them.
                    this.apiData = apiData
                    this.interactHandler = interactHandler
                    this.succeededListener = onSucceededListener
                    // getString throws JSONException when Session is absent. The catch below turns
                    // that into ExcJson.
                    val connection = openConnection(apiData.getString("Session"))
                    // The second ApiResponseHandler argument follows kind: 0 gives 1, 1 gives 4, 2
                    // gives 7, 3 gives 8, and every other kind gives 9.
                    RequestThread(connection, buildRequestBody(), ApiResponseHandler(this, 1), interactHandler).start()
                } catch (e: JSONException) {
                    // JSON errors are logged directly and surface as ExcJson. I/O and
                    // illegal-state errors go through ErrorReporter with a label naming the
                    // branch.
                    AppLogs.error("""JSONException@MailVerifyPresent.request:${e.message}""")
                    interactHandler.onException(ExcJson())
                } catch (e: IOException) {
                    ErrorReporter.report("IOException@MailVerifyPresent.request:", e.message, AppLogs, interactHandler)
                } catch (e: IllegalStateException) {
                    ErrorReporter.report(
                        "IllegalStateException@MailVerifyPresent.request:",
                        e.message,
                        AppLogs,
                        interactHandler
                    )
                }
            }
            1 -> {
                try {
                    // Kinds 1 to 3 first check Random and Mail already in apiData, then check the
                    // input as the verify code. The first failing check decides the reminder. For
                    // example, with both a bad Random and a bad code, only RmdInvalidRandomCode is
                    // sent.
                    if (!Strings.matchRandomCode(apiData.getString("Random"))) {
                        interactHandler.onRemind(RmdInvalidRandomCode())
                        return
                    }
                    if (!Strings.matchMailAddress(apiData.getString("Mail"))) {
                        interactHandler.onRemind(RmdInvalidMailAddress())
                        return
                    }
                    if (!Strings.matchVerifyCode(input)) {
                        interactHandler.onRemind(RmdInvalidVerifyCode())
                        return
                    }
                    // The accepted code is stored as Verify in the caller's apiData so that
                    // buildRequestBody can copy it into the body.
                    apiData.put("Verify", input)

                    this.apiData = apiData
                    this.interactHandler = interactHandler
                    this.succeededListener = onSucceededListener
                    val connection = openConnection(apiData.getString("Session"))
                    // Uses handler number 4.
                    RequestThread(connection, buildRequestBody(), ApiResponseHandler(this, 4), interactHandler).start()
                } catch (e: JSONException) {
                    AppLogs.error("""JSONException@CloseMailSubmit.request:${e.message}""")
                    interactHandler.onException(ExcJson())
                } catch (e: IOException) {
                    ErrorReporter.report("IOException@CloseMailSubmit.request:", e.message, AppLogs, interactHandler)
                } catch (e: IllegalStateException) {
                    ErrorReporter.report(
                        "IllegalStateException@CloseMailSubmit.request:",
                        e.message,
                        AppLogs,
                        interactHandler
                    )
                }
            }
            2 -> {
                try {
                    // Same checks, in the same order, as kind 1. Only the action, log labels and
                    // handler number differ.
                    if (!Strings.matchRandomCode(apiData.getString("Random"))) {
                        interactHandler.onRemind(RmdInvalidRandomCode())
                        return
                    }
                    if (!Strings.matchMailAddress(apiData.getString("Mail"))) {
                        interactHandler.onRemind(RmdInvalidMailAddress())
                        return
                    }
                    if (!Strings.matchVerifyCode(input)) {
                        interactHandler.onRemind(RmdInvalidVerifyCode())
                        return
                    }
                    apiData.put("Verify", input)

                    this.apiData = apiData
                    this.interactHandler = interactHandler
                    this.succeededListener = onSucceededListener
                    val connection = openConnection(apiData.getString("Session"))
                    // Uses handler number 7.
                    RequestThread(connection, buildRequestBody(), ApiResponseHandler(this, 7), interactHandler).start()
                } catch (e: JSONException) {
                    AppLogs.error("""JSONException@PasswordClearMailSubmit.request:${e.message}""")
                    interactHandler.onException(ExcJson())
                } catch (e: IOException) {
                    ErrorReporter.report(
                        "IOException@PasswordClearMailSubmit.request:",
                        e.message,
                        AppLogs,
                        interactHandler
                    )
                } catch (e: IllegalStateException) {
                    ErrorReporter.report(
                        "IllegalStateException@PasswordClearMailSubmit.request:",
                        e.message,
                        AppLogs,
                        interactHandler
                    )
                }
            }
            3 -> {
                try {
                    // Same three checks as kinds 1 and 2.
                    if (!Strings.matchRandomCode(apiData.getString("Random"))) {
                        interactHandler.onRemind(RmdInvalidRandomCode())
                        return
                    }
                    if (!Strings.matchMailAddress(apiData.getString("Mail"))) {
                        interactHandler.onRemind(RmdInvalidMailAddress())
                        return
                    }
                    if (!Strings.matchVerifyCode(input)) {
                        interactHandler.onRemind(RmdInvalidVerifyCode())
                        return
                    }
                    apiData.put("Verify", input)

                    this.apiData = apiData
                    this.interactHandler = interactHandler
                    this.succeededListener = onSucceededListener
                    val connection = openConnection(apiData.getString("Session"))
                    // Uses handler number 8.
                    RequestThread(connection, buildRequestBody(), ApiResponseHandler(this, 8), interactHandler).start()
                } catch (e: JSONException) {
                    AppLogs.error("""JSONException@PasswordSetMailConfirm.request:${e.message}""")
                    interactHandler.onException(ExcJson())
                } catch (e: IOException) {
                    ErrorReporter.report(
                        "IOException@PasswordSetMailConfirm.request:",
                        e.message,
                        AppLogs,
                        interactHandler
                    )
                } catch (e: IllegalStateException) {
                    ErrorReporter.report(
                        "IllegalStateException@PasswordSetMailConfirm.request:",
                        e.message,
                        AppLogs,
                        interactHandler
                    )
                }
            }
            else -> {
                try {
                    // This branch checks five values in order: Random, Mail, Verify, Member, then
                    // the password input. The first failure produces its reminder and returns.
                    if (!Strings.matchRandomCode(apiData.getString("Random"))) {
                        interactHandler.onRemind(RmdInvalidRandomCode())
                        return
                    }
                    if (!Strings.matchMailAddress(apiData.getString("Mail"))) {
                        interactHandler.onRemind(RmdInvalidMailAddress())
                        return
                    }
                    // Here Verify is read from apiData rather than from input, because input holds
                    // the password in this branch.
                    if (!Strings.matchVerifyCode(apiData.getString("Verify"))) {
                        interactHandler.onRemind(RmdInvalidVerifyCode())
                        return
                    }
                    if (!Strings.matchEFID(apiData.getString("Member"))) {
                        interactHandler.onRemind(RmdInvalidMemberId())
                        return
                    }
                    // The raw password is validated before it is transformed.
                    if (!Strings.matchPassword(input)) {
                        interactHandler.onRemind(RmdInvalidPassword())
                        return
                    }
                    // StringCipher(0) turns the password into the value sent as Password.
                    val transformed = StringCipher(0).transform(input)
                    // An empty transform result is treated as a failure. It reports ExcDataFormat,
                    // sends no request and leaves the fields above unassigned.
                    if (transformed.isEmpty()) {
                        AppLogs.error("HashException@PasswordSetMailSubmit.request")
                        interactHandler.onException(ExcDataFormat())
                        return
                    }
                    // Overwrites any Password already in the caller's apiData with the transformed
                    // value.
                    apiData.put("Password", transformed)

                    this.apiData = apiData
                    this.interactHandler = interactHandler
                    this.succeededListener = onSucceededListener
                    val connection = openConnection(apiData.getString("Session"))
                    // Handler number 9 is shared by every kind outside 0 to 3, for example 4 or
                    // -1.
                    RequestThread(connection, buildRequestBody(), ApiResponseHandler(this, 9), interactHandler).start()
                } catch (e: JSONException) {
                    // A missing Random, Mail, Verify, Member or Session key makes getString throw
                    // here, and the result is ExcJson.
                    AppLogs.error("""JSONException@PasswordSetMailSubmit.request:${e.message}""")
                    interactHandler.onException(ExcJson())
                } catch (e: IOException) {
                    // I/O and illegal-state errors both go through ErrorReporter.report, each with
                    // its own label for this branch.
                    ErrorReporter.report(
                        "IOException@PasswordSetMailSubmit.request:",
                        e.message,
                        AppLogs,
                        interactHandler
                    )
                } catch (e: IllegalStateException) {
                    ErrorReporter.report(
                        "IllegalStateException@PasswordSetMailSubmit.request:",
                        e.message,
                        AppLogs,
                        interactHandler
                    )
                }
            }
        }
    }
}
