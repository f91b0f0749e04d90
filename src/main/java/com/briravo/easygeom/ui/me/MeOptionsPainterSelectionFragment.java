/*
 * Shows three preference rows for selection drawing: colour, width in dp and range in dp. Each row
 * gets a label plus a read lambda and a write lambda. Each lambda calls one of the static helpers,
 * which move a value between a ValueSink and the CacheStore under a fixed string key. onAttach
 * installs an up-navigation back handler, onCreateView inflates the binding and wires the rows,
 * and onDestroyView closes the store before it releases the binding.
 */
package com.briravo.easygeom.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.briravo.easygeom.ResourceIds;

import store.CacheStore;

import java.io.IOException;

import value.ValueSink;

import databinding.MeOptionsPainterSelectionBinding;

/**
 * 选中设置项子分支
 */
public class MeOptionsPainterSelectionFragment extends Fragment {

    // 声明界面绑定对象
    public MeOptionsPainterSelectionBinding binding;

    // 重写方法
    @Override
    public void onAttach(@NonNull Context context) {
        // The base call attaches the fragment to its host. Only after that does requireActivity
        // return the activity instead of throwing IllegalStateException.
        super.onAttach(context); // 调用上级方法
        FragmentActivity activity = requireActivity(); // 获取所在的活动对象
        // Passing true creates the callback already enabled, so it takes the back press away from
        // the default handling as soon as it is registered.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) { // 创建回调对象
            // Back moves up one destination in the graph of the controller found under nav_host in
            // the activity.
            @Override
            public void handleOnBackPressed() {
                // 向上导航
                Navigation
                        .findNavController(activity, ResourceIds.NavIds.nav_host)
                        .navigateUp();
            }
        };  // 创建回调对象
        // The fragment is passed as lifecycle owner. The dispatcher then uses the callback only
        // while the fragment is started and removes it when the fragment is destroyed, so a closed
        // screen cannot keep taking back presses.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);  // 添加回调
    }  // 重写方法

    // 重写方法
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化设置项清单界面
        binding = MeOptionsPainterSelectionBinding.inflate(inflater, container, false);
        // requireContext throws if the fragment is detached. Here the context only resolves the
        // row label strings.
        Context context = this.requireContext(); // 获取所在的环境
        // The store is fetched once and captured by all six lambdas below. A read lambda pushes
        // the value stored under its key into the output sink, and a write lambda hands the input
        // sink to the store under the same key.
        CacheStore preferences = CacheStore.getInstance(); // 获取首选项对象

        // 装配行一
        this.binding.colorRow.bind(
                context.getString(ResourceIds.StatusMessages.option_selection_color),
                (output) -> MeOptionsPainterSelectionFragment.readSelectionColor(preferences, output),
                (input) -> MeOptionsPainterSelectionFragment.writeSelectionColor(preferences, input));

        // 装配行二
        this.binding.widthRow.bind(
                context.getString(ResourceIds.StatusMessages.option_selection_width),
                (output) -> MeOptionsPainterSelectionFragment.readSelectionWidthDp(preferences, output),
                (input) -> MeOptionsPainterSelectionFragment.writeSelectionWidthDp(preferences, input));

        // 装配行三
        this.binding.rangeRow.bind(
                context.getString(ResourceIds.StatusMessages.option_selection_range),
                (output) -> MeOptionsPainterSelectionFragment.readSelectionRangeDp(preferences, output),
                (input) -> MeOptionsPainterSelectionFragment.writeSelectionRangeDp(preferences, input));

        // 返回视图
        return binding.rootView;
    }  // 重写方法

    // 销毁视图的方法
    @Override
    public void onDestroyView() {
        // 关闭首选项存储类
        try { CacheStore.getInstance().close(); }
        catch (SecurityException | IOException exception) {
            // 在跟踪信息中添加错误提示
            Log.e("312513 EasyGeom Runtime Exception", exception.getMessage());
        }
        // Only a SecurityException or IOException from close is caught and logged, so in those
        // cases the base teardown still runs.
        super.onDestroyView(); // 调用上级方法
        // The fragment can outlive its view, so clearing the public binding releases the view
        // tree. Any code that reads binding after this point gets null.
        this.binding = null; // 重置界面绑定对象为空
    }  // 销毁视图的方法

    /**
     * 读出选中颜色
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readSelectionColor(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("selection_color"));
    }  // 读出选中颜色

    /**
     * 写入选中颜色
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeSelectionColor(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("selection_color", input);
    }  // 写入选中颜色

    /**
     * 读出选中宽度
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readSelectionWidthDp(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("selection_width_dp"));
    }  // 读出选中宽度

    /**
     * 写入选中宽度
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeSelectionWidthDp(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("selection_width_dp", input);
    }  // 写入选中宽度

    /**
     * 读出选中范围
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readSelectionRangeDp(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("selection_range_dp"));
    }  // 读出选中范围

    /**
     * 写入选中范围
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeSelectionRangeDp(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("selection_range_dp", input);
    }  // 写入选中范围
}
