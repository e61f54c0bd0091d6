/*
 * Holds the parsed ad-config reply: a status code, a message and the AdConfigData payload, with
 * getters only. AdvertisementService treats code 200 as success.
 */
package com.garlenor.niukoumanyou.api.model;

/**
 * 广告配置响应模型
 */
public class AdConfigResponse {
    private int code;
    private String message;
    private AdConfigData data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public AdConfigData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AdConfigResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
