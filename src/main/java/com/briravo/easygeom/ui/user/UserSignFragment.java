/*
 * Shows the usage-agreement screen, ignores back presses, and moves the user on to SystemActivity
 * once the agreement is signed. When the view is created, updateSignState reads the stored
 * agreement state from StoragePaths. It either waits for input, reports a changed agreement, or
 * sets up the runtime and leaves. Signing through the button records the signature, creates the
 * user folders and initializes three singletons, in that order, before launching. The binding
 * field is only usable between onCreateView and onDestroyView.
 */
package com.briravo.easygeom.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.briravo.easygeom.SystemActivity;
import com.briravo.easygeom.ResourceIds;

import global.SessionManager;
import global.HelpLauncher;
import global.CacheStore;
import global.AccuracyPreferences;
import global.StoragePaths;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;

import databinding.UserSignBinding;

/**
 * 当前类为用户签署使用协议界面的逻辑处理类，其功能如下：
 *  0. 屏蔽返回键
 *  1. 提供用户签署使用协议的操作界面
 *  2. 当用户接受使用协议时，进入主界面
 */
public class UserSignFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the click handlers and updateSignState
     * must only run while the view exists.
     */
    public UserSignBinding binding = null;
    /**
     * The root folder is made first because File.mkdir creates no missing parents. mkdir returns
     * false when a folder already exists, so only real creations are logged. Only a
     * SecurityException makes this return false.
     */
    public final boolean createFolders(StoragePaths files) {
        try {
            Path userRootPath = files.userRootPath();
            if (userRootPath.toFile().mkdir()) Log.i("312513 File IO", String.format(Locale.ENGLISH, "Create Folder \"%s\"", userRootPath));
            
            Path userLogsPath = files.userLogsPath();
            if (userLogsPath.toFile().mkdir()) Log.i("312513 File IO", String.format(Locale.ENGLISH, "Create Folder \"%s\"", userLogsPath));
            
            Path userDataPath = files.userDataPath();
            if (userDataPath.toFile().mkdir()) Log.i("312513 File IO", String.format(Locale.ENGLISH, "Create Folder \"%s\"", userDataPath));
            return true;
        } catch (SecurityException sx) {
            Log.e("312513 File IO", sx.getMessage());
        }
        return false;
    }
    /**
     * The order is AccuracyPreferences, CacheStore, then SessionManager. The first exception skips
     * the remaining calls and returns false.
     */
    public final boolean startRuntime() {
        try {
            AccuracyPreferences.getInstance().initialize();
            CacheStore.getInstance().initialize();
            SessionManager.getInstance().initialize();
            return true;
        } catch (SecurityException | IOException ex) {
            Log.e("312513 EasyGeom Runtime Exception", ex.getMessage());
        }
        return false;
    }
    /**
     * Calls restore on the same three singletons in the same order. It returns true only if none
     * of them threw.
     */
    public final boolean stopRuntime() {
        try {
            AccuracyPreferences.getInstance().restore();
            CacheStore.getInstance().restore();
            SessionManager.getInstance().restore();
            return true;
        } catch (SecurityException | IOException ex) {
            Log.e("312513 EasyGeom Runtime Exception", ex.getMessage());
        }
        return false;
    }
    public final void launchSystemActivity() {
        final Activity activity = requireActivity();
        Intent intent = new Intent();
        intent.setClass(activity, SystemActivity.class);
        startActivity(intent);
        // Finishing the host activity keeps the back stack from returning to the agreement screen.
        activity.finish();
    }
    /**
     * Lets a tap anywhere on the agreement row flip the checkbox.
     */
    public final void toggleAgreement(View view) {
        boolean enabled = binding.agreementCheck.isChecked();
        binding.agreementCheck.setChecked(!enabled);
    }
    public final void onSignClicked(View view) {
        final TextView info = binding.messageText;
        if (binding.agreementCheck.isChecked()) {
            StoragePaths files = StoragePaths.Companion.getInstance();
            // An empty result means the signature was recorded. Any other string is a message
            // shown to the user as is.
            String duplex = files.signAgreement(requireContext().getApplicationContext());
            if (duplex.isEmpty()) {
                info.setText("");
                // Because of short-circuiting, startRuntime runs only if createFolders succeeded.
                if (createFolders(files) && startRuntime()) {
                    launchSystemActivity();
                } else {
                    info.setText(ResourceIds.StatusMessages.initFailed);
                }
            } else {
                info.setText(duplex);
            }
        } else {
            info.setText(ResourceIds.StatusMessages.agreementRequired);
        }
    }
    public final void updateSignState() {
        final TextView info = binding.messageText;

        final StoragePaths files = StoragePaths.Companion.getInstance();
        // While a signature is still needed, the message is cleared and the screen waits for the
        // user.
        if (files.needsSignature()) {
            info.setText("");
        } else {
            if (files.isAgreementChanged())  {
                info.setText(ResourceIds.StatusMessages.agreementChanged);
            } else {
                // A successful restore skips folder creation and initialization. If restore
                // throws, for example an IOException, it falls back to createFolders and then
                // startRuntime. If both succeed, the activity is launched.
                if (stopRuntime() || (createFolders(files) && startRuntime())) {
                    launchSystemActivity();
                } else {
                    info.setText(ResourceIds.StatusMessages.initFailed);
                }
            }
        }
    }
    public final void showFirstNotice(View view) {
        HelpLauncher.Companion.getInstance().show(
                requireActivity(),
                ResourceIds.NavIds.firstNotice
        );
    }
    public final void showSecondNotice(View view) {
        HelpLauncher.Companion.getInstance().show(
                requireActivity(),
                ResourceIds.NavIds.secondNotice
        );
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        final ComponentActivity activity = requireActivity();
        // Passing true enables the callback, so its empty handler consumes every back press.
        final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                // 回退事件 直接无视
            }

        };
        // Registering with the fragment as lifecycle owner ties the callback to this fragment's
        // lifecycle.
        activity.getOnBackPressedDispatcher().addCallback(UserSignFragment.this, onBackPressedCallback);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化触发事件 注册 单击监听
        binding = UserSignBinding.inflate(inflater, container, false);
        binding.signButton.setOnClickListener(UserSignFragment.this::onSignClicked);
        
        binding.agreementRow.setOnClickListener(UserSignFragment.this::toggleAgreement);
        binding.firstNoticeLink.setOnClickListener(UserSignFragment.this::showFirstNotice);
        binding.secondNoticeLink.setOnClickListener(UserSignFragment.this::showSecondNotice);
        
        // Runs after the listeners are attached. It may launch SystemActivity and finish the host
        // while the view is still being created.
        updateSignState();
        return binding.root;
    }
    @Override
    public void onDestroyView() {
        // Dropping the binding releases the view hierarchy. Any later use of binding would throw a
        // NullPointerException.
        super.onDestroyView();
        // GC 回收管理资源
        binding = null;
    }
}
