package l;

import android.view.View;
import android.view.ViewGroup;

import com.briravo.easygeom.CardActivity;
import com.briravo.eflib.interaction.AppLogs;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * Receives the splash ad of CardActivity: a rendered ad is shown in the container; a failed load
 * or render, or the closed ad, hands on to the main screen at once instead of at the timeout.
 */
public final class SplashAdLoader implements TTAdNative.CSJSplashAdListener, CSJSplashAd.SplashAdListener {

    public final ViewGroup container;
    public final CardActivity context;

    public SplashAdLoader(ViewGroup container, CardActivity context) {
        this.container = container;
        this.context = context;
    }

    private void handOn() {
        // The pending timeout is removed first, so the task does not run again when its delay
        // ends.
        context.handler.removeCallbacks(context.timeoutTask);
        context.timeoutTask.run();
    }

    /**
     * Nothing is shown yet; the ad appears only on render success.
     */
    @Override
    public void onSplashLoadSuccess(CSJSplashAd ad) {
    }

    @Override
    public void onSplashLoadFail(CSJAdError error) {
        AppLogs.INSTANCE.error("Csj splash load failed: code=" + error.getCode() + ", message=" + error.getMsg());
        handOn();
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd ad) {
        // Registered here so that closing the shown ad reaches onSplashAdClose.
        ad.setSplashAdListener(this);
        View splashView = ad.getSplashView();
        // Cleared first so the container holds only the ad view.
        container.removeAllViews();
        container.addView(splashView);
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
        AppLogs.INSTANCE.error("Csj splash render failed: code=" + error.getCode() + ", message=" + error.getMsg());
        handOn();
    }

    @Override
    public void onSplashAdShow(CSJSplashAd ad) {
    }

    @Override
    public void onSplashAdClick(CSJSplashAd ad) {
    }

    @Override
    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
        handOn();
    }
}
