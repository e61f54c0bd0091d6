package com.shumei.standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 替身：数美设备风险 SDK（注册表中没有该 SDK），只含 SmRiskUtils 调用的成员。
 * 每台设备一个 boxId：首次生成后保存，之后一直返回同一个；在后台线程回调，如同真实 SDK 的异步返回。
 */
public class DeviceRiskSdk {

    public interface BoxIdCallback {
        void onBoxId(String boxId);
    }

    public static void requestBoxId(Context context, BoxIdCallback callback) {
        new Thread(() -> {
            SharedPreferences sp = context.getSharedPreferences("shumei_standin", Context.MODE_PRIVATE);
            String boxId = sp.getString("box_id", null);
            if (boxId == null) {
                boxId = "BX" + UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("box_id", boxId).commit();
            }
            callback.onBoxId(boxId);
        }).start();
    }
}
