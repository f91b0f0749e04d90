/*
 * Binds five preference rows to paired read and write helpers over CacheStore: stroke colour and
 * width for the demon style, stroke colour and width for the default style, and the default
 * interior colour. Each row receives a label string and two lambdas. The read lambda copies the
 * value stored under the row's key into a ValueSink, and the write lambda passes a ValueSink to
 * the store to save under that same key. The lifecycle sets the order: onAttach installs a back
 * handler, onCreateView builds the rows, and onDestroyView closes the store and clears the
 * binding. The keys are plain string literals, so a read helper and its write helper match only
 * because each pair repeats the same text.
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

import databinding.MeOptionsPainterStrokeBinding;

/**
 * 线条设置项子分支
 */
public class MeOptionsPainterStrokeFragment extends Fragment {

    // 声明界面绑定对象
    public MeOptionsPainterStrokeBinding binding;

    // 重写方法
    @Override
    public void onAttach(@NonNull Context context) {
        // Attachment must finish before the requireActivity call below, which throws
        // IllegalStateException when no host activity is attached.
        super.onAttach(context); // 调用上级方法
        // The anonymous callback captures the activity and looks up the nav controller at each
        // back press rather than storing it.
        FragmentActivity activity = requireActivity(); // 获取所在的活动对象
        // Because it is enabled from construction, the callback replaces the default back handling
        // while it stays registered and the fragment is started.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) { // 创建回调对象
            // navigateUp returns to the parent of the current destination in the nav_host graph.
            @Override
            public void handleOnBackPressed() {
                // 向上导航
                Navigation
                        .findNavController(activity, ResourceIds.NavIds.nav_host)
                        .navigateUp();
            }
        };  // 创建回调对象
        // With this fragment as lifecycle owner, the dispatcher drops the callback when the
        // fragment is destroyed, so later attach cycles do not pile up handlers on the activity.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);  // 添加回调
    }  // 重写方法

    // 重写方法
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化偏好清单界面
        binding = MeOptionsPainterStrokeBinding.inflate(inflater, container, false);
        // The context only resolves the label strings. requireContext throws if the fragment is
        // not attached.
        Context context = this.requireContext(); // 获取所在的环境
        // One store reference serves all ten lambdas. The rows call them later, so every read and
        // write goes through the object that getInstance returned here.
        CacheStore preferences = CacheStore.getInstance(); // 获取首选项对象

        // 装配行一
        this.binding.strokeColorDemonRow.bind(
                context.getString(ResourceIds.StatusMessages.option_stroke_color_demon),
                (output) -> MeOptionsPainterStrokeFragment.readStrokeColorDemon(preferences, output),
                (input) -> MeOptionsPainterStrokeFragment.writeStrokeColorDemon(preferences, input));

        // 装配行二
        this.binding.strokeWidthDemonRow.bind(
                context.getString(ResourceIds.StatusMessages.option_stroke_width_demon),
                (output) -> MeOptionsPainterStrokeFragment.readStrokeWidthDpDemon(preferences, output),
                (input) -> MeOptionsPainterStrokeFragment.writeStrokeWidthDpDemon(preferences, input));

        // 装配行三
        this.binding.strokeColorDefaultRow.bind(
                context.getString(ResourceIds.StatusMessages.option_stroke_color_default),
                (output) -> MeOptionsPainterStrokeFragment.readStrokeColorDefault(preferences, output),
                (input) -> MeOptionsPainterStrokeFragment.writeStrokeColorDefault(preferences, input));

        // 装配行四
        this.binding.strokeWidthDefaultRow.bind(
                context.getString(ResourceIds.StatusMessages.option_stroke_width_default),
                (output) -> MeOptionsPainterStrokeFragment.readStrokeWidthDpDefault(preferences, output),
                (input) -> MeOptionsPainterStrokeFragment.writeStrokeWidthDpDefault(preferences, input));

        // 装配行五
        this.binding.interiorColorDefaultRow.bind(
                context.getString(ResourceIds.StatusMessages.option_interior_color_default),
                (output) -> MeOptionsPainterStrokeFragment.readInteriorColorDefault(preferences, output),
                (input) -> MeOptionsPainterStrokeFragment.writeInteriorColorDefault(preferences, input));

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
        // The base teardown follows the close attempt. A SecurityException or IOException from
        // close is logged with its message and does not stop the teardown.
        super.onDestroyView(); // 调用上级方法
        // Dropping the binding lets the destroyed view tree be collected while the fragment
        // instance itself may stay alive.
        this.binding = null; // 重置界面绑定对象为空
    }  // 销毁视图的方法

    /**
     * 读出演示线条颜色
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readStrokeColorDemon(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("stroke_color_demon"));
    }  // 读出演示线条颜色

    /**
     * 写入演示线条颜色
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeStrokeColorDemon(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("stroke_color_demon", input);
    }  // 写入演示线条颜色

    /**
     * 读出演示线条宽度
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readStrokeWidthDpDemon(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("stroke_width_dp_demon"));
    }  // 读出演示线条宽度

    /**
     * 写入演示线条宽度
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeStrokeWidthDpDemon(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("stroke_width_dp_demon", input);
    }  // 写入演示线条宽度

    /**
     * 读出默认线条颜色
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readStrokeColorDefault(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("stroke_color_default"));
    }  // 读出默认线条颜色

    /**
     * 写入默认线条颜色
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeStrokeColorDefault(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("stroke_color_default", input);
    }  // 写入默认线条颜色

    /**
     * 读出默认线条宽度
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readStrokeWidthDpDefault(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("stroke_width_dp_default"));
    }  // 读出默认线条宽度

    /**
     * 写入默认线条宽度
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeStrokeWidthDpDefault(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("stroke_width_dp_default", input);
    }  // 写入默认线条宽度

    /**
     * 读出默认内部颜色
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readInteriorColorDefault(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("interior_color_default"));
    }  // 读出默认内部颜色

    /**
     * 写入默认内部颜色
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeInteriorColorDefault(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("interior_color_default", input);
    }  // 写入默认内部颜色
}
