package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

/**
 * 替身：Taku/AnyThink 广告 SDK 的初始化入口（注册表中没有该 SDK），只含应用调用的成员。
 */
public class ATSDK {
    private static boolean inited;

    /**
     * Only sets a flag and logs; no SDK setup happens.
     */
    public static void init(Context context, String appId, String appKey) {
        inited = true;
        Log.i("ATSDK", "stand-in init appId=" + appId);
    }

    public static boolean isInited() {
        return inited;
    }
}
