/*
 * Buffers ad events from callers in a shared list and uploads them as one JSON batch carrying the
 * user's token. recordAdEvent appends under a lock and flushes once ten or more events are
 * waiting. flushPendingBehaviors snapshots the buffer, clears it and posts the snapshot through
 * HttpUtil. init must run first: without a context no token is read and nothing is sent, though
 * events keep piling up.
 */
package com.garlenor.niukoumanyou.utils;

import android.content.Context;
import android.util.Log;

import com.garlenor.niukoumanyou.api.ApiConfig;
import com.garlenor.niukoumanyou.api.manager.TokenManager;
import com.garlenor.niukoumanyou.api.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告行为上报
 * 记录广告代码报告的事件（触发点、广告位），攒够一批或 flush 时带 Token 上报
 */
public class AdBehaviorTracker {

    private static final String TAG = "AdBehaviorTracker";
    private static final int BATCH_SIZE = 10;
    private static AdBehaviorTracker instance;

    /**
     * Only the application context is stored, so the singleton does not keep an activity alive.
     */
    private Context context;
    private final List<JSONObject> pending = new ArrayList<>();

    public static synchronized AdBehaviorTracker getInstance() {
        if (instance == null) {
            instance = new AdBehaviorTracker();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Log.i(TAG, "广告行为上报已初始化");
    }

    /**
     * 记录一条广告事件
     */
    public void recordAdEvent(String adType, String event, AdTriggerPoint triggerPoint, String placementId) {
        int size;
        // The list's own monitor guards it, so records and flushes from different threads don't
        // interleave; size is read inside the lock, but the flush runs after leaving it.
        synchronized (pending) {
            try {
                // triggerPoint is dereferenced, so a null trigger point throws to the caller;
                // JSONObject.put with a null value removes the key, so a null adType or
                // placementId just leaves that field out.
                pending.add(new JSONObject()
                        .put("adType", adType)
                        .put("event", event)
                        .put("triggerPoint", triggerPoint.getValue())
                        .put("placementId", placementId)
                        .put("time", System.currentTimeMillis()));
            } catch (JSONException e) {
                Log.e(TAG, "记录广告事件失败", e);
            }
            size = pending.size();
        }
        // Once ten events are waiting, every further record tries a flush; without a token each
        // attempt returns early and the list keeps growing.
        if (size >= BATCH_SIZE) {
            flushPendingBehaviors();
        }
    }

    /**
     * 上报所有待上报的广告事件；没有待上报事件或没有 Token 时不发送
     */
    public void flushPendingBehaviors() {
        String token = context != null ? TokenManager.getInstance(context).getToken() : null;
        if (token == null) {
            Log.w(TAG, "未初始化或没有Token，暂不上报广告行为");
            return;
        }
        JSONArray records;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            // The events are copied into a new array before clearing, so the request carries a
            // snapshot; if the upload fails, those events are already gone and are not sent again.
            records = new JSONArray(pending);
            pending.clear();
        }
        // Produces {"records":[...]}, where each element has adType, event, triggerPoint,
        // placementId and time.
        String body = "{\"records\":" + records + "}";
        HttpUtil.postJsonWithToken(ApiConfig.BASE_URL + ApiConfig.Endpoints.AD_BEHAVIOR_RECORD, body, token,
                new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.i(TAG, "广告行为上报成功: " + response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "广告行为上报失败: " + e.getMessage());
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "广告行为上报错误 [" + code + "]: " + message);
                    }
                });
    }
}
