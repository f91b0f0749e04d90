// Stand-in for the ByteDance/Pangle (CSJ) ad SDK, written for this build. It fetches no ads and opens no network connection.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Returned by TTAdSdk.getAdManager(). */
public final class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
