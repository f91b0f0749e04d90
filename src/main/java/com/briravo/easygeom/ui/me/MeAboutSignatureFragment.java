/*
 * Shows the first entry of each list returned by SignatureInfo.getSignatures for the algorithm
 * names SHA1, SHA256 and MD5, each in its own TextView. onAttach registers a BackPressCallback
 * with code 1 that is tied to this fragment's lifecycle. onCreateView fills the three fields once,
 * each time the view is built.
 */
package com.briravo.easygeom.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.briravo.easygeom.R;

import options.BackPressCallback;

import signature.SignatureInfo;

/**
 * 显示签名信息界面
 */
public class MeAboutSignatureFragment extends Fragment
{
    //region 构造
    /**
     * 初始化界面实例
     */
    public MeAboutSignatureFragment()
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
        // Passing this fragment as the lifecycle owner means the dispatcher drops the callback
        // when the fragment is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(this,new BackPressCallback(this,activity,1));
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
        var pageView=inflater.inflate(R.layout.fragment_me_about_signature, container,false);

        var context=requireContext();

        // 获取签名信息
        TextView realSHA=pageView.findViewById(R.id.signature_sha);
        var realSHAList= SignatureInfo.getSignatures(context,"SHA1");
        // A null or empty list shows an empty string. When several values come back, only the
        // first one is shown.
        realSHA.setText(realSHAList==null || realSHAList.isEmpty() ? "" : realSHAList.get(0));

        TextView realSHA256=pageView.findViewById(R.id.signature_sha256);
        var realSHA256List= SignatureInfo.getSignatures(context,"SHA256");
        // Uses the same null and empty handling as the SHA1 field; only the first SHA256 entry is
        // shown.
        realSHA256.setText(realSHA256List==null || realSHA256List.isEmpty() ? "" : realSHA256List.get(0));

        TextView realMD5=pageView.findViewById(R.id.signature_md5);
        var realMD5List= SignatureInfo.getSignatures(context,"MD5");
        // Uses the same null and empty handling for MD5, so a missing result leaves the field
        // blank rather than failing.
        realMD5.setText(realMD5List==null || realMD5List.isEmpty() ? "" : realMD5List.get(0));

        return pageView;
    }
    //endregion
}
