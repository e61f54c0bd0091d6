/*
 * Reads ad placement IDs from the system-info response held by MyApplication. Absent values become
 * empty strings or an empty map, so callers test for empty instead of null. Results reflect
 * whatever response is held at call time; before one is set, every method returns an empty result.
 */
package com.garlenor.niukoumanyou.Taku;

import android.content.Context;

import com.garlenor.niukoumanyou.MyApplication;
import com.garlenor.niukoumanyou.api.model.SystemInfoResponse;

import java.util.Collections;
import java.util.Map;

/**
 * 广告位 ID 工具类
 * 所有广告位 ID 来自服务端系统信息；没有系统信息时返回空
 */
public class PlacementIdUtil {

    private static SystemInfoResponse.Data data() {
        SystemInfoResponse response = MyApplication.getSystemInfoResponse();
        // Null when no response has been stored yet or when it carries no data.
        return response != null ? response.getData() : null;
    }

    private static String orEmpty(String id) {
        return id != null ? id : "";
    }

    /**
     * 激励视频广告位：场景 -> 广告位 ID，通用场景的键为 "All"
     */
    public static Map<String, String> getRewardedVideoPlacements(Context context) {
        SystemInfoResponse.Data data = data();
        if (data == null || data.getRewardedVideoPlacements() == null) {
            // An immutable empty map, so callers cannot add to it.
            return Collections.emptyMap();
        }
        return data.getRewardedVideoPlacements();
    }

    public static String getRewardedVideoPlacementId(Context context) {
        // Only the "All" key is used; a map without it, or no map at all, yields an empty string.
        return orEmpty(getRewardedVideoPlacements(context).get("All"));
    }

    public static String getInterstitialPlacementId(Context context) {
        SystemInfoResponse.Data data = data();
        return data != null ? orEmpty(data.getInterstitialPlacementId()) : "";
    }

    public static String getSplashPlacementId(Context context) {
        SystemInfoResponse.Data data = data();
        return data != null ? orEmpty(data.getSplashPlacementId()) : "";
    }
}
