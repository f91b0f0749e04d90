/*
 * When a dislike reason is picked, the banner is dropped by emptying the host container, while
 * cancel and show are ignored.
 */
package ads.csj

import com.bytedance.sdk.openadsdk.TTAdDislike

class BannerDislikeCallback(private val host: ToolbarHost) : TTAdDislike.DislikeInteractionCallback{
    override fun onCancel() {
    }

    override fun onSelected(position: Int, value: String, isEnforced: Boolean) {
        host.container.removeAllViews()
    }

    override fun onShow() {
    }
}
