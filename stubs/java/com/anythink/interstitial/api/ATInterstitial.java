package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.core.api.ATFullScreenAd;

/**
 * 替身：Taku/AnyThink 广告 SDK 的插屏广告。
 */
public class ATInterstitial extends ATFullScreenAd {
    public ATInterstitial(Context context, String placementId) {
        super(context, placementId, false);
    }
}
