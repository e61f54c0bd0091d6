package com.anythink.splashad.api;

import android.content.Context;

import com.anythink.core.api.ATFullScreenAd;

/**
 * 替身：Taku/AnyThink 广告 SDK 的开屏广告。
 */
public class ATSplashAd extends ATFullScreenAd {
    public ATSplashAd(Context context, String placementId) {
        super(context, placementId, false);
    }
}
