/*
 * Shows the agreement screen. onCreate applies the shared theme, inflates the layout, wires the
 * close button and attaches a navigation destination listener. Back-press handling is registered
 * only once the window is attached. A configuration change passes the new configuration to the
 * shared theme service, copies its dark flag into the app-wide settings, and then rebuilds the
 * activity so onCreate applies the theme again.
 */
package com.briravo.easygeom;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import d.BackPressCallback;

import d.CloseClickListener;

import d.DestinationChangedListener;

import core.AppServices;

import m.AppState;

public class AgreementActivity extends AppCompatActivity {

    public static final int MODE_NONE = 0;

    // 记录最后一次返回键点击的时间
    public long lastBackPressTime = 0L;

    public boolean themeChanged = false;

    /**
     * 当 Activity 挂载到窗口上后，注册返回键回调。
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The same callback class serves CardActivity, which passes 1 where this passes 0. The
        // activity itself is handed over so the callback can act on it.
        BackPressCallback callback = new BackPressCallback(this, 0);
        super.getOnBackPressedDispatcher().addCallback(callback);
    }

    /**
     * 处理配置变化（如主题切换），更新主题并重建 Activity。
     *
     * @param newConfig 新的配置信息
     */
    @Override
    public final void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppServices.theme.onConfigChanged(newConfig);
        final boolean mode = AppServices.theme.isDark();
        // The comparison only avoids rewriting an unchanged flag. The activity is recreated in
        // every case.
        if (AppState.settings.darkMode != mode) {
            AppState.settings.darkMode = mode;
        }
        // recreate() runs the lifecycle again through onCreate, where applyTheme picks up the
        // updated theme state.
        recreate();
    }

    /**
     * 初始化 Activity，设置布局并注册按钮点击和导航监听。
     *
     * @param savedInstanceState 保存的实例状态，用于恢复
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so any theme it sets is in effect when the layout inflates.
        AppServices.theme.applyTheme(this, false);

        // 设置 UI
        setContentView(R.layout.activity_agreement);

        // 关闭按钮
        final View closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new CloseClickListener(this));

        // 导航
        final NavController navController = Navigation.findNavController(this, R.id.navHostFragment);
        // findNavController needs the nav host from the layout inflated above, so this must come
        // after setContentView.
        navController.addOnDestinationChangedListener(new DestinationChangedListener(this, 0));
    }
}
