/*
 * Carries the advertisement configuration sent by the server as a mutable bean that Gson fills
 * through the JSON keys named in each @SerializedName annotation. The nested ButtonSetting objects
 * come from the buttonSettings array and popupWords from a string array. The getters hand back
 * both lists as the same instances this object holds.
 */
package com.garlenor.niukoumanyou.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 广告配置数据
 */
public class AdConfigData {
    /**
     * The annotation fixes the JSON key, so a Java field can be renamed without changing the wire
     * format, but changing an annotation value stops that key from being read.
     */
    @SerializedName("numberOfAds")
    private int numberOfAds;

    @SerializedName("imageOfAds")
    private String imageOfAds;

    @SerializedName("openScreenImage")
    private String openScreenImage;

    /**
     * Keys absent from the JSON leave int fields at 0 and String or List fields at null, because
     * Gson assigns only the keys it finds.
     */
    @SerializedName("statusType")
    private int statusType;

    @SerializedName("titleOfAds")
    private String titleOfAds;

    @SerializedName("configName")
    private String configName;

    @SerializedName("buttonCooldown")
    private int buttonCooldown;

    @SerializedName("combineInterstitial")
    private int combineInterstitial;

    @SerializedName("isFallback")
    private int isFallback;

    /**
     * This list is null when the key is absent and empty when the server sends an empty array, so
     * callers must handle both cases before iterating.
     */
    @SerializedName("buttonSettings")
    private List<ButtonSetting> buttonSettings;

    /**
     * The same null-or-empty rule applies to this list of plain strings.
     */
    @SerializedName("popupWords")
    private List<String> popupWords;

    // Getters and Setters
    public int getNumberOfAds() {
        return numberOfAds;
    }

    public void setNumberOfAds(int numberOfAds) {
        this.numberOfAds = numberOfAds;
    }

    public String getImageOfAds() {
        return imageOfAds;
    }

    public void setImageOfAds(String imageOfAds) {
        this.imageOfAds = imageOfAds;
    }

    public String getOpenScreenImage() {
        return openScreenImage;
    }

    public void setOpenScreenImage(String openScreenImage) {
        this.openScreenImage = openScreenImage;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public String getTitleOfAds() {
        return titleOfAds;
    }

    public void setTitleOfAds(String titleOfAds) {
        this.titleOfAds = titleOfAds;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public int getButtonCooldown() {
        return buttonCooldown;
    }

    public void setButtonCooldown(int buttonCooldown) {
        this.buttonCooldown = buttonCooldown;
    }

    public int getCombineInterstitial() {
        return combineInterstitial;
    }

    public void setCombineInterstitial(int combineInterstitial) {
        this.combineInterstitial = combineInterstitial;
    }

    public int getIsFallback() {
        return isFallback;
    }

    public void setIsFallback(int isFallback) {
        this.isFallback = isFallback;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object's state.
     */
    public List<ButtonSetting> getButtonSettings() {
        return buttonSettings;
    }

    public void setButtonSettings(List<ButtonSetting> buttonSettings) {
        this.buttonSettings = buttonSettings;
    }

    public List<String> getPopupWords() {
        return popupWords;
    }

    public void setPopupWords(List<String> popupWords) {
        this.popupWords = popupWords;
    }

    // Inner class for button settings
    public static class ButtonSetting {
        /**
         * ButtonSetting is a static nested class, so Gson can create it without an enclosing
         * AdConfigData; each instance maps one element of the buttonSettings array.
         */
        @SerializedName("isFirstAd")
        private int isFirstAd;

        @SerializedName("targetObject")
        private String targetObject;

        @SerializedName("button1Text")
        private String button1Text;

        @SerializedName("button2Text")
        private String button2Text;

        @SerializedName("enabled")
        private int enabled;

        // Getters and Setters
        public int getIsFirstAd() {
            return isFirstAd;
        }

        public void setIsFirstAd(int isFirstAd) {
            this.isFirstAd = isFirstAd;
        }

        public String getTargetObject() {
            return targetObject;
        }

        public void setTargetObject(String targetObject) {
            this.targetObject = targetObject;
        }

        public String getButton1Text() {
            return button1Text;
        }

        public void setButton1Text(String button1Text) {
            this.button1Text = button1Text;
        }

        public String getButton2Text() {
            return button2Text;
        }

        public void setButton2Text(String button2Text) {
            this.button2Text = button2Text;
        }

        public int getEnabled() {
            return enabled;
        }

        public void setEnabled(int enabled) {
            this.enabled = enabled;
        }
    }

    @Override
    public String toString() {
        // ButtonSetting does not override toString, so each entry of buttonSettings prints as its
        // class name and hash code, while popupWords prints its strings.
        return "AdConfigData{" +
                "numberOfAds=" + numberOfAds +
                ", imageOfAds='" + imageOfAds + '\'' +
                ", openScreenImage='" + openScreenImage + '\'' +
                ", statusType=" + statusType +
                ", titleOfAds='" + titleOfAds + '\'' +
                ", configName='" + configName + '\'' +
                ", buttonCooldown=" + buttonCooldown +
                ", combineInterstitial=" + combineInterstitial +
                ", isFallback=" + isFallback +
                ", buttonSettings=" + buttonSettings +
                ", popupWords=" + popupWords +
                '}';
    }
}
