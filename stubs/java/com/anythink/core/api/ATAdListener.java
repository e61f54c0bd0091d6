package com.anythink.core.api;

/**
 * 替身：Taku/AnyThink 广告 SDK 的广告事件回调（插屏、激励视频、开屏共用）。
 */
public interface ATAdListener {
    default void onAdLoaded() {}

    default void onAdShow() {}

    default void onReward() {}

    default void onAdClose() {}
}
