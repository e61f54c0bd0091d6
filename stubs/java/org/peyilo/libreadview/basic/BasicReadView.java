package org.peyilo.libreadview.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 替身：阅读视图库 libreadview 的 BasicReadView（注册表中没有该库），只是一个空白 View，供阅读页布局加载。
 */
public class BasicReadView extends View {
    public BasicReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
