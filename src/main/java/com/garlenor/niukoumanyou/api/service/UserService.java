/*
 * Wraps the user-related HTTP endpoints: login, token validation, user info, and reporting that
 * the app was opened or closed. Each public call reads the token from TokenManager, sends the
 * request through HttpUtil, and answers through a small callback interface with either a result or
 * an error string. A successful login saves the token first, then loads ad configuration into
 * AdConfig and reports the app opening. The record ID returned by the open call is stored in the
 * "app_info" SharedPreferences under "open_app_id", which callCloseApp later reads, and a static
 * flag lets openApp go out once per process across all instances.
 */
package com.garlenor.niukoumanyou.api.service;

import android.content.Context;
import android.util.Log;

import com.garlenor.niukoumanyou.AdConfig;
import com.garlenor.niukoumanyou.api.manager.TokenManager;
import com.garlenor.niukoumanyou.api.model.AdConfigResponse;
import com.garlenor.niukoumanyou.api.model.CommonResponse;
import com.garlenor.niukoumanyou.api.model.LoginRequest;
import com.garlenor.niukoumanyou.api.model.LoginResponse;
import com.garlenor.niukoumanyou.api.util.HttpUtil;

import org.json.JSONObject;

/**
 * 用户服务
 * 处理登录、Token校验、用户信息等接口调用
 */
public class UserService {

    private static final String TAG = "UserService";
    /**
     * Needed beyond construction: both the openApp success path and callCloseApp open the
     * "app_info" preferences through it.
     */
    private Context context;
    /**
     * Every request method reads its token through this instance, and login and validation write
     * the returned token back through it.
     */
    private TokenManager tokenManager;

    // 标记是否已经调用过打开 APP 接口（进程内只调用一次）
    private static boolean hasCalledOpenApp = false;

    /**
     * 构造函数
     * @param context 上下文
     */
    public UserService(Context context) {
        this.context = context;
        this.tokenManager = TokenManager.getInstance(context);
    }

    /**
     * 登录
     * 调用登录接口，成功后自动保存Token
     *
     * @param request 登录请求参数
     * @param callback 回调接口
     */
    public void login(LoginRequest request, final LoginCallback callback) {
        // The outer try covers building the request before any network call; a null request throws
        // at toString() and is reported with the "构造请求失败：" prefix, while errors inside the HTTP
        // callbacks are handled by their own catches.
        try {
            Log.d(TAG, "login: " + request.toString());
            String jsonBody = HttpUtil.toJson(request);
            Log.d(TAG, "登录请求 JSON: " + jsonBody);

            HttpUtil.postJson("https://novel-api.example/api/novel/login/new/login", jsonBody, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Log.i(TAG, "=== 登录接口响应 ===");
                        // maskToken hides the token value so the raw response can be logged
                        // without exposing it.
                        Log.i(TAG, "原始响应：" + maskToken(response));

                        LoginResponse loginResponse = HttpUtil.fromJson(response, LoginResponse.class);

                        // If parsing yields null, this toString() throws and the catch below
                        // reports it as a parse failure instead of saving anything.
                        Log.d(TAG, "登录响应：" + loginResponse.toString());
                        // The token must be saved before fetchAdConfig and callOpenAppAfterLogin
                        // run, because both read it back through tokenManager.getToken();
                        // reordering would hand them the previous or an empty token.
                        tokenManager.saveToken(loginResponse);
                        Log.d(TAG, "Token 已自动保存");
                        Log.d(TAG, "风险状态：" + loginResponse.getRiskStatus());
                        Log.d(TAG, "umInit标识：" + loginResponse.isUmInit());

                        // 登录成功后，调用广告配置服务
                        fetchAdConfig();

                        // 登录成功后，调用打开 APP 接口
                        callOpenAppAfterLogin();

                        // Both follow-up calls only log their own failures, so the caller sees
                        // success regardless of them. An exception thrown from the caller's
                        // onSuccess is caught below, which then also calls onError.
                        if (callback != null) {
                            callback.onSuccess(loginResponse);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析登录响应失败：" + e.getMessage(), e);
                        if (callback != null) {
                            callback.onError("解析响应失败：" + e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "登录请求失败：" + e.getMessage(), e);
                    if (callback != null) {
                        callback.onError("网络请求失败：" + e.getMessage());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "登录失败，错误码：" + code + ", 错误信息：" + message);
                    if (callback != null) {
                        callback.onError("登录失败 [" + code + "]: " + message);
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "构造登录请求失败：" + e.getMessage(), e);
            if (callback != null) {
                callback.onError("构造请求失败：" + e.getMessage());
            }
        }
    }

    /**
     * 登录校验并获取 umid
     *
     * @param callback 回调接口
     */
    public void loginValidAndUmid(final LoginValidCallback callback) {
        try {
            String token = tokenManager.getToken();
            // With no stored token nothing is sent; the callback gets onError("Token为空") at once.
            if (token == null || token.isEmpty()) {
                Log.w(TAG, "Token为空，跳过token校验");
                if (callback != null) {
                    callback.onError("Token为空");
                }
                return;
            }
            Log.d(TAG, "loginValidAndUmid: " + "https://novel-api.example/api/novel/user/loginValidAndUmid");
            // 调用登录校验接口（GET 请求）
            HttpUtil.getWithToken("https://novel-api.example/api/novel/user/loginValidAndUmid", token, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        Log.i(TAG, "Token校验响应：" + maskToken(response));
                        LoginResponse loginResponse = HttpUtil.fromJson(response, LoginResponse.class);

                        // saveToken runs only when the response carries a non-empty token;
                        // otherwise this method leaves the stored token as it was and still
                        // reports success.
                        if (loginResponse.getToken() != null && !loginResponse.getToken().isEmpty()) {
                            tokenManager.saveToken(loginResponse);
                        }
                        if (callback != null) {
                            callback.onSuccess(loginResponse);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析Token校验响应失败：" + e.getMessage(), e);
                        if (callback != null) {
                            // Unlike login, errors here pass the bare exception message without a
                            // prefix.
                            callback.onError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "Token校验请求失败：" + e.getMessage(), e);
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // Only the code reaches the callback; the server message is not logged or
                    // forwarded here.
                    Log.e(TAG, "Token校验失败，错误码：" + code);
                    if (callback != null) {
                        callback.onError("Token校验失败 [" + code + "]");
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Token校验异常：" + e.getMessage(), e);
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * 获取用户信息
     * 获取当前登录用户的详细信息，原始响应交给回调
     *
     * @param callback 回调接口
     */
    public void findUserInfo(final FindUserInfoCallback callback) {
        try {
            String token = tokenManager.getToken();
            if (token == null || token.isEmpty()) {
                Log.w(TAG, "Token为空，无法获取用户信息");
                if (callback != null) {
                    callback.onError("Token为空");
                }
                return;
            }
            Log.d(TAG, "findUserInfo: " + "https://novel-api.example/api/novel/user/findUserInfo");
            // 调用获取用户信息接口（GET 请求）
            HttpUtil.getWithToken("https://novel-api.example/api/novel/user/findUserInfo", token, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    // The response is neither parsed nor masked; the raw string goes straight to
                    // the caller.
                    Log.i(TAG, "用户信息响应：" + response);
                    if (callback != null) {
                        // The caller receives the unparsed body and must do its own parsing.
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "获取用户信息失败：" + e.getMessage(), e);
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "获取用户信息失败，错误码：" + code);
                    if (callback != null) {
                        // As with validation, only the code is forwarded, e.g. "获取用户信息失败 [500]".
                        callback.onError("获取用户信息失败 [" + code + "]");
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "获取用户信息异常：" + e.getMessage(), e);
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * 获取广告配置
     * 调用广告配置服务，获取广告配置信息
     */
    private void fetchAdConfig() {
        try {
            // A new AdvertisementService is built per call, and the token must be set on it before
            // getAdConfig is called.
            AdvertisementService advertisementService = new AdvertisementService();

            // 获取登录后的有效token
            String authToken = tokenManager.getToken();

            if (authToken != null && !authToken.isEmpty()) {
                advertisementService.setAuthToken(authToken);

                // 调用获取广告配置接口
                advertisementService.getAdConfig(new AdvertisementService.AdConfigCallback() {
                    @Override
                    public void onSuccess(AdConfigResponse response) {
                        Log.i(TAG, "广告配置获取成功" + response);

                        // A null response or null data is only logged; AdConfig then keeps
                        // whatever it held before.
                        if (response != null && response.getData() != null) {
                            Log.i(TAG, "广告配置已更新 - 配置名称: " + response.getData().getConfigName());
                            Log.i(TAG, "广告数量: " + response.getData().getNumberOfAds());
                            Log.i(TAG, "状态类型: " + response.getData().getStatusType());
                            Log.i(TAG, "背景图片URL: " + response.getData().getImageOfAds());

                            // 将接口返回的数据保存到AdConfig类中
                            AdConfig.updateFromServer(response.getData());
                            Log.i(TAG, "广告配置已保存到本地，可通过AdConfig.getServerImageOfAds()获取背景图片");
                        } else {
                            Log.w(TAG, "广告配置响应数据为空");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The failure is logged only; there is no retry and nothing reaches the
                        // login caller.
                        Log.e(TAG, "获取广告配置失败: " + error);
                        // 获取失败只记录日志，不影响登录流程
                    }
                });
            } else {
                Log.w(TAG, "没有有效的token，跳过广告配置获取");
            }
        } catch (Exception e) {
            // Without this catch an exception here would reach login's inner catch and turn a
            // successful login into a parse-failure error.
            Log.e(TAG, "调用广告配置失败：" + e.getMessage(), e);
            // 即使调用失败，也不影响登录流程
        }
    }

    /**
     * 登录成功后调用打开 APP 接口
     * 告知服务器用户打开了 APP，并获取记录 ID
     */
    private void callOpenAppAfterLogin() {
        try {
            // 获取登录后的有效 token
            String authToken = tokenManager.getToken();

            if (authToken == null || authToken.isEmpty()) {
                Log.w(TAG, "Token 为空，跳过打开APP 接口调用");
                return;
            }

            // 进程内只调用一次
            synchronized (UserService.class) {
                // Checking and setting the static flag inside one block on the class object means
                // two logins on different threads or instances cannot both pass.
                if (hasCalledOpenApp) {
                    Log.d(TAG, "打开 APP 接口已调用过，不再重复调用");
                    return;
                }
                // The flag is set before the request goes out and is never reset, so a failed
                // openApp is not retried in this process and later logins skip it, leaving any
                // earlier "open_app_id" in place.
                hasCalledOpenApp = true;
            }

            Log.d(TAG, "=== 开始调用打开APP 接口 ===");
            Log.d(TAG, "请求 URL: " + "https://novel-api.example/api/novel/system/openApp");
            Log.d(TAG, "请求体：" + "{}");
            // Only up to the first six characters are logged: a 32-character token shows six, a
            // 4-character token shows all four.
            Log.d(TAG, "Token: " + authToken.substring(0, Math.min(6, authToken.length())) + "...");

            // 调用打开 APP 接口
            HttpUtil.postJsonWithToken("https://novel-api.example/api/novel/system/openApp", "{}", authToken,
                    new HttpUtil.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                Log.d(TAG, "打开APP 接口响应：" + response);
                                CommonResponse commResponse = HttpUtil.fromJson(response, CommonResponse.class);

                                // 检查响应是否成功
                                if (commResponse != null && commResponse.getCode() == 200) {
                                    // The data field of the common response is taken as the record
                                    // ID string that callCloseApp later sends back.
                                    String recordsId = commResponse.getData();
                                    Log.d(TAG, "打开APP 接口调用成功，返回的 ID: " + recordsId);

                                    // A null or empty ID is not written, so any ID saved earlier
                                    // stays.
                                    if (recordsId != null && !recordsId.isEmpty()) {
                                        // 保存记录 ID 到 SharedPreferences
                                        android.content.SharedPreferences sharedPreferences =
                                                context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
                                        // apply() writes asynchronously; callCloseApp reads the
                                        // same file and key.
                                        sharedPreferences.edit().putString("open_app_id", recordsId).apply();
                                        Log.d(TAG, "打开APP 的 ID 已保存到 SharedPreferences: " + recordsId);
                                    }
                                } else {
                                    // Any code other than 200, or a null parse result, is only
                                    // logged and nothing is stored.
                                    Log.w(TAG, "打开APP 接口返回非成功状态：" +
                                            (commResponse != null ? commResponse.getCode() : "null"));
                                }
                            } catch (Exception e) {
                                // Parse failures end here with a log entry; no caller is notified
                                // because this call has no callback.
                                Log.e(TAG, "解析打开APP 响应失败：" + e.getMessage(), e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "打开APP 接口请求失败：" + e.getMessage(), e);
                        }

                        @Override
                        public void onError(int code, String message) {
                            Log.e(TAG, "打开APP 接口响应错误，错误码：" + code + ", 错误信息：" + message);
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "调用打开APP 接口异常：" + e.getMessage(), e);
        }
    }

    /**
     * 调用关闭 APP 接口
     * 告知服务器用户退出了 APP
     */
    public void callCloseApp() {
        try {
            // 获取打开 APP 时保存的记录 ID
            android.content.SharedPreferences sharedPreferences = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
            // The "" default makes a missing key take the same skip path as an empty stored ID.
            String recordsId = sharedPreferences.getString("open_app_id", "");

            if (recordsId == null || recordsId.isEmpty()) {
                Log.w(TAG, "recordsId 为空，跳过关闭 APP 接口调用");
                return;
            }

            // 获取登录 token
            String authToken = tokenManager.getToken();

            // Both an ID and a token are required; either one missing skips the request without
            // any network call.
            if (authToken == null || authToken.isEmpty()) {
                Log.w(TAG, "Token 为空，跳过关闭 APP 接口调用");
                return;
            }

            // 构造请求体
            String requestBody = "{\"recordsId\":" + JSONObject.quote(recordsId) + "}";

            Log.d(TAG, "=== 开始调用关闭 APP 接口 ===");
            Log.d(TAG, "请求 URL: " + "https://novel-api.example/api/novel/system/closeApp");
            // The body was built with JSONObject.quote, which adds the surrounding quotes and
            // escapes quotes and backslashes, so ID abc becomes {"recordsId":"abc"}.
            Log.d(TAG, "请求体：" + requestBody);
            Log.d(TAG, "Token: " + authToken.substring(0, Math.min(6, authToken.length())) + "...");

            // 调用关闭 APP 接口
            HttpUtil.postJsonWithToken("https://novel-api.example/api/novel/system/closeApp", requestBody, authToken,
                    new HttpUtil.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                Log.d(TAG, "关闭 APP 接口响应：" + response);
                                // Success is judged by code 200 in the parsed body, the same rule
                                // the open call uses.
                                CommonResponse commResponse = HttpUtil.fromJson(response, CommonResponse.class);

                                // 检查响应是否成功
                                if (commResponse != null && commResponse.getCode() == 200) {
                                    Log.d(TAG, "关闭 APP 接口调用成功");
                                } else {
                                    Log.w(TAG, "关闭 APP 接口返回非成功状态：" +
                                            (commResponse != null ? commResponse.getCode() : "null"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "解析关闭 APP 响应失败：" + e.getMessage(), e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // No branch here clears "open_app_id", so a later call sends the same
                            // ID again.
                            Log.e(TAG, "关闭 APP 接口请求失败：" + e.getMessage(), e);
                        }

                        @Override
                        public void onError(int code, String message) {
                            // Errors are only logged; callCloseApp returns before the request
                            // completes and never reports the outcome.
                            Log.e(TAG, "关闭 APP 接口响应错误，错误码：" + code + ", 错误信息：" + message);
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "调用关闭 APP 接口异常：" + e.getMessage(), e);
        }
    }

    /**
     * 日志用：隐去响应中的 token
     */
    private static String maskToken(String response) {
        // The pattern allows whitespace around the colon, e.g. {"token" : "abc","id":1} becomes
        // {"token":"***","id":1}; a null response stays null.
        return response == null ? null : response.replaceAll("\"token\"\\s*:\\s*\"[^\"]*\"", "\"token\":\"***\"");
    }

    // ================== 回调接口定义 ==================

    /**
     * 登录回调
     */
    public interface LoginCallback {
        /**
         * Receives the parsed response after the token has already been saved.
         */
        void onSuccess(LoginResponse response);
        /**
         * Receives a message whose prefix tells the failure type: request building, parsing,
         * network, or a server code.
         */
        void onError(String error);
    }

    /**
     * Token校验回调
     */
    public interface LoginValidCallback {
        /**
         * Called whether or not the response carried a new token.
         */
        void onSuccess(LoginResponse response);
        void onError(String error);
    }

    /**
     * 获取用户信息回调
     */
    public interface FindUserInfoCallback {
        /**
         * Receives the raw response body, unparsed.
         */
        void onSuccess(String response);
        void onError(String error);
    }
}
