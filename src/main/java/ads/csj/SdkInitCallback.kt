/*
 * Reports ad SDK startup. A failure is logged with its code and posts the same selector-2
 * DispatchRunnable that BannerAdListener posts on a render failure. Success does nothing.
 */
package ads.csj

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.briravo.eflib.interaction.AppLogs
import app.painter.DispatchRunnable

class SdkInitCallback(private val host: ToolbarHost) : TTAdSdk.Callback {
    override fun fail(code: Int, message: String) {
        AppLogs.error("Csj TTSdk start failed: code=$code, message=$message")
        host.handler.post(DispatchRunnable(host, 2))
    }

    override fun success() {
    }
}
