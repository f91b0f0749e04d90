/*
 * Loads a discover page into a WebView, picking the URL path from the build type and the device
 * language.
 */
package com.briravo.easygeom.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.briravo.easygeom.R;

import java.util.Locale;

import services.AppServices;

import webview.AppWebViewClient;
import webview.WebKeyListener;

public class DiscoverFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0x00000000;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.layout_webview, container, false);

        // A debug build uses segment "n", any other build "d".
        String pathSegment = AppServices.infoProvider.isDebugBuild() ? "n" : "d";
        String langSegment = Locale.getDefault().getLanguage().contains("zh") ? "cn" : "en";
        String url = String.join("/", "https://www.site.example", "a", pathSegment, langSegment, "discover");

        WebView webView = view.findViewById(R.id.webView);
        // The client is set before loadUrl so it handles the first navigation.
        webView.setWebViewClient(new AppWebViewClient());
        webView.setOnKeyListener(new WebKeyListener(this, 0));
        webView.loadUrl(url);

        return view;
    }
}
