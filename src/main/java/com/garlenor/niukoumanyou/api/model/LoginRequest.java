/*
 * Builds the body for the login call. The constructor fills the channel, sub-channel, app version
 * and ad id from app resources, the package manager and ApiConfig, and the caller then sets the
 * device identifiers and profile fields through setters. Each lookup reads the context from
 * MyApplication.getContext() and falls back to a fixed value when that context is null or the
 * lookup throws, so creating a request never fails.
 */
package com.garlenor.niukoumanyou.api.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garlenor.niukoumanyou.MyApplication;
import com.garlenor.niukoumanyou.R;
import com.garlenor.niukoumanyou.api.ApiConfig;

/**
 * 用户登录请求模型
 */
public class LoginRequest {
    /**
     * None of the identifier fields are filled automatically; they stay null until the caller sets
     * them.
     */
    private String boxId;           // 设备标识ID
    private String umiId;           // 设备唯一标识符
    private String oaid;            // 匿名设备标识符
    /**
     * The constructor does not set this field, so it stays 0 unless setLoginType is called.
     */
    private int loginType;          // 登录类型
    private int channel;            // 渠道号
    private int subChannel;         // 子渠道号
    private int adId;               // 广告ID (默认0)
    private String currentVersion;  // 当前APP版本号

    /**
     * The profile fields stay null, and gender stays 0, unless a caller sets them.
     */
    private String nickname;        // 昵称
    private String avatar;          // 头像
    private int gender;             // 性别
    private String ipAddress;       // IP地址

    /**
     * Because these lookups run in the constructor, each request captures the values at the moment
     * it is created. A request built while the application context is still null carries the
     * fallback values.
     */
    public LoginRequest() {
        // setAdId can override this default.
        this.adId = ApiConfig.DeviceInfo.AD_ID_DEFAULT;
        this.channel = getChannelFromStrings();
        this.subChannel = getSubChannelFromStrings();
        this.currentVersion = getVersionCode(); // 动态获取版本号
    }

    private static int getChannelFromStrings() {
        try {
            Context context = MyApplication.getContext();
            if (context != null) {
                // A channel resource that is not an integer string, for example text with letters,
                // throws NumberFormatException; control then passes to the catch and the method
                // returns 890.
                return Integer.parseInt(context.getResources().getString(R.string.channel));
            }
        } catch (Exception e) {
            // 返回默认值
        }
        return 890;
    }

    private static int getSubChannelFromStrings() {
        try {
            Context context = MyApplication.getContext();
            if (context != null) {
                // Follows the same parse-or-fallback pattern as the channel, but the fallback here
                // is 0.
                return Integer.parseInt(context.getResources().getString(R.string.sub_channel_id));
            }
        } catch (Exception e) {
            // 返回默认值
        }
        return 0;
    }

    // 动态获取版本号
    private static  String getVersionCode() {
        try {
            Context context = MyApplication.getContext();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                // versionCode is an int, so the version is sent as its decimal text, for example
                // 12 becomes "12". NameNotFoundException or any other failure leads to "1"
                // instead.
                return String.valueOf(packageInfo.versionCode);
            }
        } catch (Exception e) {
            // 返回默认值
        }
        return "1";
    }

    // Getters and Setters
    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getUmiId() {
        return umiId;
    }

    public void setUmiId(String umiId) {
        this.umiId = umiId;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(int subChannel) {
        this.subChannel = subChannel;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public String toString() {
        return "LoginRequest{" +
                "boxId='" + boxId + '\'' +
                ", umiId='" + umiId + '\'' +
                ", oaid='" + oaid + '\'' +
                ", loginType=" + loginType +
                ", channel=" + channel +
                ", subChannel=" + subChannel +
                ", adId=" + adId +
                ", currentVersion='" + currentVersion + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender=" + gender +
                ", ipAddress='" + ipAddress + '\'' +
                '}';
    }
}
