/*
 * Lets the user adjust paint colours with a live preview, and persists the AppState.paintSettings
 * object when the fragment stops. onCreateView keeps the ThemePreviewer and attaches
 * PaintClickListeners with codes 0 to 7 to eight swatch views, covering background, text, stroke
 * and selection for day and night. It also posts a b_2 task to a main-looper handler.
 * onPaletteSelected swaps small and large swatches in the four day groups so that only the clicked
 * group shows large. onStop writes twenty-two settings, one boolean and twenty-one ints, under
 * fixed keys.
 */
package com.briravo.easygeom.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.b_2;

import com.briravo.easygeom.R;
import com.briravo.easygeom.component.geometry.ThemePreviewer;

import core.AppServices;

import util.AppUtils;

import paint.AppState;

import options.BackPressCallback;
import options.PaintClickListener;

/**
 * 样式设置界面 “UI参数部分”
 */
public final class MeOptionThemePaintFragment extends Fragment
{
    //region 常量
    public static final int defaultValue=0;

    /** 消息处理句柄 */
    public final Handler handler=new Handler(Looper.getMainLooper());
    //endregion

    //region 变量
    /** 图案显示容器 */
    public ThemePreviewer previewer;
    //endregion

    //region 构造
    /**
     * 初始化界面实例
     */
    public MeOptionThemePaintFragment()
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
        activity.getOnBackPressedDispatcher().addCallback(this,new BackPressCallback(this,activity,6));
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
        var pageView=inflater.inflate(R.layout.fragment_me_option_paint, container,false);

        // 获取预览容器
        previewer = pageView.findViewById(R.id.theme_paint_preview);

        // 主题色彩设置事件
        pageView.findViewById(R.id.paint_bg_day).setOnClickListener( new PaintClickListener(this,0));
        // Each group uses an even code for day and the next odd code for night: 0 and 1
        // background, 2 and 3 text, 4 and 5 stroke, 6 and 7 selection.
        pageView.findViewById(R.id.paint_bg_night).setOnClickListener( new PaintClickListener(this,1));
        pageView.findViewById(R.id.paint_text_day).setOnClickListener( new PaintClickListener(this,2));
        pageView.findViewById(R.id.paint_text_night).setOnClickListener( new PaintClickListener(this,3));
        pageView.findViewById(R.id.paint_stroke_day).setOnClickListener( new PaintClickListener(this,4));
        pageView.findViewById(R.id.paint_stroke_night).setOnClickListener( new PaintClickListener(this,5));
        pageView.findViewById(R.id.paint_select_day).setOnClickListener( new PaintClickListener(this,6));
        pageView.findViewById(R.id.paint_select_night).setOnClickListener( new PaintClickListener(this,7));

        // 延时调用预览
        handler.postDelayed(new b_2(7, this),100L);

        // The task above was posted to a main-looper handler. It runs on the UI thread no earlier
        // than 100 ms after this view is returned, once the current creation work has finished.
        return pageView;
    }

    /**
     * 界面停止前调用的接口方法
     */
    @Override
    public void onStop()
    {
        var context=requireContext();

        // 样式
        var settings= AppState.paintSettings;

        // 写入数据到配置文件以便于下次读入
        try
        {
            // This is the same preference file as the digit settings, named by
            // AppServices.directories.preferenceName, so the keys below share one namespace with
            // theirs.
            var theme_settings = context.getSharedPreferences(AppServices.directories.preferenceName, Context.MODE_PRIVATE);
            var value_editor = theme_settings.edit();

            /* 数据保存键 */
            value_editor.putBoolean("aim_visible",settings.aimVisible);
            // Day and night values use separate keys ending in _day and _night. Renaming any key
            // string separates it from values already saved under the old key.
            value_editor.putInt("axes_grid_mode_default",settings.axesGridModeDefault);
            value_editor.putInt("axes_type_default",settings.axesTypeDefault);
            value_editor.putInt("interior_color_default_day",settings.interiorColorDefaultDay);
            value_editor.putInt("interior_color_default_night",settings.interiorColorDefaultNight);
            value_editor.putInt("point_color_locked_day",settings.pointColorLockedDay);
            value_editor.putInt("point_color_locked_night",settings.pointColorLockedNight);
            value_editor.putInt("point_color_movable_day",settings.pointColorMovableDay);
            value_editor.putInt("point_color_movable_night",settings.pointColorMovableNight);
            value_editor.putInt("point_radius_default",settings.pointRadiusDefault);
            value_editor.putInt("selection_color_day",settings.selectionColorDay);
            value_editor.putInt("selection_color_night",settings.selectionColorNight);
            value_editor.putInt("selection_range",settings.selectionRange);
            value_editor.putInt("selection_width",settings.selectionWidth);
            value_editor.putInt("stroke_color_default_day",settings.strokeColorDefaultDay);
            value_editor.putInt("stroke_color_default_night",settings.strokeColorDefaultNight);
            value_editor.putInt("stroke_width_default",settings.strokeWidthDefault);
            value_editor.putInt("text_color_default_day",settings.textColorDefaultDay);
            value_editor.putInt("text_color_default_night",settings.textColorDefaultNight);
            value_editor.putInt("text_size_label",settings.textSizeLabel);
            value_editor.putInt("text_size_param_box",settings.textSizeParamBox);
            value_editor.putInt("text_size_text_box_default",settings.textSizeTextBoxDefault);

            // A single apply queues all twenty-two entries together. The catch logs exceptions
            // thrown while opening or filling the editor, and super.onStop is still reached
            // afterwards.
            value_editor.apply();
        }
        catch(Exception e)
        {
            AppUtils.logError(e);
        }

        super.onStop();
    }
    //endregion

    //region 事件回调
    /**
     * 选择新的主题
     */
    public static void onPaletteSelected(MeOptionThemePaintFragment fragment,View view)
    {
        // requireView throws once the view has been destroyed, so this must only run while the
        // page's view exists.
        var pageView=fragment.requireView();

        var bg_day_small=pageView.findViewById(R.id.paint_bg_day);
        var bg_day_big=pageView.findViewById(R.id.paint_bg_day_big);
        var text_day_small=pageView.findViewById(R.id.paint_text_day);
        var text_day_big=pageView.findViewById(R.id.paint_text_day_big);
        var stroke_day_small=pageView.findViewById(R.id.paint_stroke_day);
        var stroke_day_big=pageView.findViewById(R.id.paint_stroke_day_big);
        var select_day_small=pageView.findViewById(R.id.paint_select_day);
        var select_day_big=pageView.findViewById(R.id.paint_select_day_big);

        // Night swatch ids match none of the checks below, so clicking a night swatch returns all
        // four day groups to their small form.
        int small_visible,big_visible;
        // Each group compares the clicked id with that group's small swatch id. On a match, the
        // big swatch shows and the small one is hidden; every other group shows small. For
        // example, clicking paint_text_day shows the big text swatch, while background, stroke and
        // selection stay small.
        var id=view.getId();

        small_visible=id==R.id.paint_bg_day ? View.GONE : View.VISIBLE;
        big_visible=id==R.id.paint_bg_day ? View.VISIBLE : View.GONE;
        bg_day_small.setVisibility(small_visible);
        bg_day_big.setVisibility(big_visible);

        small_visible=id==R.id.paint_text_day ? View.GONE : View.VISIBLE;
        big_visible=id==R.id.paint_text_day ? View.VISIBLE : View.GONE;
        text_day_small.setVisibility(small_visible);
        text_day_big.setVisibility(big_visible);

        small_visible=id==R.id.paint_stroke_day ? View.GONE : View.VISIBLE;
        big_visible=id==R.id.paint_stroke_day ? View.VISIBLE : View.GONE;
        stroke_day_small.setVisibility(small_visible);
        stroke_day_big.setVisibility(big_visible);

        // The selection group is the last of four independent checks. After all of them run, at
        // most one big day swatch is visible.
        small_visible=id==R.id.paint_select_day ? View.GONE : View.VISIBLE;
        big_visible=id==R.id.paint_select_day ? View.VISIBLE : View.GONE;
        select_day_small.setVisibility(small_visible);
        select_day_big.setVisibility(big_visible);
    }
    //endregion
}
