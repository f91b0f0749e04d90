/*
 * Shows the settings menu and forwards each of its four entries to navigation. onCreateView gives
 * each entry an OptionClickListener with its own code from 0 to 3. onOptionClicked navigates from
 * the host activity using the clicked view's id, so the target is chosen by that id alone.
 */
package com.briravo.easygeom.ui.me;

import nav.NavigationUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.briravo.easygeom.R;

import options.BackPressCallback;
import options.OptionClickListener;

/**
 * 参数设置界面
 */
public class MeOptionFragment extends Fragment
{
    //region 构造
    /**
     * 初始化界面实例
     */
    public MeOptionFragment()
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
        // The callback is bound to this fragment's lifecycle, so it is active only while the
        // fragment exists.
        activity.getOnBackPressedDispatcher().addCallback(this,new BackPressCallback(this,activity,3));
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
        var pageView= inflater.inflate(R.layout.fragment_me_option, container,false);

        // 主题参数事件
        pageView.findViewById(R.id.me_paint).setOnClickListener(new OptionClickListener(this,0));   // 图形主题
        pageView.findViewById(R.id.me_theme).setOnClickListener(new OptionClickListener(this,1));   // 应用主题

        // 精度
        pageView.findViewById(R.id.me_digits).setOnClickListener(new OptionClickListener(this,2));

        // 权限管理
        pageView.findViewById(R.id.me_authority).setOnClickListener(new OptionClickListener(this,3));

        return pageView;
    }

    /**
     * 根据设置，显示选项
     *
     * @param view 所导航的界面视图
     */
    public static void onOptionClicked(MeOptionFragment fragment,View view)
    {
        // The view id is passed unchanged, so NavigationUtils decides from it which screen to
        // open. requireActivity throws if the fragment is no longer attached.
        NavigationUtils.navigate(fragment.requireActivity(), view.getId());
    }
    //endregion
}
