package com.anythink.nativead.api;

/**
 * 替身：Taku/AnyThink 广告 SDK 的原生广告素材。
 */
public interface ATNativeMaterial {
    String getTitle();

    String getDescriptionText();

    String getCallToActionText();

    String getAdvertiserName();

    String getMainImageUrl();
}
