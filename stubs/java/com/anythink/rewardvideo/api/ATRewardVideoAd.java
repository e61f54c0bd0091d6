package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATFullScreenAd;

/**
 * 替身：Taku/AnyThink 广告 SDK 的激励视频广告。
 */
public class ATRewardVideoAd extends ATFullScreenAd {
    public ATRewardVideoAd(Context context, String placementId) {
        super(context, placementId, true);
    }
}
