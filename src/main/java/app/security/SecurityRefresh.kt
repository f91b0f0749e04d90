/*
 * Refreshes the stored login tokens with a network request, using the tokens held in the
 * SecurityBundle given at construction. If the bundle's tokenStatus is 0, request() stops and
 * sends an identification reminder. Otherwise it copies the member and token fields into apiData,
 * keeps apiData and the callbacks on the instance and starts a RequestThread. buildPayload() reads
 * those stored fields and adds product, instance and device details, so it depends on request()
 * having run first.
 */
package app.security

import android.os.Build
import api.personalinfo.ApiResponseHandler
import app.network.RequestThread
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.reminder.RmdInvalidIdentification
import com.briravo.eflib.network.api.ApiVerifiedMethod
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import callback.SucceededListener
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import app.errors.ErrorReporter
import app.utils.ExceptionReporter
import connections.openConnection

class SecurityRefresh(val securityBundle: SecurityBundle) : ApiVerifiedMethod {
    lateinit var apiData: JSONObject
    lateinit var interactHandler: InteractHandler
    lateinit var onSucceededListener: SucceededListener

    /**
     * Sends the action "SCRF" plus the bundle fields that request() copied. Extra joins brand and
     * model: brand "acme" and model "X1" give "Brand:acme;MODEL:X1;". A JSON error is logged and
     * reported, and an empty array is returned.
     */
    fun buildPayload():ByteArray{
        try {
            val parameter = JSONObject()
            parameter.put("Action", "SCRF")
            parameter.put("Product", App.instance.productId)
            parameter.put("Instance", App.instance.instanceId)
            parameter.put("Member", apiData.get("Member"))
            parameter.put("Access", apiData.get("Access"))
            parameter.put("Refresh", apiData.get("Refresh"))
            parameter.put("Expire", apiData.get("Expire"))
            parameter.put("Abandon", apiData.get("Abandon"))
            parameter.put("Extra", "Brand:" + Build.BRAND + ";MODEL:" + Build.MODEL + ";")
            val json = parameter.toString()
            val plain = json.toByteArray(Charsets.UTF_8)
            return ExceptionReporter.compressRequestData(plain, interactHandler)
        } catch (e: JSONException) {
            val emsg = StringBuilder()
            emsg.append("JSONException@").
            append(SecurityRefresh::class.java.simpleName).
            append(".").
            append("supplySecurityRefresh:").
            append(e.message)
            AppLogs.error(emsg.toString())
            ExceptionReporter.reportJsonError(interactHandler)
        }
        return ByteArray(0)
    }

    override fun request(apiData: JSONObject, interactHandler: InteractHandler, onSucceededListener: SucceededListener) {
        try {
            // Any tokenStatus other than 0 lets the request go ahead; the token values themselves
            // are not checked here.
            if (0 != securityBundle.tokenStatus){
                apiData.put("Member", securityBundle.member)
                apiData.put("Access", securityBundle.tokenAccess)
                apiData.put("Refresh", securityBundle.tokenRefresh)
                apiData.put("Expire", securityBundle.tokenExpire)
                apiData.put("Abandon", securityBundle.tokenAbandon)

                // Must be set before buildPayload(), which reads apiData and interactHandler from
                // these fields.
                this.apiData = apiData
                this.interactHandler = interactHandler
                this.onSucceededListener = onSucceededListener
                val connection = openConnection("")
                val requestParameter = buildPayload()
                RequestThread(connection, requestParameter, ApiResponseHandler(this, 3), interactHandler).start()
            } else {
                val reminder = RmdInvalidIdentification()
                interactHandler.onRemind(reminder)
            }
        } catch (e: JSONException) {
            // JSON errors reach the caller as an ExcJson. IOException and IllegalStateException go
            // through ErrorReporter with the exception message.
            val emsg = StringBuilder()
            emsg.append("JSONException@").
            append(SecurityRefresh::class.java.simpleName).
            append(".").
            append("request:").
            append(e.message)
            AppLogs.error(emsg.toString())
            val excJson = ExcJson()
            interactHandler.onException(excJson)
        } catch (e: IOException) {
            val emsg = StringBuilder()
            emsg.append("IOException@").
            append(SecurityRefresh::class.java.simpleName).
            append(".").
            append("request:")
            ErrorReporter.report(emsg.toString(), e.message, AppLogs, interactHandler)
        } catch (e: IllegalStateException) {
            val emsg = StringBuilder()
            emsg.append("IllegalStateException@").
            append(SecurityRefresh::class.java.simpleName).
            append(".").
            append("request:")
            ErrorReporter.report(emsg.toString(), e.message, AppLogs, interactHandler)
        }
    }
}
