/*
 * Models the system-info reply that SystemInfoService parses and saves. The top level has a code
 * and a message. Under data it holds two UserAdConfig blocks, the splash and interstitial
 * placement IDs, and a scene-to-ID map for rewarded video. AdConfig applies the normal-user block
 * and PlacementIdUtil reads the IDs. The fields start as null or 0 until the parser sets them.
 */
package com.garlenor.niukoumanyou.api.model;

import java.util.Map;

/**
 * 系统信息响应模型：用户广告开关与 Taku 广告位 ID
 */
public class SystemInfoResponse {
    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SystemInfoResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Any field here may be null: PlacementIdUtil turns a missing ID or map into an empty value,
     * and AdConfig keeps its switches when given a null user block.
     */
    public static class Data {
        private UserAdConfig userAdConfigNormal;
        private UserAdConfig userAdConfigMember;
        private String splashPlacementId;
        private String interstitialPlacementId;
        // 场景 -> 激励视频广告位 ID，通用场景的键为 "All"
        private Map<String, String> rewardedVideoPlacements;

        public UserAdConfig getUserAdConfigNormal() {
            return userAdConfigNormal;
        }

        public UserAdConfig getUserAdConfigMember() {
            return userAdConfigMember;
        }

        public String getSplashPlacementId() {
            return splashPlacementId;
        }

        public String getInterstitialPlacementId() {
            return interstitialPlacementId;
        }

        public Map<String, String> getRewardedVideoPlacements() {
            return rewardedVideoPlacements;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "userAdConfigNormal=" + userAdConfigNormal +
                    ", userAdConfigMember=" + userAdConfigMember +
                    ", splashPlacementId='" + splashPlacementId + '\'' +
                    ", interstitialPlacementId='" + interstitialPlacementId + '\'' +
                    ", rewardedVideoPlacements=" + rewardedVideoPlacements +
                    '}';
        }
    }

    /**
     * 用户广告开关，1 = 开启
     */
    public static class UserAdConfig {
        /**
         * Each flag turns its ad type on in AdConfig only when it is exactly 1, so the int default
         * 0 means off.
         */
        private int rewardAd;
        private int splashAd;
        private int bannerAd;
        /**
         * The feed flag is mapped to the native-ad switch in AdConfig.
         */
        private int feedAd;
        /**
         * Mapped to the interstitial switch in AdConfig, which the timed interstitial also checks.
         */
        private int globalInterstitialAd;

        public int getRewardAd() {
            return rewardAd;
        }

        public void setRewardAd(int rewardAd) {
            this.rewardAd = rewardAd;
        }

        public int getSplashAd() {
            return splashAd;
        }

        public void setSplashAd(int splashAd) {
            this.splashAd = splashAd;
        }

        public int getBannerAd() {
            return bannerAd;
        }

        public void setBannerAd(int bannerAd) {
            this.bannerAd = bannerAd;
        }

        public int getFeedAd() {
            return feedAd;
        }

        public void setFeedAd(int feedAd) {
            this.feedAd = feedAd;
        }

        public int getGlobalInterstitialAd() {
            return globalInterstitialAd;
        }

        public void setGlobalInterstitialAd(int globalInterstitialAd) {
            this.globalInterstitialAd = globalInterstitialAd;
        }

        @Override
        public String toString() {
            return "UserAdConfig{" +
                    "rewardAd=" + rewardAd +
                    ", splashAd=" + splashAd +
                    ", bannerAd=" + bannerAd +
                    ", feedAd=" + feedAd +
                    ", globalInterstitialAd=" + globalInterstitialAd +
                    '}';
        }
    }
}
