/*
 * Shows a navigation menu of system setting pages. navigateToItem passes the id of the selected
 * menu item straight to NavController.navigate, so each item id must also be a destination or
 * action id in the nav_host graph. navigate throws IllegalArgumentException for an id it cannot
 * resolve. The method returns true for each item, which marks the item as handled. Back presses
 * navigate up, and the binding is dropped when the view is destroyed.
 */
package com.briravo.easygeom.ui.me;

import android.content.Context;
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

import databinding.MeOptionsSystemBinding;

/**
 * 系统设置项子分支
 */
public class MeOptionsSystemFragment extends Fragment {

    // 声明界面绑定对象
    public MeOptionsSystemBinding binding;

    // 重写方法
    @Override
    public void onAttach(@NonNull Context context) {
        // Attachment must finish before requireActivity, which throws IllegalStateException
        // otherwise.
        super.onAttach(context); // 调用上级方法
        // The callback captures this activity to find the nav controller on each back press.
        FragmentActivity activity = requireActivity(); // 获取所在的活动对象
        // The callback is enabled at creation, so it replaces the default back handling once
        // registered.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) { // 创建回调对象
            // Back goes up one destination in the nav_host graph.
            @Override
            public void handleOnBackPressed() {
                // 向上导航
                Navigation
                        .findNavController(activity, ResourceIds.NavIds.nav_host)
                        .navigateUp();
            }
        };  // 创建回调对象
        // Tying the callback to this fragment removes it when the fragment is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);  // 添加回调
    }  // 重写方法

    // 重写方法
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化界面绑定对象
        binding = MeOptionsSystemBinding.inflate(inflater, container, false);

        // 设置导航监听器
        binding.navigationView.setNavigationItemSelectedListener((item) -> this.navigateToItem(item));

        // 返回绑定对象根
        return binding.rootView;
    }  // 重写方法

    // 重写方法
    @Override
    public void onDestroyView() {
        // This screen opens no preference store, so teardown only has to release the view.
        super.onDestroyView();
        // Clearing the binding releases the view tree while the fragment may stay alive.
        binding = null;
    }

    /**
     * 导航到目的地
     * @param item 菜单项
     * @return 成功标记
     */
    public final boolean navigateToItem(@NonNull MenuItem item) {
        // 在所在的活动中寻找导航控制器
        Navigation
                .findNavController(requireActivity(), ResourceIds.NavIds.nav_host)
                // 导航到目的地
                .navigate(item.getItemId());
        // 返回真
        return true;
    }
}
