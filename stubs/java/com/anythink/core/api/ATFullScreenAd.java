package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 替身：Taku/AnyThink 广告 SDK 的全屏广告。load 立即加载成功；show 先报告展示，
 * 随后在主线程依次报告奖励（激励视频）和关闭。
 */
public class ATFullScreenAd {
    private final String placementId;
    private final boolean rewarded;
    private ATAdListener listener;
    private boolean ready;

    protected ATFullScreenAd(Context context, String placementId, boolean rewarded) {
        this.placementId = placementId;
        this.rewarded = rewarded;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(ATAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports success at once without a network request, unlike the real SDK, whose load finishes
     * asynchronously.
     */
    public void load() {
        ready = true;
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        ATAdListener l = listener;
        if (l == null) return;
        l.onAdShow();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rewarded) l.onReward();
            l.onAdClose();
        });
    }
}
