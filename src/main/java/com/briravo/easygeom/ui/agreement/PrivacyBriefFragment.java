/*
 * Shows a privacy summary page in a WebView. When the fragment starts, it reads the shared
 * directory state and either shows a snackbar or hands off to SystemActivity. onCreateView wires
 * the back and read buttons to FileSelection listeners with codes 0 and 1. It then builds the page
 * address from the night-mode flag and the device language. onStart reads AppServices.directories
 * and branches on its state and subState only when a preference name is registered.
 */
package com.briravo.easygeom.ui.agreement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.briravo.easygeom.R;
import com.briravo.easygeom.SystemActivity;

import java.util.Locale;

import core.AppDirectories;
import core.AppServices;

import util.AppUtils;

import brief.FileSelection;
import brief.BriefWebViewClient;

/**
 * 显示隐私政策概要的界面
 */
public class PrivacyBriefFragment extends Fragment
{
//region 常量
    public static final int defaultValue=0;
//endregion

//region 构造
    /**
     * 初始化界面实例
     */
    public PrivacyBriefFragment()
    {
    }
//endregion

//region 接口调用事件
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
        var pageView = inflater.inflate(R.layout.fragment_privacy_brief, container,false);

        // 按钮
        pageView.findViewById(R.id.privacy_back).setOnClickListener(new FileSelection(this, 0));
        pageView.findViewById(R.id.privacy_read).setOnClickListener(new FileSelection(this, 1));

        // WEB 页面加载
        var location = "https://www.maker-site.example";
        // Segments are joined with '/'. Night mode picks 'n', otherwise 'd'. Any language code
        // containing 'zh' picks 'cn', otherwise 'en'. For example, a Chinese locale in day mode
        // gives location/a/d/cn/about_privacybrief.
        var path = String.join("/",location,"a",AppServices.theme.isNightMode() ? "n" : "d", Locale.getDefault().getLanguage().contains("zh") ? "cn" : "en","about_privacybrief");

        WebView webView = pageView.findViewById(R.id.privacy_view);
        // The client is set before loadUrl so it already handles the very first page load.
        webView.setWebViewClient(new BriefWebViewClient(this));
        webView.loadUrl(path);

        return pageView;
    }

    /**
     * 界面启动后实现相关语句
     */
    @Override
    public void onStart()
    {
        super.onStart();

        var activity=requireActivity();
        var directories= AppServices.directories;

        // 获取当前页面视图
        var pageView=activity.findViewById(R.id.privacy_page);

        // 如果没有已登记的首选项则直接退出
        if(directories.preferenceName.isEmpty())
            return;

        // Only state 2 together with subState 1 reaches the storage checks. Every other
        // combination falls to the data-missing snackbar at the end.
        if(directories.state==2 && directories.subState==1)
        {
            if(directories.hasStorageAccess())
                AppUtils.makeSnack(R.string.file_ready_enabled,pageView).show();
            else if(AppDirectories.isPathReady(activity))
                AppUtils.makeSnack(R.string.file_ready_ignored,pageView).show();
            else
            {
                // This branch is reached only when storage access is absent and
                // AppDirectories.isPathReady also returns false.
                var context=requireContext();

                // 转到系统处理界面
                var intent = new Intent();
                intent.setClass(context, SystemActivity.class);
                // finish runs after startActivity, so the host activity closes once SystemActivity
                // has been launched and back navigation does not return to this page.
                startActivity(intent);

                // 关闭当前界面
                requireActivity().finish();
            }
        }
        else
            AppUtils.makeSnack(R.string.excp_app_data_missed,pageView).show();
    }
//endregion
}
