/*
 * Holds process-wide ad switches that TakuSDKMgr and InterstitialAdManager read before they load
 * or show ads. It also keeps the last user and server ad configs. The five per-type switches start
 * true and are rewritten together by setCurrentUserAdConfig. That method is reached from
 * loadLocalConfig, using the JSON that SystemInfoService saved, and from SystemInfoService after
 * each successful fetch.
 */
package com.garlenor.niukoumanyou;

import android.content.Context;
import android.util.Log;

import com.garlenor.niukoumanyou.api.model.AdConfigData;
import com.garlenor.niukoumanyou.api.model.SystemInfoResponse;
import com.garlenor.niukoumanyou.api.util.HttpUtil;

/**
 * 广告开关与服务端广告配置
 * 各类型开关默认开启，直到服务端或远程配置关闭它们
 */
public class AdConfig {

    private static final String TAG = "AdConfig";

    /**
     * Master switch: every load and show path in TakuSDKMgr and the interstitial timer needs both
     * this and the matching per-type switch.
     */
    public static boolean ENABLE_ADS = true;
    public static boolean ENABLE_REWARD_VIDEO_ADS = true;
    public static boolean ENABLE_SPLASH_ADS = true;
    public static boolean ENABLE_BANNER_ADS = true;
    public static boolean ENABLE_INTERSTITIAL_ADS = true;
    public static boolean ENABLE_NATIVE_ADS = true;

    private static SystemInfoResponse.UserAdConfig currentUserAdConfig;
    private static AdConfigData serverAdConfig;

    /**
     * 按用户广告配置设置五类广告开关（1 = 开启）
     */
    public static void setCurrentUserAdConfig(SystemInfoResponse.UserAdConfig config) {
        // Stored before the null check, so passing null also makes hasUserAdConfig return false
        // while the switches keep their previous values.
        currentUserAdConfig = config;
        if (config == null) {
            Log.w(TAG, "用户广告配置为空，保持当前开关");
            return;
        }
        // Only an exact 1 turns a type on, so 0, 2 or -1 all turn it off; the feed flag drives the
        // native switch.
        ENABLE_REWARD_VIDEO_ADS = config.getRewardAd() == 1;
        ENABLE_SPLASH_ADS = config.getSplashAd() == 1;
        ENABLE_BANNER_ADS = config.getBannerAd() == 1;
        ENABLE_NATIVE_ADS = config.getFeedAd() == 1;
        ENABLE_INTERSTITIAL_ADS = config.getGlobalInterstitialAd() == 1;
        Log.i(TAG, "广告开关已更新: " + config);
    }

    public static SystemInfoResponse.UserAdConfig getCurrentUserAdConfig() {
        return currentUserAdConfig;
    }

    public static boolean hasUserAdConfig() {
        return currentUserAdConfig != null;
    }

    /**
     * 保存服务端返回的广告配置
     */
    public static void updateFromServer(AdConfigData data) {
        serverAdConfig = data;
    }

    /**
     * 服务端状态类型，未获取到配置时为 0
     */
    public static int getServerStatusType() {
        // Returns 0 until updateFromServer has been given a non-null config.
        return serverAdConfig != null ? serverAdConfig.getStatusType() : 0;
    }

    /**
     * 启动时恢复本地保存的系统信息，在网络返回前先应用用户广告开关
     */
    public static void loadLocalConfig(Context context) {
        String json = context.getSharedPreferences("system_info", Context.MODE_PRIVATE)
                .getString("system_info_response", null);
        if (json == null) {
            Log.i(TAG, "本地没有保存的系统信息");
            return;
        }
        SystemInfoResponse response = HttpUtil.fromJson(json, SystemInfoResponse.class);
        if (response != null && response.getData() != null) {
            // Only the normal-user block is applied here; a response without data leaves the
            // switches as they were.
            setCurrentUserAdConfig(response.getData().getUserAdConfigNormal());
        }
    }
}
