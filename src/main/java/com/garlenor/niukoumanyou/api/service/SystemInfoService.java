/*
 * Fetches system info by posting the package name and channel to the heartbeat endpoint with the
 * saved token. On a 200 reply with data it saves the raw JSON for AdConfig.loadLocalConfig and
 * stores the parsed reply in MyApplication for PlacementIdUtil. It then applies the normal-user ad
 * switches, reports success, and only after that asks MyApplication to start the ad SDK. Every
 * failure, including a missing token, goes to onError and leaves the saved state untouched.
 */
package com.garlenor.niukoumanyou.api.service;

import android.content.Context;
import android.util.Log;

import com.garlenor.niukoumanyou.AdConfig;
import com.garlenor.niukoumanyou.MyApplication;
import com.garlenor.niukoumanyou.R;
import com.garlenor.niukoumanyou.api.ApiConfig;
import com.garlenor.niukoumanyou.api.manager.TokenManager;
import com.garlenor.niukoumanyou.api.model.SystemInfoRequest;
import com.garlenor.niukoumanyou.api.model.SystemInfoResponse;
import com.garlenor.niukoumanyou.api.util.HttpUtil;

/**
 * 系统信息服务
 * 获取用户广告开关与广告位 ID，成功后保存到本地并初始化 Taku SDK
 */
public class SystemInfoService {

    private static final String TAG = "SystemInfoService";
    private final Context context;

    public SystemInfoService(Context context) {
        // Keeps the application context, so the service does not hold the Activity that created
        // it.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取系统信息
     */
    public void getSystemInfo(final SystemInfoCallback callback) {
        String token = TokenManager.getInstance(context).getToken();
        // Checked before any request, so no network call is made without a token.
        if (token == null || token.isEmpty()) {
            Log.w(TAG, "Token为空，无法获取系统信息");
            callback.onError("Token为空");
            return;
        }
        int channel;
        try {
            channel = Integer.parseInt(context.getString(R.string.channel));
        } catch (NumberFormatException e) {
            // A non-numeric channel resource falls back to the default channel rather than failing
            // the request.
            channel = ApiConfig.DeviceInfo.CHANNEL_DEFAULT;
        }
        String body = HttpUtil.toJson(new SystemInfoRequest(context.getPackageName(), channel));
        Log.d(TAG, "getSystemInfo: " + body);
        HttpUtil.postJsonWithToken(ApiConfig.BASE_URL + ApiConfig.Endpoints.DEVICE_HEARTBEAT, body, token,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String json) {
                        SystemInfoResponse response;
                        try {
                            response = HttpUtil.fromJson(json, SystemInfoResponse.class);
                        } catch (Exception e) {
                            callback.onError("解析系统信息失败：" + e.getMessage());
                            return;
                        }
                        // Missing data counts as failure even with code 200, because the steps
                        // below read getData().
                        if (response == null || response.getCode() != 200 || response.getData() == null) {
                            callback.onError("系统信息返回非成功状态：" + (response != null ? response.getCode() : "null"));
                            return;
                        }
                        // 保存原始响应，供下次启动时 AdConfig.loadLocalConfig 恢复
                        context.getSharedPreferences("system_info", Context.MODE_PRIVATE)
                                .edit().putString("system_info_response", json).apply();
                        // Must come before SDK init, since PlacementIdUtil reads the placement IDs
                        // from this stored response.
                        MyApplication.setSystemInfoResponse(response);
                        AdConfig.setCurrentUserAdConfig(response.getData().getUserAdConfigNormal());
                        Log.i(TAG, "系统信息已保存并应用广告开关");
                        // The caller's success handling runs before the SDK init request below.
                        callback.onSuccess(response);
                        // 服务端广告ID已返回，初始化 Taku SDK
                        MyApplication.getContext().initTakuSDKAfterServerConfig();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onError("网络请求失败：" + e.getMessage());
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Only the HTTP code is passed on; the message is dropped.
                        callback.onError("系统信息请求失败 [" + code + "]");
                    }
                });
    }

    public interface SystemInfoCallback {
        void onSuccess(SystemInfoResponse response);

        void onError(String errorMessage);
    }
}
