/*
 * Builds a settings screen of six text preference rows: colour and size for labels, for parameter
 * boxes and for text boxes. Each row is bound to a label and two lambdas that call static helpers.
 * The helpers copy a value from the CacheStore into a ValueSink, or pass a ValueSink to the store,
 * under one fixed string key per setting. The helpers are declared in a different order from the
 * rows. Only the key literal ties a row to its stored entry, so reordering the methods changes
 * nothing. onAttach registers an up-navigation back handler, onCreateView inflates and wires the
 * rows, and onDestroyView closes the store fetched through getInstance before it nulls the
 * binding.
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

import databinding.MeOptionsPainterTextBinding;

/**
 * 文字设置项子分支
 */
public class MeOptionsPainterTextFragment extends Fragment {

    // 声明界面绑定对象
    public MeOptionsPainterTextBinding binding;

    // 重写方法
    @Override
    public void onAttach(@NonNull Context context) {
        // This call must come first, because requireActivity on the next line throws
        // IllegalStateException until the fragment is attached to a host.
        super.onAttach(context); // 调用上级方法
        // The activity is kept in a local so the back callback can resolve the nav controller from
        // it later.
        FragmentActivity activity = requireActivity(); // 获取所在的活动对象
        // The true argument makes the callback enabled at once, so while it is registered it
        // handles back instead of the default behaviour.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) { // 创建回调对象
            // Each back press resolves the controller again by the nav_host id and navigates up
            // one level in its graph.
            @Override
            public void handleOnBackPressed() {
                // 向上导航
                Navigation
                        .findNavController(activity, ResourceIds.NavIds.nav_host)
                        .navigateUp();
            }
        };  // 创建回调对象
        // Binding the callback to this fragment's lifecycle limits it to the time the fragment is
        // started and removes it on destroy. This keeps back handling scoped to this screen.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);  // 添加回调
    }  // 重写方法

    // 重写方法
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化偏好清单界面
        binding = MeOptionsPainterTextBinding.inflate(inflater, container, false);
        // The context is needed only for getString on the six row labels. requireContext throws if
        // the fragment is detached.
        Context context = this.requireContext(); // 获取所在的环境
        // All twelve lambdas below capture this single store reference. A read lambda fills its
        // output sink from the key, and a write lambda gives the input sink to the store under
        // that key.
        CacheStore preferences = CacheStore.getInstance(); // 获取首选项对象

        // 装配行一
        this.binding.labelTextColorRow.bind(
                context.getString(ResourceIds.StatusMessages.option_label_text_color),
                (output) -> MeOptionsPainterTextFragment.readLabelTextColor(preferences, output),
                (input) -> MeOptionsPainterTextFragment.writeLabelTextColor(preferences, input));

        // 装配行二
        this.binding.labelTextSizeRow.bind(
                context.getString(ResourceIds.StatusMessages.option_label_text_size),
                (output) -> MeOptionsPainterTextFragment.readLabelTextSizeSp(preferences, output),
                (input) -> MeOptionsPainterTextFragment.writeLabelTextSizeSp(preferences, input));

        // 装配行三
        this.binding.paramBoxTextColorRow.bind(
                context.getString(ResourceIds.StatusMessages.option_param_box_text_color),
                (output) -> MeOptionsPainterTextFragment.readParamBoxTextColor(preferences, output),
                (input) -> MeOptionsPainterTextFragment.writeParamBoxTextColor(preferences, input));

        // 装配行四
        this.binding.paramBoxTextSizeRow.bind(
                context.getString(ResourceIds.StatusMessages.option_param_box_text_size),
                (output) -> MeOptionsPainterTextFragment.readParamBoxTextSizeSp(preferences, output),
                (input) -> MeOptionsPainterTextFragment.writeParamBoxTextSizeSp(preferences, input));

        // 装配行五
        this.binding.textBoxTextColorRow.bind(
                context.getString(ResourceIds.StatusMessages.option_text_box_text_color),
                (output) -> MeOptionsPainterTextFragment.readTextBoxTextColor(preferences, output),
                (input) -> MeOptionsPainterTextFragment.writeTextBoxTextColor(preferences, input));

        // 装配行六
        this.binding.textBoxTextSizeRow.bind(
                context.getString(ResourceIds.StatusMessages.option_text_box_text_size),
                (output) -> MeOptionsPainterTextFragment.readTextBoxTextSizeSp(preferences, output),
                (input) -> MeOptionsPainterTextFragment.writeTextBoxTextSizeSp(preferences, input));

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
        // Close failures of type SecurityException or IOException are only logged, so the base
        // view teardown still runs after them.
        super.onDestroyView(); // 调用上级方法
        // The view is gone but the fragment may persist, so the binding is cleared to release the
        // view tree. The public field is null from here on.
        this.binding = null; // 重置界面绑定对象为空
    }  // 销毁视图的方法

    /**
     * 读出标签文字颜色
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readLabelTextColor(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("label_text_color"));
    }  // 读出标签文字颜色

    /**
     * 写入标签文字颜色
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeLabelTextColor(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("label_text_color", input);
    }  // 写入标签文字颜色

    /**
     * 读出文字框文字大小
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readTextBoxTextSizeSp(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("text_box_text_size_sp"));
    }  // 读出文字框文字大小

    /**
     * 写入文字框文字大小
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeTextBoxTextSizeSp(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("text_box_text_size_sp", input);
    }  // 写入文字框文字大小

    /**
     * 读出标签文字大小
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readLabelTextSizeSp(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("label_text_size_sp"));
    }  // 读出标签文字大小

    /**
     * 写入标签文字大小
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeLabelTextSizeSp(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("label_text_size_sp", input);
    }  // 写入标签文字大小

    /**
     * 读出参数框文字颜色
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readParamBoxTextColor(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("param_box_text_color"));
    }  // 读出参数框文字颜色

    /**
     * 写入参数框文字颜色
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeParamBoxTextColor(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("param_box_text_color", input);
    }  // 写入参数框文字颜色

    /**
     * 读出参数框文字大小
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readParamBoxTextSizeSp(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("param_box_text_size_sp"));
    }  // 读出参数框文字大小

    /**
     * 写入参数框文字大小
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeParamBoxTextSizeSp(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("param_box_text_size_sp", input);
    }  // 写入参数框文字大小

    /**
     * 读出文字框文字颜色
     * @param preference 首选项存储对象
     * @param output 输出口
     */
    public static void readTextBoxTextColor(
            @NonNull CacheStore preference, @NonNull ValueSink output) {
        // 读一个值到输出口
        output.setValue(preference.read("text_box_text_color"));
    }  // 读出文字框文字颜色

    /**
     * 写入文字框文字颜色
     * @param preference 首选项存储对象
     * @param input 输入口
     */
    public static void writeTextBoxTextColor(
            @NonNull CacheStore preference, @NonNull ValueSink input) {
        // 写一个值到首选项存储
        preference.write("text_box_text_color", input);
    }  // 写入文字框文字颜色
}
