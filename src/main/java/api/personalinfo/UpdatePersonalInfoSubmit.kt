package api.personalinfo

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.network.RequestThread
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.network.api.ApiIdentifiedMethod
import com.briravo.eflib.storage.profile.v1.PersonalBundle
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import device.BatteryStats
import util.GeometryUtils
import callback.SucceededListener
import report.ErrorReporter
import crash.AppInfoProvider
import crash.CrashType
import crash.ExceptionReporter
import headers.HeaderBuilder
import platform.AppUtils
import payload.ApiCallback
import payload.ApiPayload
import app.view.AxesConverter
import net.GeometryMath
import logging.BatteryReceiver
import logging.ContextInfo
import logging.LogSender
import java.io.IOException
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
* 提交更新用户信息 Method
*/
internal class UpdatePersonalInfoSubmit : ApiIdentifiedMethod {
    /**
     * A single shared instance is created on the first call to initialize and kept for later
     * calls.
     */
    companion object {
        @Volatile
        var instance: UpdatePersonalInfoSubmit? = null

        fun initialize(context: Context) {
            // Only the first call builds the instance; later calls return without touching the
            // existing one, even with a different Context.
            if (instance == null) {
                val submit = UpdatePersonalInfoSubmit()
                // In this path apiData is a HashMap that caches one LogSender per CrashType for
                // fillLogParams, not the JSONObject that supplyPayload expects.
                submit.apiData = HashMap<Any?, Any?>()
                submit.context = context
                submit.interactHandler = ContextInfo(context)
                val batteryStats = BatteryStats()
                // If registering the battery receiver throws, it is ignored, and batteryStats is
                // still stored as the listener.
                try {
                    context.registerReceiver(
                        BatteryReceiver(batteryStats),
                        IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                    )
                } catch (e: Throwable) {
                    // 注册失败时忽略
                }
                submit.listener = batteryStats
                instance = submit
            }
        }
    }

    /**
     * These four fields are untyped because each path stores different kinds in them. The
     * companion stores Context, HashMap, ContextInfo and BatteryStats, while request stores
     * PersonalBundle in context and JSONObject, InteractHandler and SucceededListener in the
     * others. Each method casts to the kind it expects.
     */
    var context: Any? = null
    var apiData: Any? = null
    var interactHandler: Any? = null
    var listener: Any? = null

    constructor(
        context: ApiPayload?,
        apiData: ApiPayload?,
        interactHandler: ApiCallback?,
        listener: ApiCallback?
    ) {
        this.context = context
        this.apiData = apiData
        this.interactHandler = interactHandler
        this.listener = listener
    }

    constructor()

    /**
     * Builds the "TIUS" request body from the JSONObject that request stored in apiData, then
     * encodes the UTF-8 bytes with the current InteractHandler. On a missing key it reports
     * through the handler and returns an empty array.
     */
    fun supplyPayload(): ByteArray {
        try {
            val apiData = JSONObject()
            apiData.put("Action", "TIUS")
            // get throws JSONException for an absent key, so every one of these ten keys must
            // already be in apiData, including Random, which request does not add itself.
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
            val data = ExceptionReporter.encode(
                raw, interactHandler
                        as InteractHandler
            )
            return data
        } catch (e: JSONException) {
            GeometryUtils.logError("JSONException@UpdatePersonalInfoSubmit.supplyUpdatePersonalInfoSubmit:", e.message, AppLogs)
            ExceptionReporter.report(interactHandler as InteractHandler)
            return ByteArray(0)
        }
    }

    /**
     * Looks up or lazily creates the LogSender for crashType, then fills params according to the
     * sender's mode. Only JAVA, CUSTOM_JAVA and ANR get a sender; any other type leaves params
     * unchanged.
     */
    fun fillLogParams(crashType: CrashType, params: AxesConverter): AxesConverter {
        var sender: LogSender? = (this.apiData as HashMap<CrashType?, LogSender?>).get(crashType)
        if (sender == null) {
            // The last constructor argument becomes the sender's mode: CUSTOM_JAVA is 0, JAVA is 1
            // and ANR is 2. The when below branches on that mode.
            sender = when (crashType) {
                CrashType.JAVA -> LogSender(
                    CrashType.JAVA, context as Context, interactHandler
                            as ContextInfo?, listener as BatteryStats?, 1
                )

                CrashType.CUSTOM_JAVA -> LogSender(
                    CrashType.CUSTOM_JAVA, context as Context, interactHandler
                            as ContextInfo?, listener as BatteryStats?, 0
                )

                CrashType.ANR -> LogSender(
                    CrashType.ANR, context as Context, interactHandler
                            as ContextInfo?, listener as BatteryStats?, 2
                )

                else -> null
            }
            // A sender is cached only when one was created, so an unknown type is looked up again
            // on each call.
            if (sender != null) {
                (this.apiData as HashMap<CrashType?, LogSender?>).put(crashType, sender)
            }
        }


        if (sender != null) {
            when (sender.mode) {
                // Mode 0 adds only the header, with the device id and device info, and no event
                // attachment.
                0 -> {
                    sender.fillParams(params)
                    val header = HeaderBuilder.of(sender.headerInfo)
                    header.addParams(AppInfoProvider.instance.params())
                    val deviceId = AppInfoProvider.get().deviceId()
                    // If adding the device id fails, the error is printed and the header is still
                    // attached without it.
                    try {
                        header.json.put("device_id", deviceId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    header.setDeviceInfo(sender.contextInfo.deviceInfo)
                    params.put("header", header.json)
                }

                1 -> {
                    sender.fillParams(params)
                    params.put("app_count", 1)
                    params.put("magic_tag", "ss_app_log")
                    val map = AppInfoProvider.instance.params()
                    // The provider's app_version is sent as crash_version, and its version_name is
                    // sent as app_version, so the same name carries different values in params and
                    // in the provider map.
                    if (map.containsKey("app_version")) {
                        params.put("crash_version", map["app_version"])
                    }
                    if (map.containsKey("version_name")) {
                        params.put("app_version", map["version_name"])
                    }
                    if (map.containsKey("version_code")) {
                        try {
                            // The value is parsed as an Int when possible. For example, "120" is
                            // sent as 120, while a non-numeric value is sent unchanged.
                            val version_code =
                                map["version_code"].toString().toInt()
                            params.put("crash_version_code", version_code)
                        } catch (e: Exception) {
                            params.put(
                                "crash_version_code",
                                map["version_code"]
                            )
                        }
                    }
                    if (map.containsKey("update_version_code")) {
                        try {
                            val update_version_code =
                                map["update_version_code"].toString().toInt()
                            params.put(
                                "crash_update_version_code",
                                update_version_code
                            )
                        } catch (e: Exception) {
                            params.put(
                                "crash_update_version_code",
                                map["update_version_code"]
                            )
                        }
                    }
                    val header = HeaderBuilder.of(sender.headerInfo)
                    header.addParams(AppInfoProvider.instance.params())
                    val deviceId = AppInfoProvider.get().deviceId()
                    try {
                        header.json.put("device_id", deviceId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    header.setDeviceInfo(sender.contextInfo.deviceInfo)
                    params.put("header", header.json)
                    // Modes 1 and 2 also attach the event data after the header has been put into
                    // params.
                    GeometryMath.attach(params, header, sender.eventKey)
                }

                else -> {
                    sender.fillParams(params)
                    val header = HeaderBuilder.of(sender.headerInfo)
                    header.addParams(AppInfoProvider.instance.params())
                    val deviceId = AppInfoProvider.get().deviceId()
                    try {
                        header.json.put("device_id", deviceId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    header.setDeviceInfo(sender.contextInfo.deviceInfo)
                    params.put("header", header.json)
                    // Mode 2 alone also records the current process name.
                    params.put(
                        "process_name",
                        AppUtils.processName()
                    )
                    GeometryMath.attach(params, header, sender.eventKey)
                }
            }
        }

        return params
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
        // In this path context holds the PersonalBundle, and a null bundle ends in a
        // NullPointerException at the Avatar line.
        val personalInfo = context as PersonalBundle?
        try {
            // The member and token come from securityInfo, and the profile fields come from the
            // bundle. They overwrite any same-named keys in the caller's apiData before
            // supplyPayload reads them.
            apiData.put("Member", securityInfo.getMember())
            apiData.put("Access", securityInfo.getTokenAccess())
            apiData.put("Expire", securityInfo.getTokenExpire())
            apiData.put("Avatar", personalInfo!!.getAvatar())
            apiData.put("NickName", personalInfo.getNickName())
            apiData.put("TrueName", personalInfo.getTrueName())
            apiData.put("Address", personalInfo.getAddress())
            apiData.put("Birthday", personalInfo.getBirthday())
            apiData.put("Gender", personalInfo.getGender())
            // These fields must be set before supplyPayload is called, because it reads apiData
            // and interactHandler from them.
            this.apiData = apiData
            this.interactHandler = interactHandler
            listener = onSucceededListener
            val connection = GeometryMath
                .openConnection(apiData.getString("Session")!!)
            val httpsConnection = connection
            val thread = RequestThread(
                httpsConnection,
                supplyPayload(), ApiResponseHandler(this, 0), interactHandler
            )
            // The request runs on its own thread, so request returns before any response is
            // received.
            thread.start()
        } catch (e: JSONException) {
            ExceptionReporter.report(interactHandler)
        } catch (e: IOException) {
            ErrorReporter.reportError(
                "IOException@UpdatePersonalInfoSubmit.request:",
                e.message, AppLogs, interactHandler
            )
        } catch (e: IllegalStateException) {
            ErrorReporter.reportError(
                "IllegalStateException@UpdatePersonalInfoSubmit.request:",
                e.message, AppLogs, interactHandler
            )
        }
    }
}
