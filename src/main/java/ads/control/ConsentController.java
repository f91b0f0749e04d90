/*
 * Sets the ad SDK's privacy switches by overriding its custom controller. Location use is allowed.
 * Audio recording, Wi-Fi state, external storage writes, Android ID and phone state are refused,
 * and alist returns false.
 */
package ads.control;

import com.bytedance.sdk.openadsdk.TTCustomController;

/**
 * 用户同意控制器
 */
public final class ConsentController extends TTCustomController {
    @Override
    public final boolean alist() {
        return false;
    }

    @Override
    public final boolean isCanUseLocation(){
        return true;
    }

    @Override
    public final boolean isCanUsePermissionRecordAudio() {
        return false;
    }

    @Override
    public final boolean isCanUseWifiState() {
        return false;
    }

    @Override
    public final boolean isCanUseWriteExternal() {
        return false;
    }

    @Override
    public final boolean isCanUseAndroidId() {
        return false;
    }

    @Override
    public final boolean isCanUsePhoneState() {
        return false;
    }

}
