// Stand-in for the ByteDance/Pangle (CSJ) ad SDK, written for this build. It fetches no ads and opens no network connection.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A placeholder express (banner) ad. render() posts onRenderSuccess with a grey "Ad" view. The
 * dislike callback, download listener and slide interval are accepted and never used.
 */
public final class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** Interaction type of the placeholder: 3 (landing page), i.e. not 4 (download). */
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final Context context;
    private final AdSlot adSlot;
    private volatile ExpressAdInteractionListener interactionListener;
    private volatile boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
        this.adSlot = adSlot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setSlideIntervalTime(int intervalMs) {
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    /** Posts onRenderSuccess(view, widthDp, heightDp) to the interaction listener, if any. */
    public void render() {
        TTAdSdk.post(() -> {
            ExpressAdInteractionListener listener = interactionListener;
            if (destroyed || listener == null) {
                return;
            }
            View view = TTAdNative.placeholderView(context, adSlot, false);
            listener.onRenderSuccess(view, adSlot == null ? 0f : adSlot.expressWidthDp(),
                    adSlot == null ? 0f : adSlot.expressHeightDp());
        });
    }

    /** Drops the listener; a pending render then delivers nothing. */
    public void destroy() {
        destroyed = true;
        interactionListener = null;
    }
}
