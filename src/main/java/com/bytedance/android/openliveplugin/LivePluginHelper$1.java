/*
 * Runnable that adds the caller's init callback as a listener, adds a stop_applog_on_background
 * flag to the builder's host init extras when the helper asks for it, then starts live
 * initialization through LiveReflectFacade.
 */
package com.bytedance.android.openliveplugin;

import android.app.Application;

import androidx.recyclerview.widget.a_2;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

import java.util.HashMap;

class LivePluginHelper$1 implements Runnable {
    final ILiveInitCallback val$liveInitCallback;
    final ILiveHostContextParam.Builder val$builder;
    final Application val$context;
    final String val$appId;
    final boolean val$runInLiveProcess;

    public LivePluginHelper$1(ILiveInitCallback iLiveInitCallback, ILiveHostContextParam.Builder builder, Application application, String str, boolean z) {
        this.val$liveInitCallback = iLiveInitCallback;
        this.val$builder = builder;
        this.val$context = application;
        this.val$appId = str;
        this.val$runInLiveProcess = z;
    }

    @Override
    public void run() {
        // Registered first, so the listener is in place before the init call below is made.
        LivePluginHelper.addInitListener(this.val$liveInitCallback);
        if (LivePluginHelper.getStopAppLogOnEnterBackground()) {
            HashMap map = a_2.k("stop_applog_on_background", "1");
            this.val$builder.addHostInitExtra(map);
        }
        // The caller's callback is not passed directly here; it was added as a listener above.
        LiveReflectFacade.initLiveInPlugin(this.val$context, this.val$appId, this.val$builder, this.val$runInLiveProcess, LivePluginHelper.LiveInitCallback.INSTANCE);
    }
}
