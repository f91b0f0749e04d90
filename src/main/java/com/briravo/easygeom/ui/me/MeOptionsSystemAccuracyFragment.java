/*
 * Shows five accuracy settings rows: digits for doubles, degrees, radians, points and sizes.
 * Unlike the painter screens, it reads and writes them through AccuracyPreferences. Each row gets
 * a label and two lambdas. The read lambda sets a ValueSink from the value stored under a fixed
 * key, and the write lambda passes a ValueSink to the store under the same key. onAttach installs
 * a back handler that navigates up, onCreateView inflates the binding and binds the rows, and
 * onDestroyView closes the store from AccuracyPreferences.getInstance and then drops the binding.
 * The helpers are static and take the store as an argument, so they hold no state.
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

import store.AccuracyPreferences;

import java.io.IOException;

import value.ValueSink;

import databinding.MeOptionsSystemAccuracyBinding;

/**
 * 精度设置项子分支
 */
public class MeOptionsSystemAccuracyFragment extends Fragment {

    // 声明界面绑定对象
    public MeOptionsSystemAccuracyBinding binding;

    // 重写方法
    @Override
    public void onAttach(@NonNull Context context) {
        // The base attach must run first, because requireActivity below throws
        // IllegalStateException until a host activity is attached.
        super.onAttach(context); // 调用上级方法
        // The callback keeps this activity reference and uses it to find the nav controller
        // whenever back is pressed.
        FragmentActivity activity = requireActivity(); // 获取所在的活动对象
        // Passing true enables the callback when it is created, so it takes over back presses once
        // it is added to the dispatcher.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) { // 创建回调对象
            // Up navigation goes to the parent of the current destination in the nav_host graph.
            @Override
            public void handleOnBackPressed() {
                // 向上导航
                Navigation
                        .findNavController(activity, ResourceIds.NavIds.nav_host)
                        .navigateUp();
            }
        };  // 创建回调对象
        // Using this fragment as lifecycle owner keeps the callback active only while the fragment
        // is started and removes it when the fragment is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);  // 添加回调
    }  // 重写方法

    // 重写方法
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化偏好清单界面
        binding = MeOptionsSystemAccuracyBinding.inflate(inflater, container, false);
        // This context only serves getString for the five row labels. requireContext throws if the
        // fragment is detached.
        Context context = this.requireContext(); // 获取所在的环境
        // The ten lambdas share this one store reference. Because the rows invoke them later, all
        // reads and writes go through the object obtained here, not through a fresh getInstance
        // call.
        AccuracyPreferences preferences = AccuracyPreferences.getInstance(); // 获取首选项对象

        // 装配行一
        this.binding.digitsDoubleRow.bind(
                context.getString(ResourceIds.StatusMessages.option_digits_double),
                (output) -> MeOptionsSystemAccuracyFragment.readDigitsDouble(preferences, output),
                (input) -> MeOptionsSystemAccuracyFragment.writeDigitsDouble(preferences, input));

        // 装配行二
        this.binding.digitsDegreeRow.bind(
                context.getString(ResourceIds.StatusMessages.option_digits_degree),
                (output) -> MeOptionsSystemAccuracyFragment.readDigitsDegree(preferences, output),
                (input) -> MeOptionsSystemAccuracyFragment.writeDigitsDegree(preferences, input));

        // 装配行三
        this.binding.digitsRadianRow.bind(
                context.getString(ResourceIds.StatusMessages.option_digits_radian),
                (output) -> MeOptionsSystemAccuracyFragment.readDigitsRadian(preferences, output),
                (input) -> MeOptionsSystemAccuracyFragment.writeDigitsRadian(preferences, input));

        // 装配行四
        this.binding.digitsPointRow.bind(
                context.getString(ResourceIds.StatusMessages.option_digits_point),
                (output) -> MeOptionsSystemAccuracyFragment.readDigitsPoint(preferences, output),
                (input) -> MeOptionsSystemAccuracyFragment.writeDigitsPoint(preferences, input));

        // 装配行五
        this.binding.digitsSizeRow.bind(
                context.getString(ResourceIds.StatusMessages.option_digits_size),
                (output) -> MeOptionsSystemAccuracyFragment.readDigitsSize(preferences, output),
                (input) -> MeOptionsSystemAccuracyFragment.writeDigitsSize(preferences, input));

        // 返回视图
        return binding.rootView;
    }  // 重写方法

    // 销毁视图的方法
    @Override
    public void onDestroyView() {
        // 关闭首选项存储类
        try { AccuracyPreferences.getInstance().close(); }
        catch (SecurityException | IOException exception) {
            // 在跟踪信息中添加错误提示
            Log.e("312513 EasyGeom Runtime Exception", exception.getMessage());
        }
        // Only a SecurityException or IOException from close is caught and logged. After either
        // one, the base teardown still runs.
        super.onDestroyView(); // 调用上级方法
        // The binding is cleared after the base teardown so the destroyed view tree is not held by
        // the fragment. Readers of the public field see null afterwards.
        this.binding = null; // 重置界面绑定对象为空
    }  // 销毁视图的方法

    /**
     * 读出双精度数字
     * @param preferences 首选项存储对象
     * @param output 输出口
     */
    public static void readDigitsDouble(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink output) {
        // 读取存储数字到输出口
        output.setValue(preferences.read("digits_double"));
    }

    /**
     * 写入双精度数字
     * @param preferences 首选项存储对象
     * @param input 输入口
     */
    public static void writeDigitsDouble(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink input) {
        // 写数字到首选项存储
        preferences.write("digits_double", input);
    }

    /**
     * 读出角度精度
     * @param preferences 首选项存储
     * @param output 输出口
     */
    public static void readDigitsDegree(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink output) {
        // 读取存储的数字到输出口
        output.setValue(preferences.read("digits_degree"));
    }

    /**
     * 写入角度精度
     * @param preferences 首选项存储
     * @param input 输入口
     */
    public static void writeDigitsDegree(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink input) {
        // 写数字到首选项存储
        preferences.write("digits_degree", input);
    }

    /**
     * 读出弧度精度
     * @param preferences 首选项存储对象
     * @param output 输出口
     */
    public static void readDigitsRadian(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink output) {
        // 读取存储数字到输出口
        output.setValue(preferences.read("digits_radian"));
    }

    /**
     * 写入弧度精度
     * @param preferences 首选项存储
     * @param input 输入口
     */
    public static void writeDigitsRadian(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink input) {
        // 写数字到首选项存储
        preferences.write("digits_radian", input);
    }

    /**
     * 读出坐标精度
     * @param preferences 首选项存储对象
     * @param output 输出口
     */
    public static void readDigitsPoint(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink output) {
        // 读取存储数字到输出口
        output.setValue(preferences.read("digits_point"));
    }

    /**
     * 写入坐标精度
     * @param preferences 首选项存储
     * @param input 输入口
     */
    public static void writeDigitsPoint(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink input) {
        // 写数字到首选项存储
        preferences.write("digits_point", input);
    }

    /**
     * 读出量纲精度
     * @param preferences 首选项存储
     * @param output 输出口
     */
    public static void readDigitsSize(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink output) {
        // 读取存储的数字到输出口
        output.setValue(preferences.read("digits_size"));
    }

    /**
     * 写入量纲精度
     * @param preferences 首选项存储
     * @param input 输入口
     */
    public static void writeDigitsSize(
            @NonNull AccuracyPreferences preferences, @NonNull ValueSink input) {
        // 写数字到首选项存储
        preferences.write("digits_size", input);
    }
}
