// Stand-in for the ByteDance/Pangle (CSJ) ad SDK, written for this build. It fetches no ads and opens no network connection.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Entry point: init stores the config, start reports whether init ran. */
public final class TTAdSdk {

    /** Result of {@link #start(Callback)}. */
    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    /** Code passed to Callback.fail when start runs before init (this stand-in's own code). */
    static final int ERROR_NOT_INITIALISED = 4000;

    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static volatile TTAdConfig config;
    private static volatile boolean initialised;
    private static volatile boolean failNextLoads;
    private static Handler mainHandler;

    private TTAdSdk() {
    }

    /** Stores the config and marks the SDK initialised. Nothing else happens. */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        initialised = true;
    }

    /** Posts callback.success() if init ran, otherwise callback.fail(4000, ...). */
    public static void start(final Callback callback) {
        if (callback == null) {
            return;
        }
        if (initialised) {
            post(callback::success);
        } else {
            post(() -> callback.fail(ERROR_NOT_INITIALISED, "TTAdSdk.init was not called"));
        }
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    /** For tests only: while true, every ad load reports an error instead of a placeholder ad. */
    public static void setFailNextLoads(boolean fail) {
        failNextLoads = fail;
    }

    static boolean failNextLoads() {
        return failNextLoads;
    }

    /** Delivers a callback on the main looper. */
    static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
