/*
 * Wraps the ad SDK for this app: a one-time init, then loading and showing splash, interstitial
 * and rewarded-video ads, each gated by the AdConfig switches. One instance of each full-screen ad
 * is kept and replaced on every load call. Show succeeds only if that instance is ready; otherwise
 * it asks the same instance to load again and returns false. Every load and show attaches a
 * TrackingListener, which records SDK events with AdBehaviorTracker and reloads the ad after it
 * closes.
 */
package com.garlenor.niukoumanyou.Taku;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdListener;
import com.anythink.core.api.ATFullScreenAd;
import com.anythink.core.api.ATSDK;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.splashad.api.ATSplashAd;
import com.garlenor.niukoumanyou.AdConfig;
import com.garlenor.niukoumanyou.MainActivity;
import com.garlenor.niukoumanyou.R;
import com.garlenor.niukoumanyou.utils.AdBehaviorTracker;
import com.garlenor.niukoumanyou.utils.AdTriggerPoint;

/**
 * Taku 广告 SDK 管理
 * 初始化、开屏/插屏/激励视频的加载与展示；是否加载或展示只由 AdConfig 的开关决定
 */
public class TakuSDKMgr {

    private static final String TAG = "TakuSDKMgr";
    private static TakuSDKMgr instance;

    /**
     * Guarded by the synchronized initSDK, so concurrent first calls initialize the SDK once.
     */
    private boolean inited = false;
    private ATSplashAd splashAd;
    private ATInterstitial interstitialAd;
    private ATRewardVideoAd rewardVideoAd;

    public static synchronized TakuSDKMgr getInstance() {
        if (instance == null) {
            instance = new TakuSDKMgr();
        }
        return instance;
    }

    /**
     * 初始化 SDK（进程内只执行一次）
     */
    public synchronized void initSDK(Context context) {
        if (inited) {
            Log.d(TAG, "Taku SDK 已初始化，跳过");
            return;
        }
        Context app = context.getApplicationContext();
        // The app ID and key come from string resources, and the application context is used so
        // that no Activity is held.
        ATSDK.init(app, app.getString(R.string.taku_app_id), app.getString(R.string.taku_app_key));
        inited = true;
        Log.i(TAG, "Taku SDK 初始化完成");
    }

    public void preloadSplashAd(Context context) {
        if (!AdConfig.ENABLE_ADS || !AdConfig.ENABLE_SPLASH_ADS) {
            Log.i(TAG, "开屏广告开关关闭，不预加载");
            return;
        }
        String placementId = PlacementIdUtil.getSplashPlacementId(context);
        // PlacementIdUtil returns an empty string while no system info is stored, so a preload
        // before the server config arrives stops here.
        if (placementId.isEmpty()) {
            Log.w(TAG, "开屏广告 placementId 为空，无法预加载");
            return;
        }
        // Each call replaces the previous splash object with a new one.
        splashAd = new ATSplashAd(context.getApplicationContext(), placementId);
        load(splashAd, "splash", AdTriggerPoint.SPLASH_LOAD);
        Log.i(TAG, "已预加载开屏广告，placementId: " + placementId);
    }

    public void loadInterstitialAd(Context context, String placementId) {
        if (!AdConfig.ENABLE_ADS || !AdConfig.ENABLE_INTERSTITIAL_ADS) {
            Log.i(TAG, "插屏广告开关关闭，不加载");
            return;
        }
        // Replaces the held interstitial, so a later show uses the object from the most recent
        // load.
        interstitialAd = new ATInterstitial(context.getApplicationContext(), placementId);
        load(interstitialAd, "interstitial", AdTriggerPoint.INTER_HOME_TIMING);
    }

    public void loadRewardVideoAd(Context context, String placementId) {
        if (!AdConfig.ENABLE_ADS || !AdConfig.ENABLE_REWARD_VIDEO_ADS) {
            Log.i(TAG, "激励视频开关关闭，不加载");
            return;
        }
        rewardVideoAd = new ATRewardVideoAd(context.getApplicationContext(), placementId);
        load(rewardVideoAd, "reward", AdTriggerPoint.REWARDED_MAIN);
    }

    /**
     * 展示插屏广告
     * @return 是否已展示
     */
    public boolean showInterstitialAd(Activity activity, AdTriggerPoint triggerPoint) {
        if (!AdConfig.ENABLE_ADS || !AdConfig.ENABLE_INTERSTITIAL_ADS) {
            Log.i(TAG, "插屏广告开关关闭，不展示");
            return false;
        }
        return show(activity, interstitialAd, "interstitial", triggerPoint, null);
    }

    /**
     * 展示激励视频，获得奖励时回调 rewardCallback
     * @return 是否已展示
     */
    public boolean showRewardVideoAd(Activity activity, AdTriggerPoint triggerPoint, RewardCallback rewardCallback) {
        if (!AdConfig.ENABLE_ADS || !AdConfig.ENABLE_REWARD_VIDEO_ADS) {
            Log.i(TAG, "激励视频开关关闭，不展示");
            return false;
        }
        return show(activity, rewardVideoAd, "reward", triggerPoint, rewardCallback);
    }

    private void load(ATFullScreenAd ad, String adType, AdTriggerPoint triggerPoint) {
        // The listener is attached before load so the loaded event is tracked. It carries no
        // Activity or reward callback, because nothing is shown yet. The request event is recorded
        // before loading starts.
        ad.setAdListener(new TrackingListener(ad, adType, triggerPoint, null, null));
        AdBehaviorTracker.getInstance().recordAdEvent(adType, "request", triggerPoint, ad.getPlacementId());
        ad.load();
    }

    private boolean show(Activity activity, ATFullScreenAd ad, String adType, AdTriggerPoint triggerPoint,
                         RewardCallback rewardCallback) {
        // A null ad means load was never called for this type, so nothing is reloaded. An unready
        // ad is asked to load again, and the caller only sees false and has to try later.
        if (ad == null || !ad.isAdReady()) {
            Log.w(TAG, adType + " 广告未就绪，触发点: " + triggerPoint.getValue());
            if (ad != null) {
                ad.load();
            }
            return false;
        }
        // Swapped in just before show, so the show, reward and close events of this one display
        // carry this Activity and callback.
        ad.setAdListener(new TrackingListener(ad, adType, triggerPoint, activity, rewardCallback));
        ad.show(activity);
        return true;
    }

    /**
     * 把广告事件交给 AdBehaviorTracker；全屏广告在 MainActivity 上展示期间禁用返回键，关闭后重新加载
     */
    private static class TrackingListener implements ATAdListener {
        private final ATFullScreenAd ad;
        private final String adType;
        private final AdTriggerPoint triggerPoint;
        /**
         * Null for listeners set at load time; in that case the back-press handling is skipped.
         */
        private final Activity activity;
        private final RewardCallback rewardCallback;

        TrackingListener(ATFullScreenAd ad, String adType, AdTriggerPoint triggerPoint, Activity activity,
                         RewardCallback rewardCallback) {
            this.ad = ad;
            this.adType = adType;
            this.triggerPoint = triggerPoint;
            this.activity = activity;
            this.rewardCallback = rewardCallback;
        }

        private void track(String event) {
            Log.i(TAG, adType + " 广告事件: " + event + ", 触发点: " + triggerPoint.getValue());
            AdBehaviorTracker.getInstance().recordAdEvent(adType, event, triggerPoint, ad.getPlacementId());
        }

        @Override
        public void onAdLoaded() {
            track("loaded");
        }

        @Override
        public void onAdShow() {
            track("show");
            // Back press is disabled only when the ad was shown from MainActivity; other
            // Activities are left as they are.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).disableBackPressDuringAd();
            }
        }

        @Override
        public void onReward() {
            track("reward");
            if (rewardCallback != null) {
                rewardCallback.onReward();
            }
        }

        @Override
        public void onAdClose() {
            track("close");
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).enableBackPressAfterAd();
            }
            // Swapping back to a listener without Activity or callback keeps the reloaded ad from
            // holding this Activity or paying the reward again. Reloading right after close lets
            // the next show find the ad ready when the load succeeds.
            ad.setAdListener(new TrackingListener(ad, adType, triggerPoint, null, null));
            ad.load();
        }
    }

    public interface RewardCallback {
        void onReward();
    }
}
