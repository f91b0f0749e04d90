/*
 * Lets the user pick the app theme and the dark-mode setting, and stores both when the fragment
 * stops. onCreateView keeps the current theme in savedTheme, then binds two OptionBars to getter
 * and setter pairs on the shared AppServices.theme. The dark-mode bar also gets a
 * ThemeValueWatcher built from this fragment and that theme. onStop writes theme.appTheme and
 * theme.darkMode to the app_info preferences file.
 */
package com.briravo.easygeom.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.b_2;

import com.briravo.easygeom.R;
import com.briravo.easygeom.component.value.OptionBar;

import core.AppServices;
import core.ThemeManager;

import options.BackPressCallback;
import options.ThemeValueWatcher;

import widget.OptionItem;
import widget.OptionList;

/**
 * 参数设置界面 “应用主题部分”
 */
public final class MeOptionThemeAppFragment extends Fragment
{
    //region 常量
    public static final int defaultValue=0;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, and throws if that thread has none.
     */
    public final Handler handler=new Handler();

    /**
     * 暂存当前主题值
     */
    public int savedTheme;

    public final b_2 backPressCallback=new b_2(6,this);
    //endregion

    //region 构造
    /**
     * 初始化界面实例
     */
    public MeOptionThemeAppFragment()
    {
    }
    //endregion

    //region 接口调用事件
    /**
     * 附加到承载界面时调用
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // 注册返回事件
        var activity=requireActivity();
        activity.getOnBackPressedDispatcher().addCallback(this,new BackPressCallback(this,activity,5));
    }

    /**
     * 创建界面元素
     *
     * @param inflater           <span class="en">inflater</span>
     *                           <span class="zh">填充器</span>
     * @param container          <span class="en">parent container</span>
     *                           <span class="zh">父级容器</span>
     * @param savedInstanceState <span class="en">saved state</span>
     *                           <span class="zh">保存状态</span>
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        var pageView=inflater.inflate(R.layout.fragment_me_option_ui, container,false);

        // 应用主题参数设置调用事件
        var context=requireContext();
        ThemeManager theme= AppServices.theme;

        // 暂存主题
        savedTheme=theme.appTheme;

        // 设置主题值
        Object appTheme;
        OptionList list;

        // Each OptionItem pairs a style resource id with its label. These ids are what bindOption
        // exchanges through getNextTheme and setNextTheme.
        list=new OptionList
                (
                new OptionItem(R.style.Theme_EasyGeom_NoActionBar,context.getString(R.string.app_theme_normal))
                ,new OptionItem(R.style.Theme_FluentWhite,context.getString(R.string.app_theme_white))
                ,new OptionItem(R.style.Theme_FluentDark,context.getString(R.string.app_theme_dark))
        );
        // appTheme is declared as Object and cast at use. The view behind ui_theme must be an
        // OptionBar, or the cast throws ClassCastException.
        appTheme=pageView.findViewById(R.id.ui_theme);
        ((OptionBar)appTheme).bindOption(list,theme::getNextTheme,theme::setNextTheme);

        // The dark-mode choices carry the values 0, 1 and 2 with the light, night and auto labels
        // in that order.
        Object darkMode;

        // 设置暗色模式
        list=new OptionList
                (
                new OptionItem(0,context.getString(R.string.app_theme_light))
                ,new OptionItem(1,context.getString(R.string.app_theme_night))
                ,new OptionItem(2,context.getString(R.string.app_theme_auto))
        );
        // The watcher is set before bindOption, so it is already attached when the bar is bound to
        // the dark-mode getter and setter.
        darkMode=pageView.findViewById(R.id.ui_dark);
        ((OptionBar)darkMode).setValueWatcher(new ThemeValueWatcher(this,theme));
        ((OptionBar)darkMode).bindOption(list,theme::getDarkMode,theme::setNextDarkMode);

        return pageView;
    }

    /**
     * 界面停止前调用的接口方法
     */
    @Override
    public void onStop()
    {
        var context=requireContext();
        var theme=AppServices.theme;

        // 写入数据到配置文件以便于下次读入
        var THEME_SETTINGS = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // The editor comes from the fixed app_info file, not from the preferenceName file used by
        // the digit and paint pages.
        var appInfoEditor = THEME_SETTINGS.edit();

        // 保存数据
        appInfoEditor.putInt("app_theme",theme.appTheme);
        // The keys app_theme and app_dark_mode are what gets stored; changing either string
        // separates it from values saved under the old key.
        appInfoEditor.putInt("app_dark_mode",theme.darkMode);

        appInfoEditor.apply();

        // super.onStop is called after apply has queued the write. No try block surrounds this
        // save, unlike the other option pages.
        super.onStop();
    }
    //endregion
}
