/*
 * Sends a request that submits updated personal info for the current member. request merges the
 * member and token values from the SecurityBundle and the profile fields from the PersonalBundle
 * in context into the caller's apiData. It then stores apiData, handler and listener in fields,
 * opens a connection from the "Session" value and starts a RequestThread with an
 * ApiResponseHandler bound to this object. supplyPayload reads those fields, so it works only
 * after request has assigned them. JSON failures go to ExceptionReporter.reportJsonError, and I/O
 * and state failures go to ErrorReporter.report.
 */
package api.personalinfo

import app.network.RequestThread
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.network.api.ApiIdentifiedMethod
import com.briravo.eflib.storage.profile.v1.PersonalBundle
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import app.geometry.GeometryUtils
import callback.SucceededListener
import app.errors.ErrorReporter
import app.utils.ExceptionReporter
import connections.openConnection
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
* 提交更新用户信息 Method
*/
internal class UpdatePersonalInfoSubmit : ApiIdentifiedMethod {
    /**
     * The caller stores the PersonalBundle in context; request stores the other three.
     */
    var context: Any? = null
    /**
     * Set by request and read by supplyPayload; reading any of these three before request assigns
     * them throws UninitializedPropertyAccessException.
     */
    lateinit var apiData: JSONObject
    lateinit var interactHandler: InteractHandler
    lateinit var listener: SucceededListener

    constructor()

    /**
     * Copies a fixed set of keys from the stored apiData into a new object with "Action" set to
     * "TIUS", encodes it as UTF-8 and hands the bytes to compressRequestData. "Random" must
     * already be in the caller's apiData, since request does not add it. Any absent key makes get
     * throw JSONException, which is reported and yields an empty array.
     */
    fun supplyPayload(): ByteArray {
        try {
            val apiData = JSONObject()
            apiData.put("Action", "TIUS")
            apiData.put("Random", (this.apiData as JSONObject?)!!.get("Random"))
            apiData.put("Member", (this.apiData as JSONObject?)!!.get("Member"))
            apiData.put("Access", (this.apiData as JSONObject?)!!.get("Access"))
            apiData.put("Expire", (this.apiData as JSONObject?)!!.get("Expire"))
            apiData.put("Avatar", (this.apiData as JSONObject?)!!.get("Avatar"))
            apiData.put("NickName", (this.apiData as JSONObject?)!!.get("NickName"))
            apiData.put("TrueName", (this.apiData as JSONObject?)!!.get("TrueName"))
            apiData.put("Address", (this.apiData as JSONObject?)!!.get("Address"))
            apiData.put("Birthday", (this.apiData as JSONObject?)!!.get("Birthday"))
            apiData.put("Gender", (this.apiData as JSONObject?)!!.get("Gender"))
            val json = apiData.toString()
            val raw = json.toByteArray(Charsets.UTF_8)
            val data = ExceptionReporter.compressRequestData(
                raw, interactHandler
                        as InteractHandler
            )
            return data
        } catch (e: JSONException) {
            GeometryUtils.logError("JSONException@UpdatePersonalInfoSubmit.supplyUpdatePersonalInfoSubmit:", e.message, AppLogs)
            ExceptionReporter.reportJsonError(interactHandler as InteractHandler)
            return ByteArray(0)
        }
    }

    /**
     * 提交更新用户信息的请求
     * @param apiData 提交的 API 数据
     * @param securityInfo 当前用户的安全信息
     * @param interactHandler 请求后获取和设置错误信息的 InteractHandler
     * @param onSucceededListener 提交请求成功后的监听
     */
    override fun request(
        apiData: JSONObject,
        securityInfo: SecurityBundle, interactHandler: InteractHandler,
        onSucceededListener: SucceededListener
    ) {
        val personalInfo = context as PersonalBundle?
        try {
            // org.json's put removes a key when its value is null, so a null field here makes the
            // matching get in supplyPayload fail.
            apiData.put("Member", securityInfo.member)
            apiData.put("Access", securityInfo.tokenAccess)
            apiData.put("Expire", securityInfo.tokenExpire)
            apiData.put("Avatar", personalInfo!!.avatar)
            apiData.put("NickName", personalInfo.nickName)
            apiData.put("TrueName", personalInfo.trueName)
            apiData.put("Address", personalInfo.address)
            apiData.put("Birthday", personalInfo.birthday)
            apiData.put("Gender", personalInfo.gender)
            this.apiData = apiData
            this.interactHandler = interactHandler
            listener = onSucceededListener
            // getString throws JSONException when "Session" is absent, which the first catch below
            // reports.
            val connection = openConnection(apiData.getString("Session")!!)
            val httpsConnection = connection
            // The payload is built on the calling thread, before the request thread starts.
            val thread = RequestThread(
                httpsConnection,
                supplyPayload(), ApiResponseHandler(this, 0), interactHandler
            )
            thread.start()
        } catch (e: JSONException) {
            ExceptionReporter.reportJsonError(interactHandler)
        } catch (e: IOException) {
            ErrorReporter.report(
                "IOException@UpdatePersonalInfoSubmit.request:",
                e.message, AppLogs, interactHandler
            )
        } catch (e: IllegalStateException) {
            ErrorReporter.report(
                "IllegalStateException@UpdatePersonalInfoSubmit.request:",
                e.message, AppLogs, interactHandler
            )
        }
    }
}
