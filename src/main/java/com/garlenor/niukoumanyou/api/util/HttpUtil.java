/*
 * Wraps one shared OkHttpClient so callers can send GET or JSON POST requests asynchronously, with
 * or without a token header, and get the outcome through HttpCallback. Each public request method
 * builds a Request.Builder and passes it to enqueue. enqueue adds the headers, queues the call and
 * routes the outcome to one of three callbacks. A single Gson instance also backs toJson and
 * fromJson. Callbacks run on OkHttp's worker threads, so callers must switch threads before
 * touching views.
 */
package com.garlenor.niukoumanyou.api.util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.garlenor.niukoumanyou.api.ApiConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP 工具类
 * 全局共用一个 OkHttpClient；回调在 OkHttp 的工作线程上执行
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    /**
     * Built once when the class loads, with timeouts in seconds from ApiConfig, so every request
     * shares one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(ApiConfig.Timeouts.CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(ApiConfig.Timeouts.READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(ApiConfig.Timeouts.WRITE_TIMEOUT, TimeUnit.SECONDS)
            .build();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * GET 请求（不带 Token）
     */
    public static void get(String url, HttpCallback callback) {
        enqueue(new Request.Builder().url(url).get(), null, callback);
    }

    public static void getWithToken(String url, String token, HttpCallback callback) {
        enqueue(new Request.Builder().url(url).get(), token, callback);
    }

    public static void postJson(String url, String json, HttpCallback callback) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(json, JSON)), null, callback);
    }

    public static void postJsonWithToken(String url, String json, String token, HttpCallback callback) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(json, JSON)), token, callback);
    }

    /**
     * 2xx 交给 onSuccess，其它状态码交给 onError，网络异常交给 onFailure
     */
    private static void enqueue(Request.Builder builder, String token, HttpCallback callback) {
        // Content-Type is set even on GET requests, which have no body; header() replaces any
        // earlier value of the same name instead of adding a second one.
        builder.header(ApiConfig.Headers.CONTENT_TYPE, JSON.toString());
        // A null token sends the request without the token header; an empty string would still be
        // sent as a header value.
        if (token != null) {
            builder.header(ApiConfig.Headers.SATOKEN, token);
        }
        Request request = builder.build();
        // enqueue returns at once; later either onFailure or onResponse fires on a background
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "请求失败: " + request.url() + " - " + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String body;
                try {
                    // The body can be read only once, and string() loads it fully into memory; a
                    // missing body becomes "", so onSuccess and onError never get null from this
                    // path.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                } finally {
                    // finally closes the response whether reading worked or threw, so the
                    // connection is released; code and status stay readable afterwards because
                    // they live on the Response object.
                    response.close();
                }
                // isSuccessful covers codes 200 to 299; for example, a 404 goes to onError with
                // the server's body text as the message, while a body-read failure returned above
                // and never gets here.
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    Log.w(TAG, "请求返回错误状态: " + request.url() + " - " + response.code());
                    callback.onError(response.code(), body);
                }
            }
        });
    }

    /**
     * onFailure receives I/O errors such as no connection, a timeout or a failed body read;
     * onError receives a non-2xx status code with its body text.
     */
    public interface HttpCallback {
        void onSuccess(String body);

        void onFailure(Exception e);

        void onError(int code, String message);
    }
}
