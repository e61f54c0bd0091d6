/*
 * Asks the device-risk SDK for a device identifier and hands it to the listener set on this
 * instance; the listener field is read when the result arrives, not when the request is made.
 */
package com.garlenor.niukoumanyou.utils;

import android.content.Context;
import android.util.Log;

import com.shumei.standin.DeviceRiskSdk;

/**
 * 数美设备风险 SDK 工具类：获取设备 boxId 并交给监听者
 */
public class SmRiskUtils {

    private static final String TAG = "SmRiskUtils";
    private SmRiskListener smRiskListener;

    public void setSmRiskListener(SmRiskListener listener) {
        this.smRiskListener = listener;
    }

    public void getBoxId(Context context) {
        DeviceRiskSdk.requestBoxId(context.getApplicationContext(), boxId -> {
            Log.i(TAG, "数美 boxId 获取成功: " + boxId);
            if (smRiskListener != null) {
                smRiskListener.onBoxId(boxId);
            }
        });
    }

    public interface SmRiskListener {
        void onBoxId(String boxId);
    }
}
