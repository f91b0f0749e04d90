/*
 * Shows a user menu with two actions, each of which ends in leaving for UserActivity. The first
 * logs the user out through StoragePaths. The second asks StoragePaths to delete the user and
 * reads the returned message. An empty message means the delete succeeded and the user leaves for
 * UserActivity. Any other message is shown in a MessageDialog and the user stays on this screen.
 * openUserActivity starts UserActivity and finishes the host activity. handleMenuItem returns true
 * even for ids that match neither action.
 */
package com.briravo.easygeom.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.briravo.easygeom.ResourceIds;
import com.briravo.easygeom.UserActivity;

import store.StoragePaths;

import dialog.MessageDialog;

import databinding.MeUserBinding;

/**
 * 用户信息子分支
 */
public class MeUserFragment extends Fragment {

    // 声明界面绑定对象
    public MeUserBinding binding;

    // 重写方法
    @Override
    public void onAttach(@NonNull Context context) {
        // The base attach must run before requireActivity, which throws IllegalStateException when
        // the fragment has no host.
        super.onAttach(context); // 调用上级方法
        // The callback keeps this activity and uses it to find the nav controller on each back
        // press.
        FragmentActivity activity = requireActivity(); // 获取所在的活动对象
        // The callback is enabled from construction, so it handles back as soon as it is added.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) { // 创建回调对象
            // Back moves up one destination in the nav_host graph.
            @Override
            public void handleOnBackPressed() {
                // 向上导航
                Navigation
                        .findNavController(activity, ResourceIds.NavIds.nav_host)
                        .navigateUp();
            }
        };  // 创建回调对象
        // The callback is tied to this fragment's lifecycle and is removed when the fragment is
        // destroyed.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);  // 添加回调
    }  // 重写方法

    // 重写方法
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化界面绑定对象
        binding = MeUserBinding.inflate(inflater, container, false);

        // 设置导航监听器
        binding.navigationView.setNavigationItemSelectedListener((item) -> this.handleMenuItem(item));

        // 返回绑定对象根
        return binding.rootView;
    }  // 重写方法

    // 重写方法
    @Override
    public void onDestroyView() {
        // No store is opened here, so teardown only releases the view.
        super.onDestroyView();
        // Clearing the binding drops the view tree, and the public field reads null afterwards.
        binding = null;
    }

    /**
     * 转到用户状态
     */
    public final void openUserActivity() {
        // The activity is held in a local because it is needed after startActivity. Finishing it
        // removes the current screen stack, so back from UserActivity does not return here.
        Activity activity = requireActivity();
        // 创建意向对象
        Intent intent = new Intent();
        // 设置目标类
        intent.setClass(activity, UserActivity.class);
        // 启动意向
        startActivity(intent);
        // 结束当前的活动
        activity.finish();
    }// 转到用户状态

    /**
     * 处理菜单项
     * @param item 菜单项
     * @return 成功标记
     */
    public final boolean handleMenuItem(@NonNull MenuItem item) {
        // 获取菜单项号码
        int id = item.getItemId();

        // 检查号码
        if (id == ResourceIds.NavIds.menu_log_out) {
            // 注销
            this.logOut();
        } else if (id == ResourceIds.NavIds.menu_confirm_log_out) {
            // 确认注销
            this.confirmLogOut();
        }
        // 返回真值
        return true;
    }

    /**
     * 用户注销
     */
    public final void logOut() {
        // 获得应用环境
        Context context = requireContext().getApplicationContext();
        // 注销用户
        StoragePaths.Companion.getInstance().logOut(context);
        // 打开用户状态
        this.openUserActivity();
    }// 用户注销

    /**
     * 确认注销
     */
    public final void confirmLogOut() {
        // 获得应用环境
        Context context = requireContext().getApplicationContext();
        // 获取保存路径对象
        StoragePaths storagePaths = StoragePaths.Companion.getInstance();
        // 删除用户项目并获取返回的消息
        String message = storagePaths.deleteUser(context);

        // 检查消息
        if (message.isEmpty()) {
            // 删除用户项目
            storagePaths.deleteUser(context);
            // 转到用户状态
            this.openUserActivity();
            // The early return keeps the dialog code from running once the host activity has been
            // told to finish.
            return;
        }
        // 否则，创建对话对象
        MessageDialog dialog = new MessageDialog(requireContext());
        // 设置对话框标题
        dialog.setTitle(ResourceIds.StatusMessages.confirm_log_out_title);
        // 设置对话框消息
        dialog.setMessageText(message);
        // 设置按钮样式
        dialog.setButtonMode(1);
        // 显示对话框
        dialog.show();
    }// 确认注销
}
