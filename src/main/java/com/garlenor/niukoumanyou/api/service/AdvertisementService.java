/*
 * Fetches the ad config with a GET to the AD_CONFIG endpoint, carrying the token set through
 * setAuthToken. Every outcome reaches exactly one callback: onSuccess with the parsed reply when
 * its code is 200, otherwise onError with a message. A token that was never set is passed to
 * HttpUtil as null.
 */
package com.garlenor.niukoumanyou.api.service;

import android.util.Log;

import com.garlenor.niukoumanyou.api.ApiConfig;
import com.garlenor.niukoumanyou.api.model.AdConfigResponse;
import com.garlenor.niukoumanyou.api.util.HttpUtil;

/**
 * 广告配置服务
 * 服务端按 Token 对应用户的渠道返回广告配置
 */
public class AdvertisementService {

    private static final String TAG = "AdvertisementService";
    private String authToken;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * 获取广告配置
     */
    public void getAdConfig(final AdConfigCallback callback) {
        String url = ApiConfig.BASE_URL + ApiConfig.Endpoints.AD_CONFIG;
        Log.d(TAG, "getAdConfig: " + url);
        HttpUtil.getWithToken(url, authToken, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    AdConfigResponse response = HttpUtil.fromJson(body, AdConfigResponse.class);
                    // A null parse result or any code other than 200 is an error, e.g. code 401
                    // gives a message ending in 401, and a null reply gives one ending in null.
                    if (response != null && response.getCode() == 200) {
                        // This call is inside the try, so an exception thrown by the caller's
                        // onSuccess comes back through onError as a parse failure.
                        callback.onSuccess(response);
                    } else {
                        callback.onError("广告配置返回非成功状态：" + (response != null ? response.getCode() : "null"));
                    }
                } catch (Exception e) {
                    callback.onError("解析广告配置失败：" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError("网络请求失败：" + e.getMessage());
            }

            @Override
            public void onError(int code, String message) {
                // Only the HTTP code reaches the caller; the message text is dropped.
                callback.onError("广告配置请求失败 [" + code + "]");
            }
        });
    }

    public interface AdConfigCallback {
        void onSuccess(AdConfigResponse response);

        void onError(String error);
    }
}
