package com.briravo.eflib.network.api.verified

import androidx.annotation.Keep
import api.personalinfo.ApiResponseHandler
import app.errors.ErrorReporter
import app.network.RequestThread
import app.util.AppUtils
import app.utils.ExceptionReporter
import callback.SucceededListener
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.exception.ExcServer
import com.briravo.eflib.network.api.ApiVerifiedMethod
import connections.openConnection
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Asks the server for the latest build of this product; on success apiData holds "VersionBuild".
 */
@Keep
class VersionLatestSubmit : ApiVerifiedMethod {
    @Keep
    companion object {
        /**
         * Called by the response handler; the session is not used, only the reply bytes.
         */
        fun onResponseReceived(submit: VersionLatestSubmit, @Suppress("UNUSED_PARAMETER") session: String, data: ByteArray): Any {
            submit.consumeVersionLatestSubmit(data)
            return Unit
        }
    }

    private lateinit var apiData: JSONObject
    private lateinit var interactHandler: InteractHandler
    private lateinit var onSucceededListener: SucceededListener

    override fun request(apiData: JSONObject, interactHandler: InteractHandler, onSucceededListener: SucceededListener) {
        try {
            // Stored first: the request body is built right away from apiData and interactHandler,
            // and the reply reads all three.
            this.apiData = apiData
            this.interactHandler = interactHandler
            this.onSucceededListener = onSucceededListener
            // A missing "Session" throws JSONException, so ExcJson is shown and nothing is sent.
            val connection = openConnection(apiData.getString("Session"))
            RequestThread(connection, supplyVersionLatestSubmit(), ApiResponseHandler(this, 12), interactHandler).start()
        } catch (e: JSONException) {
            AppLogs.error("JSONException@VersionLatestSubmit.request:" + e.message)
            interactHandler.onException(ExcJson())
        } catch (e: IOException) {
            ErrorReporter.report("IOException@VersionLatestSubmit.request:", e.message, AppLogs, interactHandler)
        } catch (e: IllegalStateException) {
            ErrorReporter.report("IllegalStateException@VersionLatestSubmit.request:", e.message, AppLogs, interactHandler)
        }
    }

    private fun supplyVersionLatestSubmit(): ByteArray {
        try {
            val postData = JSONObject()
            postData.put("Action", "VVLS")
            postData.put("Random", apiData.get("Random"))
            postData.put("Product", App.instance.productId)
            return ExceptionReporter.compressRequestData(postData.toString().toByteArray(), interactHandler)
        } catch (e: JSONException) {
            AppLogs.error("JSONException@VersionLatestSubmit.supplyVersionLatestSubmit:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        }
        // After a JSON failure has been reported the body is an empty array.
        return byteArrayOf()
    }

    private fun consumeVersionLatestSubmit(data: ByteArray) {
        try {
            val reply = JSONObject(String(AppUtils.decodeApiBytes(data, interactHandler)))
            val code = reply.getInt("Code")
            // Only 200 is success; any other code shows ExcServer with it and the listener is not
            // called.
            if (code == 200) {
                // Stored before the listener runs so it can read it; a reply without
                // "VersionBuild" throws and the listener is not called.
                apiData.put("VersionBuild", reply.get("VersionBuild"))
                onSucceededListener.invoke()
            } else {
                AppLogs.error("ServerException@VersionLatestSubmit.consumeVersionLatestSubmit:Code=$code")
                interactHandler.onException(ExcServer(code))
            }
        } catch (e: JSONException) {
            AppLogs.error("JSONException@VersionLatestSubmit.consumeVersionLatestSubmit:" + e.message)
            ExceptionReporter.reportJsonError(interactHandler)
        }
    }
}
