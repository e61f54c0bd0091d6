package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 替身：Taku/AnyThink 广告 SDK 的原生广告容器视图。
 */
public class ATNativeView extends FrameLayout {
    public ATNativeView(Context context) {
        super(context);
    }
}
