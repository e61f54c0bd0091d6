/*
 * Fetches a remote JSON configuration and picks entries from it. fetchWelfareConfig turns
 * HttpUtil's three outcomes into either the parsed root object or a failure message.
 * matchWelfareConfig then selects the entry for a channel pair from its configs array, and
 * pickRandomTab0Link picks one link from that entry. Both helpers accept null input and return
 * null instead of throwing.
 */
package com.garlenor.niukoumanyou.utils;

import com.garlenor.niukoumanyou.api.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 工具类：远程配置（tab 显隐、广告开关、商城链接、福利页）的获取与匹配
 */
public class Tools {

    /**
     * One Random is shared by all picks; java.util.Random is thread-safe.
     */
    private static final Random random = new Random();

    /**
     * 获取远程配置 JSON（不带 Token），回调在网络线程上执行
     */
    public static void fetchWelfareConfig(String url, WelfareConfigCallback callback) {
        HttpUtil.get(url, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                JSONObject root;
                try {
                    // A body that is not a JSON object, such as an array or an empty string, fails
                    // here and reaches onFailure as a parse message.
                    root = new JSONObject(body);
                } catch (JSONException e) {
                    callback.onFailure("配置解析失败: " + e.getMessage());
                    return;
                }
                callback.onSuccess(root);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure("配置请求失败: " + e.getMessage());
            }

            @Override
            public void onError(int code, String message) {
                // The response body is dropped; only the status code goes into the message.
                callback.onFailure("配置请求失败 [" + code + "]");
            }
        });
    }

    /**
     * 返回 configs 中第一个渠道号与子渠道号都匹配的配置，没有则返回 null
     */
    public static JSONObject matchWelfareConfig(JSONObject root, int channel, int subChannel) {
        JSONArray configs = root != null ? root.optJSONArray("configs") : null;
        if (configs == null) {
            return null;
        }
        for (int i = 0; i < configs.length(); i++) {
            JSONObject item = configs.optJSONObject(i);
            // optInt falls back to -1 when a key is missing or not numeric, so an entry without
            // channel matches only when the caller passes -1; channel 3, subChannel 0 matches
            // {"channel":3,"subChannel":0} but not an entry lacking subChannel.
            if (item != null && item.optInt("channel", -1) == channel && item.optInt("subChannel", -1) == subChannel) {
                return item;
            }
        }
        return null;
    }

    /**
     * 从 tab0Links 中随机选择一个非空链接，没有则返回 null
     */
    public static String pickRandomTab0Link(JSONObject item) {
        JSONArray links = item != null ? item.optJSONArray("tab0Links") : null;
        if (links == null) {
            return null;
        }
        List<String> candidates = new ArrayList<>();
        for (int i = 0; i < links.length(); i++) {
            // JSON null becomes empty and is skipped, other values are turned into strings and
            // trimmed, so ["", " a ", null] leaves only "a".
            String link = links.isNull(i) ? "" : links.optString(i).trim();
            if (!link.isEmpty()) {
                candidates.add(link);
            }
        }
        return candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));
    }

    public interface WelfareConfigCallback {
        void onSuccess(JSONObject root);

        void onFailure(String errorMessage);
    }
}
