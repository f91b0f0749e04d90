/*
 * Asks the server to delete one package, identified by the key of the FileInfo given at
 * construction. request copies the member credentials and that key into the caller's apiData,
 * stores the handler and listener, opens a connection for Session and starts a RequestThread with
 * the body from supplyPackageDeleteSubmit. consumePackageDeleteSubmit decodes the reply and calls
 * the listener only when its JSON Code is 200; any other code reaches the handler as ExcServer.
 * request must run before the other two methods, which read the lateinit fields it sets.
 */
package com.briravo.eflib.network.api.identified

import androidx.annotation.Keep
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.exception.ExcServer
import com.briravo.eflib.network.api.ApiIdentifiedMethod
import com.briravo.eflib.storage.profile.v1.FileInfo
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import callback.SucceededListener
import connections.openConnection
import app.geometry.GeometryUtils
import app.utils.ExceptionReporter
import app.errors.ErrorReporter
import app.network.RequestThread
import app.util.AppUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

@Keep
class PackageDeleteSubmit(private val fileInfo: FileInfo) : ApiIdentifiedMethod {
    companion object {
        /**
         * Routes a response to the given instance's consumer; session is not used.
         */
        fun onResponseReceived(submit: PackageDeleteSubmit, @Suppress("UNUSED_PARAMETER") session: String, data: ByteArray): Any =
            submit.consumePackageDeleteSubmit(data)
    }

    private lateinit var apiData: JSONObject
    private lateinit var interactHandler: InteractHandler
    private lateinit var onSucceededListener: SucceededListener

    override fun request(
        apiData: JSONObject, securityInfo: SecurityBundle, interactHandler: InteractHandler,
        onSucceededListener: SucceededListener)
    {
        try {
            apiData.put("Member", securityInfo.member)
            apiData.put("Access", securityInfo.tokenAccess)
            apiData.put("Expire", securityInfo.tokenExpire)
            // Stored as Package so the body builder reads it back from apiData in the same way as
            // the credentials.
            apiData.put("Package", fileInfo.key)
            this.apiData = apiData
            this.interactHandler = interactHandler
            this.onSucceededListener = onSucceededListener
            val connection = openConnection(apiData.getString("Session"))
            // The request body is built here, before the thread is started, so a JSONException
            // inside it is already handled by supplyPackageDeleteSubmit.
            RequestThread(connection, supplyPackageDeleteSubmit(),
                { _, bytes -> consumePackageDeleteSubmit(bytes) }, interactHandler).start()
        } catch (e: JSONException) {
            AppLogs.error("JSONException@PackageDeleteSubmit.request:" + e.message)
            interactHandler.onException(ExcJson())
        } catch (e: IOException) {

            ErrorReporter.report("IOException@PackageDeleteSubmit.request:", e.message, AppLogs, interactHandler)
        } catch (e: IllegalStateException) {
            ErrorReporter.report("IllegalStateException@PackageDeleteSubmit.request:", e.message, AppLogs, interactHandler)
        }
    }

    /**
     * Body keys are Action, Random, the three credentials and Package; Random must come from the
     * caller, otherwise get throws and an empty array is returned after reporting.
     */
    private fun supplyPackageDeleteSubmit(): ByteArray {
        try {
            val postData = JSONObject()
            postData.put("Action", "TPDS")
            postData.put("Random", apiData.get("Random"))
            postData.put("Member", apiData.get("Member"))
            postData.put("Access", apiData.get("Access"))
            postData.put("Expire", apiData.get("Expire"))
            postData.put("Package", apiData.get("Package"))
            return ExceptionReporter.compressRequestData(postData.toString().toByteArray(), interactHandler)
        } catch (e: JSONException) {
            GeometryUtils.logError("JSONException@PackageDeleteSubmit.supplyPackageDeleteSubmit:",
                e.message, AppLogs)
            interactHandler.report()
        }
        return byteArrayOf()
    }

    private fun consumePackageDeleteSubmit(data: ByteArray) {
        try {
            // The bytes pass through decodeApiBytes with the handler before being read as text,
            // unlike the order-info reply, which is used as received.
            val decodedData = String(AppUtils.decodeApiBytes(data, interactHandler))
            // A reply that is not JSON or has no integer Code throws JSONException and ends in
            // interactHandler.report(), so neither the listener nor ExcServer is reached.
            val responseCode = JSONObject(decodedData).getInt("Code")
            if (responseCode == 200) {
                onSucceededListener()
            } else {
                AppLogs.error("ServerException@PackageDeleteSubmit" + ".consumePackageDeleteSubmit:"
                        + "Code=" + responseCode)
                // For example a reply {"Code":404} logs Code=404 and passes ExcServer(404) to the
                // handler without calling the listener.
                interactHandler.onException(ExcServer(responseCode))
            }
        } catch (e: JSONException) {
            GeometryUtils.logError("JSONException@PackageDeleteSubmit.consumePackageDeleteSubmit:",
                e.message, AppLogs)
            interactHandler.report()
        }
    }
}
