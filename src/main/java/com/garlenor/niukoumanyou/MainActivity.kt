/*
 * Hosts four bottom tabs (store web view, welfare web view, shelf, settings) as fragments that are
 * all added hidden to one container at startup and then switched only by hide/show transactions.
 * Tab visibility and the preferred main tab come first from SharedPreferences and are then
 * replaced by a remote JSON config matched to the build's channel ids, which also sets AdConfig
 * switches and the store URL. Back presses go first to a visible web view tab, then to a two-press
 * exit that ad playback can suspend. Startup also schedules a welfare gate check, the first tab
 * switch and ad preloading on main-looper handlers.
 */
package com.garlenor.niukoumanyou

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garlenor.niukoumanyou.Taku.PlacementIdUtil
import com.garlenor.niukoumanyou.Taku.TakuSDKMgr
import com.garlenor.niukoumanyou.databinding.ActivityMainBinding
import com.garlenor.niukoumanyou.utils.Tools
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Each fragment is one lazily created instance shared by prewarming, tab switching, back
     * handling and the config code, so isVisible checks always refer to the same object.
     */
    private val shelfFragment by lazy { ShelfFragment() }
    private val welfareWebViewFragment by lazy { WelfareWebViewFragment() }
    private val storeWebViewFragment by lazy { StoreWebViewFragment() }
    private val settingsFragment by lazy { SettingsFragment() }

    /**
     * The open_* booleans and the main tab index live together in this preferences file;
     * cacheBottomTabSwitch and applyMainTab write it, and applyCachedBottomTabSwitch,
     * getTabOpenStates and getCachedMainTab read it.
     */
    private val TAB_CONFIG_SP_NAME = "bottom_tab_config"
    private val SP_KEY_MATCHED_INDEX = "matched_welfare_index"
    private val SP_KEY_MAIN_TAB = "main_tab_index"

    // 插屏广告管理器
    private val interstitialAdManager = InterstitialAdManager.getInstance()

    /**
     * Rounds to the nearest pixel: v = 16 at density 2.75 gives 44.0 + 0.5 = 44.5, truncated to
     * 44.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density + 0.5f).toInt()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置全屏状态栏
        setupStatusBar()

        // The binding has to exist before initListeners and applyCachedBottomTabSwitch below, and
        // before any back press, because all of them reach views through it.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 注册系统返回键回调（2秒内连续点击才退出App，广告播放时不退出）
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            // Handling is tried in a fixed order: a visible store tab, then a visible welfare tab,
            // then the ad guard, and only then the exit logic.
            override fun handleOnBackPressed() {
                // 如果当前是商城tab，先尝试WebView内部返回
                if (storeWebViewFragment.isVisible) {
                    val handled = storeWebViewFragment.handleBackPressed()
                    if (!handled) {
                        // WebView无法返回，切换到书架
                        updateBottomTab(2)
                    }
                    // Returning here means store and welfare back presses never reach the exit
                    // logic, and they are handled even while an ad is playing.
                    return
                }
                // 如果当前是福利tab，先尝试WebView内部返回
                if (welfareWebViewFragment.isVisible) {
                    val handled = welfareWebViewFragment.handleBackPressed()
                    if (!handled) {
                        // WebView无法返回，切换到之前缓存的主tab；主tab就是福利时切换到书架
                        val cachedMainTab = getCachedMainTab()
                        // Example: a cached main tab of 0 opens the store; a cached value of 1 is
                        // the welfare page being left, so the shelf (2) is shown instead.
                        updateBottomTab(if (cachedMainTab == 1) 2 else cachedMainTab)
                    }
                    return
                }
                // 广告播放时不执行退出逻辑
                if (isAdPlaying) {
                    return
                }
                // 其他情况：执行2秒双击退出逻辑
                if (backPressedTime + 2000 > System.currentTimeMillis()) {
                    backToast?.cancel()
                    // The callback is disabled before re-dispatching so the dispatcher skips it
                    // and falls through to the default back behaviour; while it is still enabled,
                    // the call would come straight back into this handler.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                } else {
                    backToast = android.widget.Toast.makeText(this@MainActivity, "再按一次退出应用", android.widget.Toast.LENGTH_SHORT)
                    backToast?.show()
                    backPressedTime = System.currentTimeMillis()
                }
            }
        })

        // The last cached tab visibility is applied before the remote config is fetched, so the
        // previous layout shows until the network answer arrives.
        initListeners()
        applyCachedBottomTabSwitch()
        // 预取福利配置
        welfareWebViewFragment.prefetchUnlockConfig()
        // 预加载福利页和书架页
        prewarmWelfareFragment()
        // All four fragments are added hidden up front, so later switches only hide and show and
        // never create a fragment on the first tap.
        prewarmShelfFragment()

        // 预加载设置与商城
        prewarmSettingsFragment()
        prewarmStoreWebViewFragment()

        // 预取门禁配置
        prefetchWelfareGateConfig()

        // 加载底部导航栏显隐配置
        loadBottomTabSwitchConfig()

        // 福利门禁自动打开：服务端状态不为3且弹窗正在展示时，等待稳定后再触发
        val gateAutoOpenRunnable = Runnable {
            try {
                // Runs once, 1.2 s after onCreate. If a built-in ad dialog is up while the server
                // status is not 3, it starts a 500 ms poll; otherwise it opens the gate at once,
                // but only if the welfare fragment asks for it.
                val shouldOpen = welfareWebViewFragment.shouldAutoOpenGate()

                val serverStatusMatch = (AdConfig.getServerStatusType() != 3)
                val dialogIsShowing = BuiltInAdManager.isDialogShowing()

                if (serverStatusMatch && dialogIsShowing) {
                    // 使用稳定检查（连续 2 个周期都满足才触发）
                    gateStableCleanCount = 0
                    gateStableCheckRunnable?.let { gateAutoOpenHandler.removeCallbacks(it) }
                    val stableRunnable = object : Runnable {
                        override fun run() {
                            try {
                                val stillShouldOpen = welfareWebViewFragment.shouldAutoOpenGate()
                                // This is true once the condition that started polling has
                                // cleared, that is, the status has become 3 or the dialog has
                                // closed.
                                val stillNotShowing = !((AdConfig.getServerStatusType() != 3) && BuiltInAdManager.isDialogShowing())
                                if (stillShouldOpen && stillNotShowing) {
                                    gateStableCleanCount++
                                } else {
                                    gateStableCleanCount = 0
                                }

                                // Example: the sequence clean, clean reaches 2 and opens the gate
                                // about 1 s after polling starts; the sequence clean, blocked,
                                // clean counts 1, 0, 1 and keeps polling.
                                if (gateStableCleanCount >= 2) {
                                    welfareWebViewFragment.triggerAutoOpenGate()
                                    gateStableCheckRunnable = null
                                    return
                                }
                                // The poll keeps rescheduling itself every 500 ms until the gate
                                // opens, so it can run for as long as the dialog stays up; onDestroy
                                // removes it. An exception inside it ends the chain, because the
                                // catch does not repost.
                                gateAutoOpenHandler.postDelayed(this, 500L)
                            } catch (_: Exception) {
                            }
                        }
                    }
                    gateStableCheckRunnable = stableRunnable
                    gateAutoOpenHandler.postDelayed(stableRunnable, 500L)
                } else {
                    // 弹窗未展示时直接触发一次
                    if (shouldOpen) {
                        welfareWebViewFragment.triggerAutoOpenGate()
                    }
                }
            } catch (_: Exception) {
            }
        }
        // The runnable is kept in a field so that onDestroy can remove it if the activity dies
        // within the 1.2 s delay.
        this.gateAutoOpenRunnable = gateAutoOpenRunnable
        gateAutoOpenHandler.postDelayed(gateAutoOpenRunnable, 1200L)

        // 显示正确的主tab（从SP缓存读取）
        val cachedMainTab = getCachedMainTab()
        // 延迟切换
        Handler(mainLooper).postDelayed({
            // The prewarm transactions were posted to the same main looper earlier, so they have
            // run by the time this fires. If anything throws, the shelf is shown.
            try {
                // 如果默认是福利tab但未解锁，自动切换到书架
                if (cachedMainTab == 1 && !welfareWebViewFragment.onWelfareTabSelected()) {
                    updateBottomTab(2)
                } else {
                    updateBottomTab(cachedMainTab)
                }
            } catch (e: Exception) {
                updateBottomTab(2)
            }
        }, 300L)

        // 初始化TakuSDK
        try {
            // The 2 s ad preload is posted inside the same try, so it is skipped whenever initSDK
            // throws.
            TakuSDKMgr.getInstance().initSDK(this)
            // 延迟预加载广告
            Handler(mainLooper).postDelayed({ preloadAds() }, 2000L)
        } catch (e: Exception) {
        }

        // 启动插屏广告
        interstitialAdManager.start(this)

        // 有听书任务时显示悬浮球
        if (com.garlenor.niukoumanyou.listen.engine.ListenStateManager.getCurrentBook() != null && !com.garlenor.niukoumanyou.listen.engine.ListenStateManager.currentBookUrlFlow.value.isNullOrBlank()) {
            // The ball is shown only when there is a current book and its URL is not blank, and it
            // is attached to the content root.
            val root = findViewById<android.view.ViewGroup>(android.R.id.content)
            floatingWindow.show(root)
        }
    }
    
    /**
     * The check runs on every return to the activity, so the ball appears once listening has
     * started elsewhere; this method never hides it.
     */
    override fun onResume() {
        super.onResume()
        
        // 检查听书状态
        val currentBook = com.garlenor.niukoumanyou.listen.engine.ListenStateManager.getCurrentBook()
        val currentUrl = com.garlenor.niukoumanyou.listen.engine.ListenStateManager.currentBookUrlFlow.value
        
        android.util.Log.d("MainActivity", "onResume: hasBook=${currentBook != null}, hasUrl=${!currentUrl.isNullOrBlank()}, url='$currentUrl'")
        
        // 如果有听书任务，显示悬浮球
        if (currentBook != null && !currentUrl.isNullOrBlank()) {
            val root = findViewById<android.view.ViewGroup>(android.R.id.content)
            floatingWindow.show(root)
            android.util.Log.d("MainActivity", "悬浮球已显示")
        } else {
            android.util.Log.w("MainActivity", "没有听书任务，不显示悬浮球")
        }
    }

    override fun onDestroy() {
        // 移除门禁检查与轮询，避免销毁后仍持有 Activity
        gateAutoOpenRunnable?.let { gateAutoOpenHandler.removeCallbacks(it) }
        gateStableCheckRunnable?.let { gateAutoOpenHandler.removeCallbacks(it) }
        super.onDestroy()
    }

    private fun initListeners() {
        // These indices (0 store/link, 1 welfare, 2 shelf, 3 settings) are the tab numbering used
        // throughout this class and stored under the main tab key.
        binding.tabLinkContainer.setOnClickListener { updateBottomTab(0) }
        binding.tabWelfareContainer.setOnClickListener { updateBottomTab(1) }
        binding.tabShelfContainer.setOnClickListener { updateBottomTab(2) }
        binding.tabSettingsContainer.setOnClickListener { updateBottomTab(3) }
    }

    /**
     * The welfare tab (1) opens only when onWelfareTabSelected returns true, unless
     * fromWelfareUnlock is set; on refusal nothing changes. Otherwise it updates the icons, the
     * nav bar, the fragment and the interstitial flag.
     */
    fun updateBottomTab(index: Int, fromWelfareUnlock: Boolean = false) {
        // 若要切到“福利”但当前未解锁，则不处理（解锁流程调用时除外）
        if (index == 1 && !fromWelfareUnlock && !welfareWebViewFragment.onWelfareTabSelected()) return

        val selectedColor = Color.parseColor("#2196F3")
        val unselectedColor = Color.parseColor("#666666")

        binding.ivTabLink.setImageResource(if (index == 0) R.drawable.tab_store_selected else R.drawable.tab_store_normal)
        binding.tvTabLink.setTextColor(if (index == 0) selectedColor else unselectedColor)

        binding.ivTabWelfare.setImageResource(if (index == 1) R.drawable.tab_welfare_selected else R.drawable.tab_welfare_normal)
        binding.tvTabWelfare.setTextColor(if (index == 1) selectedColor else unselectedColor)

        binding.ivTabShelf.setImageResource(if (index == 2) R.drawable.tab_shelf_selected else R.drawable.tab_shelf_normal)
        binding.tvTabShelf.setTextColor(if (index == 2) selectedColor else unselectedColor)

        binding.ivTabSettings.setImageResource(if (index == 3) R.drawable.tab_settings_selected else R.drawable.tab_settings_normal)
        binding.tvTabSettings.setTextColor(if (index == 3) selectedColor else unselectedColor)

        // 福利tab时隐藏底部导航栏，其他tab显示
        if (index == 1) {
            binding.layoutBottomNav.visibility = View.GONE
        } else {
            binding.layoutBottomNav.visibility = View.VISIBLE
        }

        // An index outside 0 to 3, for example 5, shows the settings fragment with no tab
        // highlighted and the nav bar visible.
        val targetFragment: Fragment = when (index) {
            0 -> storeWebViewFragment
            1 -> welfareWebViewFragment
            2 -> shelfFragment
            3 -> settingsFragment
            else -> settingsFragment
        }
        switchFragment(targetFragment)
        // The shelf is refreshed on every switch to it, including when it is tapped again while
        // already shown.
        if (index == 2 && targetFragment is ShelfFragment) {
            targetFragment.refresh()
        }
        // The interstitial manager counts both web view tabs (0 and 1) as the store being active.
        val isStoreTabActive = (index == 0 || index == 1)
        interstitialAdManager.setStoreTabActive(isStoreTabActive)
    }

    /**
     * Every visible fragment is hidden and the target is added if it is missing, then shown.
     * commitAllowingStateLoss lets this run after the state has been saved, but such a change is
     * not restored if the activity is recreated.
     */
    private fun switchFragment(targetFragment: Fragment) {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            supportFragmentManager.fragments.forEach { fragment ->
                if (fragment.isAdded && fragment.isVisible) transaction.hide(fragment)
            }
            if (!targetFragment.isAdded) {
                transaction.add(R.id.fragment_container, targetFragment)
            }
            transaction.show(targetFragment)
            transaction.commitAllowingStateLoss()
        } catch (_: Exception) {
            // If the transaction throws, the shelf (2) is shown instead, unless the shelf itself
            // was the target, so a failing shelf switch does not recurse.
            if (targetFragment !== shelfFragment) updateBottomTab(2)
        }
    }

    /**
     * The isAdded guard turns repeat calls into no-ops; the same pattern is used in the three
     * prewarm methods below.
     */
    private fun prewarmWelfareFragment() {
        if (welfareWebViewFragment.isAdded) return
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, welfareWebViewFragment)
            .hide(welfareWebViewFragment)
            .commitAllowingStateLoss()
    }

    private fun prewarmShelfFragment() {
        if (shelfFragment.isAdded) return
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, shelfFragment)
            .hide(shelfFragment)
            .commitAllowingStateLoss()
    }

    private fun prewarmSettingsFragment() {
        if (settingsFragment.isAdded) return
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, settingsFragment)
            .hide(settingsFragment)
            .commitAllowingStateLoss()
    }

    private fun prewarmStoreWebViewFragment() {
        if (storeWebViewFragment.isAdded) return
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, storeWebViewFragment)
            .hide(storeWebViewFragment)
            .commitAllowingStateLoss()
    }

    private fun prefetchWelfareGateConfig() {
        welfareWebViewFragment.prefetchUnlockConfig()
    }

    /**
     * 加载底部导航栏显隐配置
     */
    private fun loadBottomTabSwitchConfig() {
        Tools.fetchWelfareConfig("https://repo.example/demo-user/demo-box/raw/master/config.json", object : Tools.WelfareConfigCallback {
            // The callback thread is not assumed to be the main thread: runOnUiThread moves the
            // view changes onto it, or runs them at once if already there.
            override fun onSuccess(root: JSONObject) {
                try {
                    // Channel ids come from string resources; a non-numeric value becomes -1
                    // before it is matched.
                    val channelId = getString(R.string.channel).toIntOrNull() ?: -1
                    val subChannelId = getString(R.string.sub_channel_id).toIntOrNull() ?: -1
                    val matchedConfig = Tools.matchWelfareConfig(root, channelId, subChannelId)

                    // With no matching entry, or on failure, nothing is applied and the cached tab
                    // state from startup remains.
                    if (matchedConfig != null) {
                        runOnUiThread {
                            applyBottomTabSwitchFromNewFormat(matchedConfig)
                        }
                    }
                } catch (_: Exception) {
                }
            }

            override fun onFailure(errorMessage: String?) {
            }
        })
    }

    /**
     * 从新格式配置应用底部导航栏显隐
     */
    private fun applyBottomTabSwitchFromNewFormat(item: JSONObject) {
        // 解析 tab 字段：格式 "1,1,1,1"（从左到右：link, welfare, shelf, settings）
        val tabString = item.optString("tab", "1,1,1,1")
        // Blank or non-numeric parts count as open: "1,0,,x" parses to [1, 0, 1, 1].
        val parts = tabString.split(",").map { it.trim().toIntOrNull() ?: 1 }
        // Short strings are padded with open tabs: "0,1" becomes [0, 1, 1, 1]; anything past four
        // entries is dropped.
        val tabArray = (parts + listOf(1, 1, 1, 1)).take(4)

        val openLink = tabArray[0] != 0      // 第1位 = link
        val openWelfare = tabArray[1] != 0   // 第2位 = welfare
        val openShelf = tabArray[2] != 0     // 第3位 = shelf
        val openSettings = tabArray[3] != 0  // 第4位 = settings

        // 应用显隐
        binding.tabLinkContainer.visibility = if (openLink) View.VISIBLE else View.GONE
        binding.tabWelfareContainer.visibility = if (openWelfare) View.VISIBLE else View.GONE
        binding.tabShelfContainer.visibility = if (openShelf) View.VISIBLE else View.GONE
        binding.tabSettingsContainer.visibility = if (openSettings) View.VISIBLE else View.GONE

        // 缓存tab0的链接 - 随机选择
        val selectedLink = Tools.pickRandomTab0Link(item)
        // Without a link, the store URL and the cached link stay as they were.
        if (selectedLink != null) {
            storeWebViewFragment.updateUrl(selectedLink)
            val spStore = getSharedPreferences("store_webview_config", MODE_PRIVATE)
            // 缓存选中的链接
            spStore.edit().putString("cached_tab0_link_0", selectedLink).apply()
        }

        // 缓存各tab开关状态
        cacheBottomTabSwitch(openWelfare, openShelf, openLink, openSettings)
        
        // 福利页被关闭且当前可见时，切换到书架
        if (!openWelfare && welfareWebViewFragment.isVisible) {
            updateBottomTab(2)
        }

        // The tab switches must be cached before applyMainTab below, because getTabOpenStates
        // reads them back; apply() updates the in-memory preferences at once, so the new values
        // are seen.
        if (!openLink && storeWebViewFragment.isVisible) {
            updateBottomTab(2)
        }

        // 应用广告开关
        applyAdSwitches(item)

        // 应用主tab
        applyMainTab(item)

        // 当前在链接tab但链接tab被关闭时，切换到书架
        if (getCurrentVisibleTabIndex() == 0 && !openLink) {
            // This also fires when no fragment is visible, because getCurrentVisibleTabIndex falls
            // back to 0.
            updateBottomTab(2)
        }
    }

    /**
     * 应用主tab配置到app
     */
    private fun applyMainTab(item: JSONObject) {
        // maintab: 1=店铺, 2=福利, 3=书架, 4=设置
        val mainTabNum = item.optInt("maintab", 0)
        // The config counts from 1 and the tabs from 0: maintab 3 gives index 2, while a missing
        // value or one such as 9 gives 0 (store).
        val mainTabIndex = when (mainTabNum) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            else -> 0
        }

        // 验证主tab是否打开
        val openStates = getTabOpenStates()
        // Example: maintab 2 with welfare closed shows the shelf and caches 2. An open main tab is
        // only cached here, without a switch, and takes effect at the next startup or welfare back
        // press.
        if (mainTabIndex < openStates.size && !openStates[mainTabIndex]) {
            // 如果主tab的容器被关闭，自动切换到书架
            updateBottomTab(2)
            getSharedPreferences(TAB_CONFIG_SP_NAME, MODE_PRIVATE).edit()
                .putInt(SP_KEY_MAIN_TAB, 2).apply()
            return
        }

        // 缓存主tab
        getSharedPreferences(TAB_CONFIG_SP_NAME, MODE_PRIVATE).edit()
            .putInt(SP_KEY_MAIN_TAB, mainTabIndex).apply()
    }

    /**
     * 获取当前可见的tab索引
     */
    private fun getCurrentVisibleTabIndex(): Int {
        // The first visible fragment wins in the order store, welfare, shelf, settings; with none
        // visible the result is 0.
        return when {
            storeWebViewFragment.isVisible -> 0
            welfareWebViewFragment.isVisible -> 1
            shelfFragment.isVisible -> 2
            settingsFragment.isVisible -> 3
            else -> 0
        }
    }

    /**
     * 获取4个tab的打开状态
     */
    private fun getTabOpenStates(): List<Boolean> {
        // Every tab counts as open until a config has been cached.
        val sp = getSharedPreferences(TAB_CONFIG_SP_NAME, MODE_PRIVATE)
        return listOf(
            sp.getBoolean("open_link", true),
            sp.getBoolean("open_welfare", true),
            sp.getBoolean("open_shelf", true),
            sp.getBoolean("open_settings", true)
        )
    }

    /**
     * 获取缓存的主tab
     */
    private fun getCachedMainTab(): Int {
        val sp = getSharedPreferences(TAB_CONFIG_SP_NAME, MODE_PRIVATE)
        // Read both by the startup tab switch and by the welfare back fallback.
        return sp.getInt(SP_KEY_MAIN_TAB, 2)  // 默认书架
    }

    /**
     * 应用广告开关
     */
    private fun applyAdSwitches(item: JSONObject) {
        // Missing keys default to 1, so only an explicit 0 turns an ad type off; -1 or 2 leave it
        // on.
        val interAd = item.optInt("interAd", 1)
        val feedAd = item.optInt("feedAd", 1)
        val bannerAd = item.optInt("bannerAd", 1)
        val rewardAd = item.optInt("rewardAd", 1)
        val splashAd = item.optInt("splashAd", 1)

        AdConfig.ENABLE_INTERSTITIAL_ADS = (interAd != 0)
        AdConfig.ENABLE_NATIVE_ADS = (feedAd != 0)
        AdConfig.ENABLE_BANNER_ADS = (bannerAd != 0)
        AdConfig.ENABLE_REWARD_VIDEO_ADS = (rewardAd != 0)
        AdConfig.ENABLE_SPLASH_ADS = (splashAd != 0)
    }

    /**
     * 从后端配置应用底部导航栏开关状态（旧格式）
     */
    private fun applyBottomTabSwitch(tabObj: JSONObject) {
        // This format keys tabs by object names "1" welfare, "2" shelf, "3" link, "4" settings, a
        // different order from the new format's comma string, and it does not move away from a
        // hidden link tab.
        val welfareObj = tabObj.optJSONObject("1")
        val openWelfare = readTabOpen(welfareObj, true)

        val shelfObj = tabObj.optJSONObject("2")
        val openShelf = readTabOpen(shelfObj, true)

        val linkObj = tabObj.optJSONObject("3")
        val openLink = readTabOpen(linkObj, true)

        val settingsObj = tabObj.optJSONObject("4")
        val openSettings = readTabOpen(settingsObj, true)

        binding.tabLinkContainer.visibility = if (openLink) View.VISIBLE else View.GONE
        binding.tabWelfareContainer.visibility = if (openWelfare) View.VISIBLE else View.GONE
        binding.tabShelfContainer.visibility = if (openShelf) View.VISIBLE else View.GONE
        binding.tabSettingsContainer.visibility = if (openSettings) View.VISIBLE else View.GONE

        cacheBottomTabSwitch(openWelfare, openShelf, openLink, openSettings)

        // 福利页被关闭且当前可见时，切换到书架
        if (!openWelfare && welfareWebViewFragment.isVisible) {
            updateBottomTab(2)
        }
    }

    private fun readTabOpen(tabItem: JSONObject?, defaultValue: Boolean): Boolean {
        if (tabItem == null) return defaultValue
        // Example: true, 2 or "1" give true; 0, "yes" or "0" give false; a missing "open" or an
        // array gives the default.
        val v = tabItem.opt("open") ?: return defaultValue
        return when (v) {
            is Boolean -> v
            is Number -> v.toInt() != 0
            is String -> v.equals("true", true) || v == "1"
            else -> defaultValue
        }
    }

    /**
     * All four flags are written in one edit, so the presence of open_welfare means the other
     * three are present too.
     */
    private fun cacheBottomTabSwitch(openWelfare: Boolean, openShelf: Boolean, openLink: Boolean, openSettings: Boolean) {
        getSharedPreferences(TAB_CONFIG_SP_NAME, MODE_PRIVATE).edit()
            .putBoolean("open_welfare", openWelfare)
            .putBoolean("open_shelf", openShelf)
            .putBoolean("open_link", openLink)
            .putBoolean("open_settings", openSettings)
            .apply()
    }

    private fun applyCachedBottomTabSwitch() {
        val sp = getSharedPreferences(TAB_CONFIG_SP_NAME, MODE_PRIVATE)
        
        // Before any config has been cached, the layout's own default visibility is left in place.
        if (!sp.contains("open_welfare")) return

        val openWelfare = sp.getBoolean("open_welfare", true)
        val openShelf = sp.getBoolean("open_shelf", true)
        val openLink = sp.getBoolean("open_link", true)
        val openSettings = sp.getBoolean("open_settings", true)

        binding.tabWelfareContainer.visibility = if (openWelfare) View.VISIBLE else View.GONE
        binding.tabShelfContainer.visibility = if (openShelf) View.VISIBLE else View.GONE
        binding.tabLinkContainer.visibility = if (openLink) View.VISIBLE else View.GONE
        binding.tabSettingsContainer.visibility = if (openSettings) View.VISIBLE else View.GONE
    }

    /**
     * 禁用返回键退出（在广告播放时调用）
     */
    fun disableBackPressDuringAd() {
        // Only the final exit branch checks this flag; store and welfare back handling still runs
        // during an ad.
        isAdPlaying = true
    }

    /**
     * 启用返回键退出（在广告完成时调用）
     */
    fun enableBackPressAfterAd() {
        isAdPlaying = false
    }

    private var isAdPlaying = false
    private var backPressedTime = 0L
    private var backToast: Toast? = null

    /**
     * 更新底部导航栏UI显示（不触发Fragment切换）
     */
    private fun updateBottomTabUI(index: Int) {
        // Makes the same visual changes as updateBottomTab, without the welfare unlock check, the
        // fragment switch, the shelf refresh or the interstitial flag.
        val selectedColor = Color.parseColor("#2196F3")
        val unselectedColor = Color.parseColor("#666666")

        binding.ivTabLink.setImageResource(if (index == 0) R.drawable.tab_store_selected else R.drawable.tab_store_normal)
        binding.tvTabLink.setTextColor(if (index == 0) selectedColor else unselectedColor)

        binding.ivTabWelfare.setImageResource(if (index == 1) R.drawable.tab_welfare_selected else R.drawable.tab_welfare_normal)
        binding.tvTabWelfare.setTextColor(if (index == 1) selectedColor else unselectedColor)

        binding.ivTabShelf.setImageResource(if (index == 2) R.drawable.tab_shelf_selected else R.drawable.tab_shelf_normal)
        binding.tvTabShelf.setTextColor(if (index == 2) selectedColor else unselectedColor)

        binding.ivTabSettings.setImageResource(if (index == 3) R.drawable.tab_settings_selected else R.drawable.tab_settings_normal)
        binding.tvTabSettings.setTextColor(if (index == 3) selectedColor else unselectedColor)

        // 福利tab时隐藏底部导航栏，其他tab显示
        if (index == 1) {
            binding.layoutBottomNav.visibility = View.GONE
        } else {
            binding.layoutBottomNav.visibility = View.VISIBLE
        }
    }

    /**
     * LAYOUT_FULLSCREEN lets content draw under the transparent status bar, and LIGHT_STATUS_BAR
     * makes its icons dark.
     */
    private fun setupStatusBar() {
        // 设置状态栏为透明
        window.statusBarColor = Color.TRANSPARENT

        // 允许绘制系统栏背景
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // 设置 SystemUiVisibility 标志
        var flags = android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // 设置状态栏文字颜色为深色（黑色）
        flags = flags or android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // Assigning replaces any system UI flags that were set before.
        window.decorView.systemUiVisibility = flags
    }

    private fun preloadAds() {
        // 预加载奖励视频广告
        val rewardedPlacements = PlacementIdUtil.getRewardedVideoPlacements(this)
        // Only the placement stored under "All" is preloaded; if there is no such entry, nothing
        // is loaded.
        val rewardedPlacement = rewardedPlacements["All"]
        rewardedPlacement?.let { TakuSDKMgr.getInstance().loadRewardVideoAd(this, it) }
    }

    // 悬浮球状态管理
    private val floatingWindow = com.garlenor.niukoumanyou.listen.service.GlobalListenFloatingWindow.getInstance(this)

    // 门禁自动打开使用的 handler/runnable
    private val gateAutoOpenHandler = android.os.Handler(android.os.Looper.getMainLooper())
    /**
     * Set once in onCreate and removed in onDestroy.
     */
    private var gateAutoOpenRunnable: Runnable? = null
    /**
     * Points to the current polling chain, so a new chain or onDestroy can cancel it; it is
     * cleared once the gate opens.
     */
    private var gateStableCheckRunnable: Runnable? = null
    /**
     * Counts consecutive clean polls and is reset to 0 by any blocked poll and at the start of
     * each chain.
     */
    private var gateStableCleanCount = 0
}
