/*
 * Runs the welfare tab: a JavaScript-enabled WebView whose URL comes from a remote config fetched
 * by prefetchUnlockConfig. The config also sets welfareLock and gateAutoOpen; with the lock on,
 * the tab needs a rewarded video before it opens. onWelfareTabSelected and triggerAutoOpenGate
 * both lead to startUnlock, and shouldAutoOpenGate reports whether the automatic path is still
 * due. Unlock state lives only in this fragment instance, so a new instance starts locked again.
 */
package com.garlenor.niukoumanyou

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.garlenor.niukoumanyou.Taku.TakuSDKMgr
import com.garlenor.niukoumanyou.utils.AdTriggerPoint
import com.garlenor.niukoumanyou.utils.Tools
import org.json.JSONObject

/**
 * 福利 tab：WebView 打开匹配配置的 welfareUrl
 * 配置要求加锁时，需看完激励视频（触发点 REWARDED_WELFARE）获得奖励后才解锁
 */
class WelfareWebViewFragment : Fragment() {

    private var webView: WebView? = null

    /**
     * These are written from the config callback and read from the UI methods, hence volatile.
     */
    @Volatile private var welfareUrl: String? = null
    @Volatile private var welfareLock = 0
    @Volatile private var gateAutoOpen = 0

    // 本次运行中是否已解锁 / 门禁是否已自动打开过
    private var unlocked = false
    /**
     * Neither flag is saved, so both reset when the fragment is recreated.
     */
    private var gateOpened = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(requireContext())
        view.settings.javaScriptEnabled = true
        view.webViewClient = WebViewClient()
        webView = view
        // If the config arrived before the view existed, the stored URL is loaded here rather than
        // by the post in the callback.
        welfareUrl?.let { view.loadUrl(it) }
        return view
    }

    override fun onDestroyView() {
        webView = null
        super.onDestroyView()
    }

    /**
     * 预取福利配置：welfareUrl、welfareLock、gateAutoOpen
     */
    fun prefetchUnlockConfig() {
        Tools.fetchWelfareConfig(CONFIG_URL, object : Tools.WelfareConfigCallback {
            override fun onSuccess(root: JSONObject) {
                val app = MyApplication.getContext()
                // A non-numeric channel string becomes -1 before matching.
                val channel = app.getString(R.string.channel).toIntOrNull() ?: -1
                val subChannel = app.getString(R.string.sub_channel_id).toIntOrNull() ?: -1
                // With no matching entry the lock stays 0, so the tab stays open.
                val item = Tools.matchWelfareConfig(root, channel, subChannel) ?: return
                welfareLock = item.optInt("welfareLock", 0)
                gateAutoOpen = item.optInt("gateAutoOpen", 0)
                // The lock and gate values are stored even when the URL is null or blank, so a
                // config without a URL can still lock the tab.
                val url = item.optString("welfareUrl").takeUnless { item.isNull("welfareUrl") || it.isBlank() } ?: return
                welfareUrl = url
                Log.i(TAG, "福利配置已获取: lock=$welfareLock, gateAutoOpen=$gateAutoOpen, url=$url")
                // Posted to the main looper so the WebView is used on the UI thread; if the view
                // is gone, the stored URL loads in the next onCreateView.
                Handler(Looper.getMainLooper()).post { webView?.loadUrl(url) }
            }

            override fun onFailure(errorMessage: String?) {
                Log.w(TAG, "福利配置获取失败: $errorMessage")
            }
        })
    }

    /**
     * 选中福利 tab：未加锁或本次已解锁时返回 true；否则开始解锁流程并返回 false
     */
    fun onWelfareTabSelected(): Boolean {
        // Example: welfareLock 1 with no reward yet returns false and starts the video; any other
        // lock value, or an earlier reward, returns true.
        if (welfareLock != 1 || unlocked) return true
        startUnlock()
        return false
    }

    fun shouldAutoOpenGate(): Boolean = gateAutoOpen == 1 && welfareLock == 1 && !unlocked && !gateOpened

    fun triggerAutoOpenGate() {
        // Set before the ad attempt, so the automatic gate runs at most once per instance even if
        // the ad does not show.
        gateOpened = true
        startUnlock()
    }

    private fun startUnlock() {
        val act = activity ?: return
        Log.i(TAG, "福利页未解锁，展示激励视频")
        // When no ad is ready this call returns false and the tab stays locked until another
        // attempt.
        TakuSDKMgr.getInstance().showRewardVideoAd(act, AdTriggerPoint.REWARDED_WELFARE) {
            Log.i(TAG, "激励视频奖励到账，福利页解锁")
            // Set only inside the reward callback, so a display that gives no reward leaves the
            // tab locked.
            unlocked = true
            (act as? MainActivity)?.updateBottomTab(1, true)
        }
    }

    fun handleBackPressed(): Boolean {
        val view = webView ?: return false
        if (!view.canGoBack()) return false
        view.goBack()
        return true
    }

    companion object {
        private const val TAG = "WelfareWebViewFragment"
        private const val CONFIG_URL = "https://repo.example/demo-user/demo-box/raw/master/config.json"
    }
}
