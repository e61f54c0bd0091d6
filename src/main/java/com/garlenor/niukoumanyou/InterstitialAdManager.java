/*
 * Runs a repeating main-thread timer that, once started from an Activity, tries to show an
 * interstitial through TakuSDKMgr every 60 seconds. It shows one only while the store-tab flag and
 * both ad switches are on. The Activity is held weakly, and the loop ends by itself when that
 * Activity is gone or finishing, so start must be called again for a new Activity.
 */
package com.garlenor.niukoumanyou;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garlenor.niukoumanyou.Taku.TakuSDKMgr;
import com.garlenor.niukoumanyou.utils.AdTriggerPoint;

import java.lang.ref.WeakReference;

/**
 * 定时插屏广告管理
 * start 后按固定间隔检查：商城或福利 tab 激活且插屏开关开启时展示插屏；Activity 结束后停止
 */
public class InterstitialAdManager {

    private static final String TAG = "InterstitialAdManager";
    public static final long INTERVAL_MS = 60_000L;

    private static InterstitialAdManager instance;

    /**
     * Bound to the main looper, so each tick runs on the UI thread, where the Activity and the ad
     * calls are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private boolean storeTabActive = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Activity activity = activityRef.get();
            // Returning without reposting is how the loop ends.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Log.i(TAG, "Activity 已结束，停止定时插屏");
                return;
            }
            if (storeTabActive && AdConfig.ENABLE_ADS && AdConfig.ENABLE_INTERSTITIAL_ADS) {
                Log.i(TAG, "定时插屏触发");
                TakuSDKMgr.getInstance().showInterstitialAd(activity, AdTriggerPoint.INTER_HOME_TIMING);
            }
            // Reposted whether or not an ad was shown, so a switch turned on later takes effect on
            // the next tick.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void start(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // Removing any pending tick first keeps repeated start calls from running two loops. The
        // first check comes a full interval later, e.g. a start at 0 s gives checks at 60 s, 120 s
        // and so on.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
        Log.i(TAG, "定时插屏已启动，间隔 " + INTERVAL_MS + "ms");
    }

    public void setStoreTabActive(boolean active) {
        // Only read when the next tick fires; changing it shows nothing at once.
        storeTabActive = active;
    }
}
