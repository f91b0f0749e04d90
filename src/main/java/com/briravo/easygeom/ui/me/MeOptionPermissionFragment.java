/*
 * Lists three permissions with their current grant result, rebuilt each time the fragment resumes.
 * onResume maps each permission string to a label resource and checks it with
 * ContextCompat.checkSelfPermission. It then adds one horizontal row per permission to the
 * permission_details container after clearing it. onCreateView only inflates the layout and
 * attaches a b_2 listener to the file_permission view.
 */
package com.briravo.easygeom.ui.me;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.briravo.easygeom.R;

import java.util.HashMap;
import java.util.Map;

import options.BackPressCallback;

/**
 * 权限信息界面
 */
public class MeOptionPermissionFragment extends Fragment
{
    //region 常量
    public static final int defaultValue=0;
    //endregion

    //region 构造
    /**
     * 初始化界面实例
     */
    public MeOptionPermissionFragment()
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
        activity.getOnBackPressedDispatcher().addCallback(this,new BackPressCallback(this,activity,4));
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
        var pageView=inflater.inflate(R.layout.fragment_me_option_permission, container,false);

        pageView.findViewById(R.id.file_permission).setOnClickListener(new androidx.navigation.b_2(11, this));

        return pageView;
    }

    /**
     * 界面启动后需要调用的方法
     */
    @Override
    public void onResume()
    {
        // Rebuilding in onResume lets the rows reflect any grant change made while the page was
        // hidden, for example in system settings.
        super.onResume();

        // 定义请求权限集合
        Map<String, Integer> permissionMap = new HashMap<>();
        permissionMap.put(Manifest.permission.ACCESS_COARSE_LOCATION,R.string.permission_location_coarse);
        permissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_location_fine);
        permissionMap.put(Manifest.permission.REQUEST_INSTALL_PACKAGES, R.string.permission_package);

        // 获取上下文
        var activity=requireActivity();

        // 获取当前授权页面
        var details=(ViewGroup)requireView().findViewById(R.id.permission_details);
        // One LayoutParams object is shared by all rows; each row spans the full width and wraps
        // its own height.
        var layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing first keeps repeated resumes from stacking duplicate rows under the previous
        // ones.
        details.removeAllViews();

        // 设置授权内容
        for (var permission : permissionMap.keySet())
        {
            TextView title = new TextView(activity);
            title.setText(permissionMap.get(permission));

            TextView result = new TextView(activity);
            // setPadding takes raw pixels. The 100-pixel left gap between title and result
            // therefore looks wider or narrower depending on screen density.
            result.setPadding(100,20,20,20);

            // 获取是否授权
            var checkFlag=ContextCompat.checkSelfPermission(activity,permission);

            // 显示不同颜色的文本
            if(checkFlag== PackageManager.PERMISSION_GRANTED)
                result.setText(R.string.permission_result_allowed);
            else if(checkFlag==PackageManager.PERMISSION_DENIED)
            {
                // Only a denied result is coloured red. Granted and any other value keep the
                // default text colour.
                result.setText(R.string.permission_result_denied);
                result.setTextColor(Color.RED);
            }
            else
                result.setText(R.string.permission_result_unknown);

            // 创建水平的线性布局
            LinearLayout childLayout = new LinearLayout(activity);
            childLayout.setLayoutParams(layoutParams);
            childLayout.setOrientation(LinearLayout.HORIZONTAL);

            // 水平添加子元素
            childLayout.addView(title);
            // The title is added before the result, so it sits on the left of each row.
            childLayout.addView(result);

            // 将水平添加
            details.addView(childLayout);
        }
    }
    //endregion
}
