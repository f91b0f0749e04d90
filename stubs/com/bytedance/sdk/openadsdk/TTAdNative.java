// Stand-in for the ByteDance/Pangle (CSJ) ad SDK, written for this build. It fetches no ads and opens no network connection.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Loads ads. Every load hands its listener one placeholder ad on the main looper, or an error when
 * TTAdSdk.setFailNextLoads(true) was called.
 */
public final class TTAdNative {

    /** Error code used when loads are set to fail (the SDK's "no ad" code). */
    static final int ERROR_NO_AD = 20001;
    static final String ERROR_NO_AD_MESSAGE = "stand-in ad SDK: loads are set to fail";

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /** Posts a list holding one placeholder TTNativeExpressAd, or onError when set to fail. */
    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        if (listener == null) {
            return;
        }
        if (TTAdSdk.failNextLoads()) {
            TTAdSdk.post(() -> listener.onError(ERROR_NO_AD, ERROR_NO_AD_MESSAGE));
            return;
        }
        TTAdSdk.post(() -> listener.onNativeExpressAdLoad(
                Collections.singletonList(new TTNativeExpressAd(context, adSlot))));
    }

    /**
     * Posts onSplashLoadSuccess then onSplashRenderSuccess with a placeholder CSJSplashAd, or
     * onSplashLoadFail when set to fail. The timeout is ignored.
     */
    public void loadSplashAd(final AdSlot adSlot, final CSJSplashAdListener listener, int timeoutMs) {
        if (listener == null) {
            return;
        }
        if (TTAdSdk.failNextLoads()) {
            TTAdSdk.post(() -> listener.onSplashLoadFail(
                    new CSJAdError(ERROR_NO_AD, ERROR_NO_AD_MESSAGE)));
            return;
        }
        TTAdSdk.post(() -> {
            CSJSplashAd ad = new CSJSplashAd(placeholderView(context, adSlot, true));
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    /**
     * A grey TextView reading "Ad", sized from the slot's accepted express size in dp. A missing
     * size gives MATCH_PARENT width and, unless fillHeight, WRAP_CONTENT height.
     */
    static View placeholderView(Context context, AdSlot adSlot, boolean fillHeight) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        float density = context.getResources().getDisplayMetrics().density;
        float widthDp = adSlot == null ? 0f : adSlot.expressWidthDp();
        float heightDp = adSlot == null ? 0f : adSlot.expressHeightDp();
        int width = widthDp > 0f
                ? Math.round(widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = heightDp > 0f ? Math.round(heightDp * density)
                : (fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT
                        : ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }
}
