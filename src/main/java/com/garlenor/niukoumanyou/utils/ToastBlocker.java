/*
 * Tracks whether an activity from the ad SDK's package is resumed, so other code can call
 * isBlocking before showing a toast. It only works once registered as activity lifecycle
 * callbacks. The flag is volatile so that reads from other threads see the latest value set by the
 * callbacks.
 */
package com.garlenor.niukoumanyou.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Toast 拦截器
 * 记录广告 SDK（com.anythink）的页面是否在前台；在前台期间 isBlocking() 为 true，供应用展示 Toast 前查询
 */
public class ToastBlocker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ToastBlocker";
    private static ToastBlocker instance;
    /**
     * A single flag, not a count: if two ad activities overlap, pausing either one clears it.
     */
    private volatile boolean adActivityInFront = false;

    public static synchronized ToastBlocker getInstance() {
        if (instance == null) {
            instance = new ToastBlocker();
        }
        return instance;
    }

    public boolean isBlocking() {
        return adActivityInFront;
    }

    private static boolean isAdActivity(Activity activity) {
        // Matching is by class-name prefix, so any activity whose package starts with this string
        // counts.
        return activity.getClass().getName().startsWith("com.anythink");
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (isAdActivity(activity)) {
            adActivityInFront = true;
            Log.i(TAG, "广告页面在前台，拦截 Toast");
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (isAdActivity(activity)) {
            // Only an ad activity's pause clears the flag; a non-ad activity pausing leaves it as
            // it was.
            adActivityInFront = false;
        }
    }

    @Override public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(@NonNull Activity activity) {}
    @Override public void onActivityStopped(@NonNull Activity activity) {}
    @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
    @Override public void onActivityDestroyed(@NonNull Activity activity) {}
}
