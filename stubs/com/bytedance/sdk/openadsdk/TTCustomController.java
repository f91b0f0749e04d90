// Stand-in for the ByteDance/Pangle (CSJ) ad SDK, written for this build. It fetches no ads and opens no network connection.
package com.bytedance.sdk.openadsdk;

/** Privacy switches an app can override; every default allows the use. */
public abstract class TTCustomController {

    public boolean alist() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }
}
