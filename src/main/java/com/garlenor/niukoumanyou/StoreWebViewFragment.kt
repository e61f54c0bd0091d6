/*
 * Hosts a JavaScript-enabled WebView for the store tab. The page comes from the last updateUrl
 * call if there was one, otherwise from the link cached under store_webview_config; nothing loads
 * when both are absent. handleBackPressed moves Back through the page history first.
 */
package com.garlenor.niukoumanyou

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * 商城 tab：WebView 打开远程配置给出的链接
 */
class StoreWebViewFragment : Fragment() {

    private var webView: WebView? = null
    /**
     * Kept on the fragment, not the view, so a URL given before the view exists or while it is
     * destroyed is loaded when the view is rebuilt.
     */
    private var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(requireContext())
        view.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        view.webViewClient = WebViewClient()
        webView = view
        // 优先使用 updateUrl 传入的链接，否则使用 MainActivity 缓存的链接
        val link = url ?: requireContext().getSharedPreferences("store_webview_config", Context.MODE_PRIVATE)
            .getString("cached_tab0_link_0", null)
        link?.let { view.loadUrl(it) }
        return view
    }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    fun updateUrl(url: String) {
        this.url = url
        webView?.loadUrl(url)
    }

    /**
     * WebView 有历史时后退并返回 true，否则返回 false
     */
    fun handleBackPressed(): Boolean {
        val view = webView ?: return false
        if (!view.canGoBack()) return false
        view.goBack()
        return true
    }
}
