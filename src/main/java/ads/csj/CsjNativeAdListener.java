/*
 * Handles the result of an express ad load for a ToolbarHost. On success, only the first returned
 * ad is used, and it replaces the host's current ad. The old ad is destroyed, and the new one gets
 * interaction and dislike listeners, plus a download listener for one interaction type. It is then
 * rendered and stored in host.expressAd. On failure, the error is logged and a DispatchRunnable
 * with argument 2 is posted to the host's main-looper handler.
 */
package ads.csj;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.briravo.eflib.interaction.AppLogs;

import app.lottie.LogAxesStrategy;
import app.painter.DispatchRunnable;

import java.util.List;

/**
 * 加载元素广告受理器
 */
public final class CsjNativeAdListener implements TTAdNative.NativeExpressAdListener {

    public CsjNativeAdListener(ToolbarHost adLoadDefender) {
        this.loader = adLoadDefender;
    }

    @Override
    public final void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list returns early and leaves the host's current ad in place.
        if (ads == null || ads.isEmpty()) return;
        final TTNativeExpressAd ad = ads.get(0);
        ToolbarHost bannerAdController = this.loader;
        if (bannerAdController.expressAd != null) bannerAdController.expressAd.destroy();
        ad.setSlideIntervalTime(30 * 1000);
        ad.setExpressInteractionListener(new BannerAdListener(bannerAdController));
        ad.setDislikeCallback( bannerAdController.activity,new BannerDislikeCallback(bannerAdController));
        if ( ad.getInteractionType()  == 4) ad.setDownloadListener( new LogAxesStrategy( bannerAdController, 1));
        ad.render();
        bannerAdController.expressAd = ad;
    }

    @Override
    public final void onError(int code, String message) {
        AppLogs.INSTANCE.error("Csj TTNative load failed: code=" + code + ", message=" + message);
        ToolbarHost bannerAdController = this.loader;
        bannerAdController.handler.post(new DispatchRunnable( bannerAdController, 2));
    }

    public final ToolbarHost loader;

}
