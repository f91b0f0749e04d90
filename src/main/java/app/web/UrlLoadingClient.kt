/*
 * WebView client for which every kind returns false from shouldOverrideUrlLoading, so no request
 * is intercepted.
 */
package app.web

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class UrlLoadingClient(val kind: Int) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        when(kind) {
            // Let the WebView load the URL itself.
            0 -> return false
            else -> return false
        }
    }
}
