/*
 * Fetches order information for an identified member. request writes the member's credentials into
 * the caller's apiData, stores the handler and listener, opens a connection for the Session value
 * and starts a RequestThread with the body built by supplyOrderInfoRetrieve. The reply bytes go to
 * consumeOrderInfoRetrieve, which stores them as text under OrderInfo in that same apiData and
 * then calls the listener. request must run first, because the supply and consume steps read the
 * lateinit fields it sets.
 */
package com.briravo.eflib.network.api.identified

import androidx.annotation.Keep
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.network.api.ApiIdentifiedMethod
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import callback.SucceededListener
import connections.openConnection
import app.geometry.GeometryUtils
import app.utils.ExceptionReporter
import app.errors.ErrorReporter
import app.network.RequestThread
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

@Keep
class OrderInfoRetrieve : ApiIdentifiedMethod {
    companion object {
        /**
         * Routes a response to the given instance's consumer and ignores session; the returned
         * value is the consumer's Unit result.
         */
        fun onResponseReceived(submit: OrderInfoRetrieve, @Suppress("UNUSED_PARAMETER") session: String, data: ByteArray): Any =
            submit.consumeOrderInfoRetrieve(data)
    }

    /**
     * Holds the caller's own JSONObject by reference, so the credentials and the OrderInfo written
     * into it are visible to the caller.
     */
    private lateinit var apiData: JSONObject
    private lateinit var interactHandler: InteractHandler
    private lateinit var onSucceededListener: SucceededListener

    override fun request(
        apiData: JSONObject, securityInfo: SecurityBundle, interactHandler: InteractHandler,
        onSucceededListener: SucceededListener)
    {
        try {
            // The credentials are written before the fields are stored, so a JSONException here
            // leaves the lateinit fields unset; the catch blocks therefore use the interactHandler
            // parameter.
            apiData.put("Member", securityInfo.member)
            apiData.put("Access", securityInfo.tokenAccess)
            apiData.put("Expire", securityInfo.tokenExpire)
            this.apiData = apiData
            this.interactHandler = interactHandler
            this.onSucceededListener = onSucceededListener
            // getString throws JSONException if Session is absent, and the body is built here on
            // the calling thread before the RequestThread starts.
            val connection = openConnection(apiData.getString("Session"))
            RequestThread(
                connection, supplyOrderInfoRetrieve(), { _, bytes -> consumeOrderInfoRetrieve(bytes) },
                interactHandler).start()
        } catch (e: JSONException) {
            AppLogs.error("JSONException@OrderInfoRetrieve.request:" + e.message)
            interactHandler.onException(ExcJson())
        } catch (e: IOException) {

            ErrorReporter.report("IOException@OrderInfoRetrieve.request:", e.message, AppLogs, interactHandler)
        } catch (e: IllegalStateException) {
            ErrorReporter.report("IllegalStateException@OrderInfoRetrieve.request:", e.message, AppLogs, interactHandler)
        }
    }

    /**
     * apiData must already hold Random from the caller, plus the three credential keys set in
     * request; a missing key is reported and gives an empty array.
     */
    private fun supplyOrderInfoRetrieve(): ByteArray {
        try {
            val postData = JSONObject()
            postData.put("Action", "TOIR")
            postData.put("Random", apiData.get("Random"))
            postData.put("Member", apiData.get("Member"))
            postData.put("Access", apiData.get("Access"))
            postData.put("Expire", apiData.get("Expire"))
            return ExceptionReporter.compressRequestData(postData.toString().toByteArray(), interactHandler)
        } catch (e: JSONException) {
            GeometryUtils.logError("JSONException@OrderInfoRetrieve.supplyOrderInfoRetrieve:", e.message, AppLogs)
            interactHandler.report()
        }
        return byteArrayOf()
    }

    /**
     * Reads the whole reply as UTF-8 text and stores it under OrderInfo before notifying, so the
     * listener can read it from apiData.
     */
    private fun consumeOrderInfoRetrieve(data: ByteArray) {
        val decodedData = String(data)
        AppLogs.debug(decodedData)
        apiData.put("OrderInfo", decodedData)
        onSucceededListener()
    }
}
