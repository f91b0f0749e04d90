/*
 * Lets the user set five display digit counts and saves them when the fragment stops. onCreateView
 * binds each CountingBar to a getter and setter pair on the shared AppServices.digits object, with
 * the bounds 1 and 8. onStop reads that object's five fields and writes them to the
 * SharedPreferences file named by AppServices.directories.preferenceName under fixed keys.
 */
package com.briravo.easygeom.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.briravo.easygeom.R;
import com.briravo.easygeom.component.value.CountingBar;

import core.AppServices;

import util.AppUtils;

import options.BackPressCallback;

/**
 * 参数设置界面 “精度选项部分”
 */
public class MeOptionAccuracyFragment extends Fragment
{
    //region 构造
    /**
     * 初始化界面实例
     */
    public MeOptionAccuracyFragment()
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
        // Registered with this fragment as lifecycle owner, so the callback is removed together
        // with the fragment.
        activity.getOnBackPressedDispatcher().addCallback(this,new BackPressCallback(this,activity,2));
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
        // 获取界面视图
        var pageView=inflater.inflate(R.layout.fragment_me_option_accuracy, container,false);

        // 共享数据
        var digitsSettings= AppServices.digits;

        // 设置精度调整值
        ((CountingBar) pageView.findViewById(R.id.digits_degree)).bind(1,8,digitsSettings::getTextDegreeDigits,digitsSettings::setTextDegreeDigits);
        ((CountingBar) pageView.findViewById(R.id.digits_double)).bind(1,8,digitsSettings::getTextDoubleDigits,digitsSettings::setTextDoubleDigits);
        ((CountingBar) pageView.findViewById(R.id.digits_point)).bind(1,8,digitsSettings::getTextPointDigits,digitsSettings::setTextPointDigits);
        ((CountingBar) pageView.findViewById(R.id.digits_radian)).bind(1,8,digitsSettings::getTextRadianDigits,digitsSettings::setTextRadianDigits);
        ((CountingBar) pageView.findViewById(R.id.digits_size)).bind(1,8,digitsSettings::getTextSizeDigits,digitsSettings::setTextSizeDigits);

        return pageView;
    }

    /**
     * 界面停止前调用的接口方法
     */
    @Override
    public void onStop()
    {
        // onStop runs every time the page leaves the foreground, so the values are written then
        // rather than on each change.
        var context=requireContext();
        var digits=AppServices.digits;

        // 写入数据到配置文件以便于下次读入
        try
        {
            // The file name comes from shared directory state. The key strings below are what is
            // stored, so renaming one separates it from values already saved under the old key.
            var theme_settings = context.getSharedPreferences(AppServices.directories.preferenceName, Context.MODE_PRIVATE);
            var value_editor = theme_settings.edit();

            /* 数据保存键 */
            value_editor.putInt("digits_degree", digits.textDegreeDigits);
            value_editor.putInt("digits_double", digits.textDoubleDigits);
            value_editor.putInt("digits_point", digits.textPointDigits);
            value_editor.putInt("digits_radian", digits.textRadianDigits);
            value_editor.putInt("digits_size", digits.textSizeDigits);

            // apply queues the write and reports no failure. The catch only covers exceptions
            // thrown while opening or filling the editor.
            value_editor.apply();
        }
        catch(Exception e)
        {
            AppUtils.logError(e);
        }

        // super.onStop is called after the save, and is still reached when the save throws,
        // because the exception is caught and logged.
        super.onStop();
    }
    //endregion
}
