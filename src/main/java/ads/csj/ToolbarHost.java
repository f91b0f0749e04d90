/*
 * Holds the state the ad callbacks share: the activity, container view, main-looper handler, ad
 * slot request (3 ads at 300 by 150) and the current express ad. The SDK is started last, after
 * every final field is set, with a callback bound to this host.
 */
package ads.csj;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.briravo.easygeom.MainActivity;

/**
 * Csj 信息流广告托管
 */
public final class ToolbarHost {

    public ToolbarHost(MainActivity mainActivity, ViewGroup viewGroup) {
        this.activity = mainActivity;
        this.container = viewGroup;
        this.handler = new Handler(Looper.getMainLooper());
        this.adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_CODE_ID")
                .setAdCount(3)
                .setExpressViewAcceptedSize(300.0f, 150.0f)
                .build();
        TTAdSdk.start(new SdkInitCallback(this));
    }

    /**
     * CsjNativeAdListener replaces this on each successful load and destroys the previous value
     * first.
     */
    public TTNativeExpressAd expressAd;
    public final MainActivity activity;
    public final ViewGroup container;
    public final Handler handler;
    public final AdSlot adSlot;

}
