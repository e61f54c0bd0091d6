/*
 * Logs a diagnostic snapshot of the ad-switch pipeline to Logcat at info level. It dumps the
 * static AdConfig flags, then the normal and member UserAdConfig held by MyApplication, then the
 * raw system-info JSON saved in SharedPreferences, and finally requests fresh system info through
 * SystemInfoService, dumping AdConfig again when that succeeds. testSpecificUserAdConfig builds a
 * UserAdConfig by hand, passes it to AdConfig.setCurrentUserAdConfig and dumps the resulting
 * flags. The three context-based steps each catch their own exceptions.
 */
package com.garlenor.niukoumanyou.utils;

import android.content.Context;
import android.util.Log;

import com.garlenor.niukoumanyou.AdConfig;
import com.garlenor.niukoumanyou.MyApplication;
import com.garlenor.niukoumanyou.api.model.SystemInfoResponse;
import com.garlenor.niukoumanyou.api.service.SystemInfoService;

/**
 * 广告开关更新调试工具
 * 用于调试UserAdConfig设置到AdConfig的完整流程
 */
public class AdSwitchUpdateDebugger {

    private static final String TAG = "AdSwitchUpdateDebugger";

    /**
     * 完整的广告开关更新流程调试
     */
    public static void debugFullUpdateProcess(Context context) {
        Log.i(TAG, "=== 开始调试广告开关更新完整流程 ===");

        // 1. 检查当前AdConfig状态
        debugCurrentAdConfigState();

        // 2. 检查MyApplication中的系统信息
        debugSystemInfoInMyApplication(context);

        // 3. 检查SharedPreferences中存储的系统信息
        debugStoredSystemInfo(context);

        // 4. 触发一次系统信息更新
        triggerSystemInfoUpdate(context);

        Log.i(TAG, "=== 广告开关更新流程调试完成 ===");
    }

    /**
     * 调试当前AdConfig状态
     */
    private static void debugCurrentAdConfigState() {
        Log.i(TAG, "=== 当前AdConfig状态 ===");
        // The ENABLE_* values are static fields read at call time, so a second dump after an
        // update shows whatever the update wrote into them.
        Log.i(TAG, "ENABLE_ADS: " + AdConfig.ENABLE_ADS);
        Log.i(TAG, "ENABLE_REWARD_VIDEO_ADS: " + AdConfig.ENABLE_REWARD_VIDEO_ADS);
        Log.i(TAG, "ENABLE_SPLASH_ADS: " + AdConfig.ENABLE_SPLASH_ADS);
        Log.i(TAG, "ENABLE_BANNER_ADS: " + AdConfig.ENABLE_BANNER_ADS);
        Log.i(TAG, "ENABLE_INTERSTITIAL_ADS: " + AdConfig.ENABLE_INTERSTITIAL_ADS);
        Log.i(TAG, "ENABLE_NATIVE_ADS: " + AdConfig.ENABLE_NATIVE_ADS);
        Log.i(TAG, "hasUserAdConfig: " + AdConfig.hasUserAdConfig());
        Log.i(TAG, "getCurrentUserAdConfig: " + AdConfig.getCurrentUserAdConfig());

        // Per-field detail is logged only when hasUserAdConfig reports a config. Only this dump
        // shows feedAd and globalInterstitialAd; the MyApplication dump below logs just three
        // fields per role.
        if (AdConfig.hasUserAdConfig()) {
            SystemInfoResponse.UserAdConfig config = AdConfig.getCurrentUserAdConfig();
            Log.i(TAG, "UserAdConfig详情:");
            Log.i(TAG, "  rewardAd: " + config.getRewardAd());
            Log.i(TAG, "  splashAd: " + config.getSplashAd());
            Log.i(TAG, "  bannerAd: " + config.getBannerAd());
            Log.i(TAG, "  feedAd: " + config.getFeedAd());
            Log.i(TAG, "  globalInterstitialAd: " + config.getGlobalInterstitialAd());
        }
        Log.i(TAG, "==========================");
    }

    /**
     * 调试MyApplication中的系统信息
     */
    private static void debugSystemInfoInMyApplication(Context context) {
        try {
            Log.i(TAG, "=== MyApplication中的系统信息 ===");

            SystemInfoResponse systemInfoResponse = MyApplication.getSystemInfoResponse();
            Log.i(TAG, "MyApplication.systemInfoResponse: " + systemInfoResponse);

            // Both the response and its data must be non-null before either role is read. The
            // normal and member configs are null-checked separately, so one can log as null while
            // the other still prints its fields.
            if (systemInfoResponse != null && systemInfoResponse.getData() != null) {
                Log.i(TAG, "系统信息数据存在");

                SystemInfoResponse.UserAdConfig normalConfig =
                        systemInfoResponse.getData().getUserAdConfigNormal();
                SystemInfoResponse.UserAdConfig memberConfig =
                        systemInfoResponse.getData().getUserAdConfigMember();

                Log.i(TAG, "普通用户配置: " + normalConfig);
                if (normalConfig != null) {
                    Log.i(TAG, "  rewardAd: " + normalConfig.getRewardAd());
                    Log.i(TAG, "  splashAd: " + normalConfig.getSplashAd());
                    Log.i(TAG, "  bannerAd: " + normalConfig.getBannerAd());
                }

                Log.i(TAG, "会员用户配置: " + memberConfig);
                if (memberConfig != null) {
                    Log.i(TAG, "  rewardAd: " + memberConfig.getRewardAd());
                    Log.i(TAG, "  splashAd: " + memberConfig.getSplashAd());
                    Log.i(TAG, "  bannerAd: " + memberConfig.getBannerAd());
                }
            } else {
                Log.w(TAG, "MyApplication中没有系统信息或数据为空");
            }

            Log.i(TAG, "==============================");
        } catch (Exception e) {
            // The exception is logged rather than thrown, so debugFullUpdateProcess still goes on
            // to the stored-JSON and refresh steps.
            Log.e(TAG, "调试MyApplication系统信息异常", e);
        }
    }

    /**
     * 调试SharedPreferences中存储的系统信息
     */
    private static void debugStoredSystemInfo(Context context) {
        try {
            Log.i(TAG, "=== SharedPreferences中存储的系统信息 ===");

            android.content.SharedPreferences prefs = context.getSharedPreferences("system_info", android.content.Context.MODE_PRIVATE);
            // The null default tells a missing entry apart from a stored one, and the log line
            // reports which case applies.
            String jsonData = prefs.getString("system_info_response", null);

            Log.i(TAG, "存储的JSON数据: " + (jsonData != null ? "存在(" + jsonData.length() + "字符)" : "不存在"));

            if (jsonData != null) {
                // Math.min keeps substring in range for short strings. A 50-character value prints
                // all 50 characters, and "..." is appended even then.
                Log.i(TAG, "JSON内容预览: " + jsonData.substring(0, Math.min(200, jsonData.length())) + "...");
            }

            Log.i(TAG, "===================================");
        } catch (Exception e) {
            Log.e(TAG, "调试存储系统信息异常", e);
        }
    }

    /**
     * 触发系统信息更新
     */
    private static void triggerSystemInfoUpdate(Context context) {
        try {
            Log.i(TAG, "=== 触发系统信息更新 ===");

            SystemInfoService systemInfoService = new SystemInfoService(context);
            systemInfoService.getSystemInfo(new SystemInfoService.SystemInfoCallback() {
                @Override
                public void onSuccess(SystemInfoResponse response) {
                    // The AdConfig dump in this callback can be compared with the step-1 dump to
                    // see whether the fetched response changed the flags.
                    Log.i(TAG, "✅ 系统信息获取成功");
                    Log.i(TAG, "响应码: " + response.getCode());
                    Log.i(TAG, "消息: " + response.getMessage());

                    // 检查更新后的AdConfig状态
                    debugCurrentAdConfigState();
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "❌ 系统信息获取失败: " + error);
                }
            });

            // This line runs as soon as getSystemInfo returns, whether or not either callback has
            // fired yet.
            Log.i(TAG, "系统信息更新请求已发送");
            Log.i(TAG, "========================");

        } catch (Exception e) {
            Log.e(TAG, "触发系统信息更新异常", e);
        }
    }

    /**
     * 测试特定UserAdConfig值的设置
     */
    public static void testSpecificUserAdConfig(int rewardAd, int splashAd, int bannerAd) {
        Log.i(TAG, "=== 测试特定UserAdConfig设置 ===");
        Log.i(TAG, "rewardAd: " + rewardAd + ", splashAd: " + splashAd + ", bannerAd: " + bannerAd);

        SystemInfoResponse.UserAdConfig testConfig = new SystemInfoResponse.UserAdConfig();
        testConfig.setRewardAd(rewardAd);
        testConfig.setSplashAd(splashAd);
        testConfig.setBannerAd(bannerAd);
        // feedAd and globalInterstitialAd are fixed at 1, and only the other three values come
        // from the caller. For example, (0, 1, 0) yields rewardAd 0, splashAd 1, bannerAd 0,
        // feedAd 1, globalInterstitialAd 1.
        testConfig.setFeedAd(1);
        testConfig.setGlobalInterstitialAd(1);

        Log.i(TAG, "模拟UserAdConfig创建完成");
        Log.i(TAG, "调用AdConfig.setCurrentUserAdConfig()");

        // The dump that follows shows which ENABLE_* flags AdConfig reports after receiving this
        // synthetic config.
        AdConfig.setCurrentUserAdConfig(testConfig);

        // 验证设置结果
        debugCurrentAdConfigState();

        Log.i(TAG, "=== 测试完成 ===");
    }
}
