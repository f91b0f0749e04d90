/*
 * Handles events from an express banner ad. A successful render puts the ad view into the host
 * container. A failed render is logged and posts a DispatchRunnable with selector 2 to the host
 * handler. A click asks for the two listed permissions on the host activity.
 */
package ads.csj

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import app.painter.DispatchRunnable

class BannerAdListener(private val host: ToolbarHost) : TTNativeExpressAd.ExpressAdInteractionListener {
    override fun onAdClicked(view: View, type: Int) {
        App.instance.permissionRequest(host.activity, listOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.REQUEST_INSTALL_PACKAGES"
        ), 0x3D4D)
    }

    override fun onAdShow(view: View, type: Int) {
    }

    override fun onRenderFail(view: View, message: String, type: Int) {
        AppLogs.error("Csj Banner render failed: $message")
        host.handler.post(DispatchRunnable(host, 2))
    }

    override fun onRenderSuccess(view: View, width: Float, height: Float) {
        // Clearing the container first keeps only one banner in it.
        host.container.removeAllViews()
        host.container.addView(view)
    }
}
