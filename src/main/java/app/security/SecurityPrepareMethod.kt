/*
 * Sends a single request with the action "SCPR", carrying the product id, build and instance id
 * read from App.instance. request stores its arguments in the lateinit fields, opens a connection,
 * builds the compressed body and hands both to a RequestThread with an ApiResponseHandler that
 * points back at this object. JSON failures while building the body are logged and reported
 * through the interact handler instead of being thrown.
 */
package app.security

import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.network.api.ApiVerifiedMethod
import app.network.RequestThread
import callback.SucceededListener
import app.errors.ErrorReporter
import app.utils.ExceptionReporter
import app.geometry.GeometryUtils
import connections.openConnection
import api.personalinfo.ApiResponseHandler

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class SecurityPrepareMethod : ApiVerifiedMethod {
    lateinit var apiData: JSONObject
    /**
     * Assigned only by request. buildRequestBody passes it to compression and error reporting, so
     * buildRequestBody must not run before request.
     */
    lateinit var interactHandler: InteractHandler
    lateinit var succeededListener: SucceededListener

    @Suppress("SpellCheckingInspection")
    fun buildRequestBody(): ByteArray {
        try {
            val json = JSONObject()
            json.put("Action", "SCPR")
            json.put("Product", App.instance.productId)
            json.put("VersionBuild", App.instance.versionBuild)
            json.put("Instance", App.instance.instanceId)
            return ExceptionReporter.compressRequestData(json.toString().toByteArray(), interactHandler)
        } catch (e: JSONException) {
            // The failure is logged, then reported to the handler. Control then falls through to
            // the empty-array return.
            GeometryUtils.logError("JSONException@SecurityPrepare.supplySecurityPrepare:", e.message, AppLogs)
            ExceptionReporter.reportJsonError(interactHandler)
        }
        // Reached only when building the JSON failed. The caller then gets an empty body.
        return ByteArray(0)
    }

    override fun request(apiData: JSONObject, interactHandler: InteractHandler, onSucceededListener: SucceededListener) {
        try {
            // These assignments must come before buildRequestBody on the next lines, because that
            // method reads interactHandler through the field.
            this.apiData = apiData
            this.interactHandler = interactHandler
            this.succeededListener = onSucceededListener
            val connection = openConnection("")
            // The body is built on the calling thread before the RequestThread starts, using the
            // fields set just above.
            RequestThread(connection, buildRequestBody(), ApiResponseHandler(this, 2), interactHandler).start()
        } catch (e: JSONException) {
            AppLogs.error("""JSONException@SecurityPrepare.request:${e.message}""")
            // JSON errors are logged directly and surface as ExcJson. I/O and illegal-state errors
            // go through ErrorReporter with their own labels.
            interactHandler.onException(ExcJson())
        } catch (e: IOException) {
            ErrorReporter.report("IOException@SecurityPrepare.request:", e.message, AppLogs, interactHandler)
        } catch (e: IllegalStateException) {
            ErrorReporter.report("IllegalStateException@SecurityPrepare.request:", e.message, AppLogs, interactHandler)
        }
    }
}
