/*
 * Pairs an app package name with a channel number in a small mutable request object.
 */
package com.garlenor.niukoumanyou.api.model;

/**
 * 系统信息请求模型
 */
public class SystemInfoRequest {
    private String appPackageName;
    private int channel;

    /**
     * The only constructor takes both values, so every instance starts with them set; the setters
     * can change either one later.
     */
    public SystemInfoRequest(String appPackageName, int channel) {
        this.appPackageName = appPackageName;
        this.channel = channel;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "SystemInfoRequest{" +
                "appPackageName='" + appPackageName + '\'' +
                ", channel=" + channel +
                '}';
    }
}
