/*
 * Shows a WebView page whose URL NavigationUtils resolves from a page key: "discover" by default,
 * or the "start_page" argument when it is supplied. onAttach adds a back-press callback tied to
 * this fragment's lifecycle, and the view gets a key listener with mode 1.
 */
package com.briravo.easygeom.ui.web;

import navigation.NavigationUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briravo.easygeom.R;

import listeners.BackPressCallback;

import webview.AppWebViewClient;
import webview.WebKeyListener;

public class WebFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0x00000000;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireActivity works here because super.onAttach has already attached the host.
        FragmentActivity activity = this.requireActivity();
        OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
        BackPressCallback backCallback = new BackPressCallback(this, activity, 9);
        // Passing the fragment as lifecycle owner removes the callback when the fragment is
        // destroyed.
        dispatcher.addCallback(this, backCallback);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.layout_webview, container, false);
        // Resolved first as the fallback and replaced only when a start page is passed.
        String url = NavigationUtils.resolveUrl("discover");

        WebView webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(new AppWebViewClient());
        webView.setOnKeyListener(new WebKeyListener(this, 1));
        Bundle bundle = this.getArguments();

        // A present key overrides the default even when its value is null, and that null goes
        // straight to resolveUrl.
        if (null != bundle && bundle.containsKey("start_page")) {
            String startPage = bundle.getString("start_page");
            url = NavigationUtils.resolveUrl(startPage);
        }

        webView.loadUrl(url);
        return view;
    }
}
