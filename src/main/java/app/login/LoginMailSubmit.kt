/*
 * Submits a mail login over the network after checking its inputs, using one shared instance. The
 * caller sets verifyCode, secret and optionally nickName, then calls request(). request() checks
 * the random code, mail address and verify code, adds the extra fields to apiData, stores apiData
 * and the callbacks on the instance, and starts a RequestThread. buildPayload() reads those stored
 * fields to build the compressed JSON body, so it only works after request() has stored them.
 * Because the instance is shared, its fields hold whatever the last caller set.
 */
package app.login

import api.personalinfo.ApiResponseHandler
import app.codec.StringCipher
import app.network.RequestThread
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.reminder.RmdInvalidMailAddress
import com.briravo.eflib.interaction.reminder.RmdInvalidRandomCode
import com.briravo.eflib.interaction.reminder.RmdInvalidVerifyCode
import com.briravo.eflib.network.api.ApiVerifiedMethod
import com.briravo.eflib.string.Strings
import callback.SucceededListener
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import app.errors.ErrorReporter
import app.utils.ExceptionReporter
import connections.openConnection

class LoginMailSubmit : ApiVerifiedMethod {

    companion object {
        @Volatile private var instance: LoginMailSubmit? = null
        fun getInstance() : LoginMailSubmit {
            return instance ?: synchronized(LoginMailSubmit::class.java) {
                instance ?: LoginMailSubmit().also { instance = it }
            }
        }
    }

    lateinit var apiData: JSONObject
    lateinit var interactHandler: InteractHandler
    lateinit var onSucceededListener: SucceededListener
    lateinit var verifyCode: String
    lateinit var secret: String
    /**
     * When this is null, org.json's put with a null value removes "NickName". opt() then yields
     * null, and the payload leaves the field out.
     */
    var nickName:String? = null

    /**
     * Copies the fields that request() placed in apiData and adds the action "VLMS". get() throws
     * for a missing key, while NickName uses opt() so it may be absent. On a JSON error it logs,
     * reports through ExceptionReporter and returns an empty array.
     */
    fun buildPayload():ByteArray{
        try {
            val parameter = JSONObject()
            parameter.put("Action", "VLMS")
            parameter.put("Random", apiData.get("Random"))
            parameter.put("Verify", apiData.get("Verify"))
            parameter.put("Mail", apiData.get("Mail"))
            parameter.put("Secret", apiData.get("Secret"))
            parameter.put("NickName", apiData.opt("NickName"))
            val json = parameter.toString()
            val plain = json.toByteArray(Charsets.UTF_8)
            return ExceptionReporter.compressRequestData(plain, interactHandler)
        } catch (e: JSONException) {
            val emsg = StringBuilder()
            emsg.append("JSONException@").
                    append(LoginMailSubmit::class.java.simpleName).
                    append(".").
                    append("supplyLoginMailSubmit:").
                    append(e.message)
            AppLogs.error(emsg.toString())
            ExceptionReporter.reportJsonError(interactHandler)
        }
        return ByteArray(0)
    }

    override fun request(apiData: JSONObject, interactHandler: InteractHandler, onSucceededListener: SucceededListener) {
        // Read before the try, so an unset lateinit verifyCode throws
        // UninitializedPropertyAccessException straight out of request().
        val verifyCode = this.verifyCode
        try {
            val random = apiData.getString("Random")
            // The checks run in the order random, mail, verify. The first failure sends its
            // reminder and returns before anything is stored or sent.
            if (!Strings.matchRandomCode(random)) {
                val reminder = RmdInvalidRandomCode()
                interactHandler.onRemind(reminder)
                return
            }
            val mail = apiData.getString("Mail")
            if (!Strings.matchMailAddress(mail)) {
                val reminder = RmdInvalidMailAddress()
                interactHandler.onRemind(reminder)
                return
            }
            if (!Strings.matchVerifyCode(verifyCode)){
                val reminder = RmdInvalidVerifyCode()
                interactHandler.onRemind(reminder)
                return
            }
            apiData.put("Verify", verifyCode)
            apiData.put("Secret", StringCipher(1).obfuscate(secret))
            apiData.put("NickName", nickName)

            // Must be stored before buildPayload(), which reads apiData and interactHandler from
            // these fields rather than from parameters.
            this.apiData = apiData
            this.interactHandler = interactHandler
            this.onSucceededListener = onSucceededListener

            // getString throws JSONException when Session is missing, and the first catch turns
            // that into an ExcJson.
            val session = apiData.getString("Session")!!
            val connection = openConnection(session)
            val requestParameter = buildPayload()
            RequestThread(connection, requestParameter, ApiResponseHandler(this, 5), interactHandler).start()
        } catch (e: JSONException) {
            val emsg = StringBuilder()
            emsg.append("JSONException@").
                    append(LoginMailSubmit::class.java.simpleName).
                    append(".").
                    append("request:").
                    append(e.message)
            AppLogs.error(emsg.toString())
            val excJson = ExcJson()
            interactHandler.onException(excJson)
        } catch (e: IOException) {
            val emsg = StringBuilder()
            emsg.append("IOException@").
                    append(LoginMailSubmit::class.java.simpleName).
                    append(".").
                    append("request:")
            // IOException and IllegalStateException are passed to ErrorReporter with the tag and
            // the exception message, rather than being turned into an ExcJson.
            ErrorReporter.report(emsg.toString(), e.message, AppLogs, interactHandler)
        } catch (e: IllegalStateException) {
            val emsg = StringBuilder()
            emsg.append("IllegalStateException@").
                    append(LoginMailSubmit::class.java.simpleName).
                    append(".").
                    append("request:")
            ErrorReporter.report(emsg.toString(), e.message, AppLogs, interactHandler)
        }
    }
}
