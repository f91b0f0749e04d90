/*
 * Shows a full-screen splash page that requests a splash ad through the openadsdk library.
 * onCreate applies the theme, hides the system bars, and builds the ad loader and a timeout task
 * around the ad container. It then asks the permission manager about the two location permissions.
 * When that call returns 0 the ad loads at once; otherwise onRequestPermissionsResult records any
 * denials and loads the ad for request code 15692. loadSplashAd2 passes the loader to the SDK as
 * its listener and posts the timeout task on the main handler. onDestroy removes that task.
 */
package com.briravo.easygeom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.HashSet;
import java.util.Set;

import d.BackPressCallback;

import core.AppServices;

import l.SplashAdLoader;
import l.SplashTimeoutTask;

import m.AppState;

public class CardActivity extends AppCompatActivity {

    // 主线程 Handler，用于发送延迟任务
    public final Handler handler = new Handler(Looper.getMainLooper());

    // 广告加载器
    public SplashAdLoader splashAdLoader;

    // 超时任务
    public SplashTimeoutTask timeoutTask;

    /**
     * Builds the ad request from the screen size and starts two independent limits: the SDK's own
     * 3000 ms load timeout and this activity's 5000 ms timeout task.
     */
    public final void loadSplashAd2() {
        // 加载广告
        // 获取SDK提供的广告创建工厂类
        final TTAdManager mAdManager = TTAdSdk.getAdManager();
        final Context context = splashAdLoader.context;
        // 屏幕尺寸（像素与 dp）
        final DisplayMetrics displayMetrics =
                context.getApplicationContext().getResources().getDisplayMetrics();
        final int widthPixels = displayMetrics.widthPixels;
        final int heightPixels = displayMetrics.heightPixels;
        // Pixels are converted to dp and rounded to the nearest whole number, then stored as
        // float. For example, 1080 px at density 2.75 gives 392.7 + 0.5 = 393.2, which truncates
        // to 393. The divisor is the system density, not the context's.
        final float widthDp =
                (int) (widthPixels / Resources.getSystem().getDisplayMetrics().density + 0.5F);
        final float heightDp =
                (int) (heightPixels / Resources.getSystem().getDisplayMetrics().density + 0.5F);
        // 创建AdSlot对象，用于定义广告展示相关的配置
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setImageAcceptedSize(widthPixels, widthPixels)
                .build();
        // 使用工厂类创建TTAdNative对象，这是请求广告的关键接口
        final TTAdNative mTTAdNative = mAdManager.createAdNative(context);
        // splashAdLoader receives the SDK callbacks. The third argument is the load timeout in
        // milliseconds.
        mTTAdNative.loadSplashAd(adSlot, splashAdLoader, 3000);
        // Posted regardless of the SDK's outcome, so the task fires 2 seconds after the SDK's own
        // limit unless onDestroy removes it first.
        handler.postDelayed(timeoutTask, 5000L);
    }

    /**
     * 当 Activity 挂载到窗口上后，注册返回键回调。
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Same callback class as AgreementActivity, but created with 1 instead of 0.
        BackPressCallback callback = new BackPressCallback(this, 1);
        super.getOnBackPressedDispatcher().addCallback(callback);
    }

    /**
     * 处理配置变化（如主题切换），更新主题并重建 Activity。
     *
     * @param newConfig 新的配置信息
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppServices.theme.onConfigChanged(newConfig);
        final boolean mode = AppServices.theme.isDark();
        // Only avoids rewriting an unchanged flag. recreate() below runs either way.
        if (AppState.settings.darkMode != mode) {
            AppState.settings.darkMode = mode;
        }
        recreate();
    }

    /**
     * 初始化启动界面，设置全屏并加载开屏广告。
     *
     * @param savedInstanceState 保存的实例状态，用于恢复
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppServices.theme.applyTheme(this, false);

        // 设置 UI
        setContentView(R.layout.activity_card);

        // 隐藏系统栏
        final ViewGroup container2 = findViewById(R.id.container2);
        final ViewGroup rootView = container2;
        // On API 30 and above the insets controller hides the status and navigation bars. Older
        // versions fall back to the system UI visibility flags below.
        if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
            final Window window = getWindow();
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(
                    window,
                    window.getDecorView()
            );
            controller.hide(
                    WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars()
            );
        } else {
            // API 30 以下版本的处理方式
            rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
        setContentView(rootView);

        // 广告容器
        final ViewGroup container1 = findViewById(R.id.container1);
        splashAdLoader = new SplashAdLoader(container1, this);
        timeoutTask = new SplashTimeoutTask(
                this
        );

        // 申请权限
        final int status = AppServices.permissionManager.checkPermissions(
                this,
                new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"
                },
                15692
        );
        if (status == 0) {
            loadSplashAd2();
        }
    }

    /**
     * 清理 Handler 任务，避免内存泄漏。
     */
    @Override
    public final void onDestroy() {
        // Removed before super so a pending timeout cannot run against a destroyed activity.
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 收集被拒绝的权限
        final HashSet<String> rejections = new HashSet<>();
        // permissions and grantResults are parallel arrays. If both are empty, nothing is added,
        // but the preferences are still written and the ad still loads for code 15692.
        for (int index = 0; index < permissions.length; index++) {
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                rejections.add(permissions[index]);
            }
        }

        // 存储新被拒绝的权限
        Set<String> newRejections = AppServices.permissionManager.rejectedPermissions;
        // Adds straight into the permission manager's own set, so the shared set accumulates
        // denials across requests before being saved.
        newRejections.addAll(rejections);
        SharedPreferences prefs = getSharedPreferences("app_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("rejected_permissions", newRejections);
        // apply() commits in memory at once and writes to disk asynchronously.
        editor.apply();

        // 加载广告
        if (requestCode == 15692) {
            loadSplashAd2();
        }
    }
}
