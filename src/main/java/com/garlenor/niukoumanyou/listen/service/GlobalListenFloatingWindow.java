/*
 * Adds a small bar to a given ViewGroup that shows the current book name from ListenStateManager,
 * with a close control. The close control clears the current book and removes the bar. The shared
 * instance holds no state of its own; a view tag is what keeps a root from getting two bars.
 */
package com.garlenor.niukoumanyou.listen.service;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlenor.niukoumanyou.listen.engine.ListenBook;
import com.garlenor.niukoumanyou.listen.engine.ListenStateManager;

/**
 * 全局听书悬浮球：在页面上显示当前听书的书名，关闭按钮结束听书任务并移除悬浮球
 */
public class GlobalListenFloatingWindow {

    private static final String TAG = "GlobalListenFloating";
    private static final String BALL_TAG = "global_listen_ball";
    private static GlobalListenFloatingWindow instance;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized GlobalListenFloatingWindow getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalListenFloatingWindow();
        }
        return instance;
    }

    /**
     * 在 root 上显示悬浮球；已显示时不重复添加
     */
    public void show(ViewGroup root) {
        ListenBook book = ListenStateManager.INSTANCE.getCurrentBook();
        // Nothing is shown when no book is set; findViewWithTag searches root and all its
        // descendants, so calling show again on the same root does nothing.
        if (book == null || root.findViewWithTag(BALL_TAG) != null) {
            return;
        }
        Context context = root.getContext();
        LinearLayout ball = new LinearLayout(context);
        ball.setTag(BALL_TAG);
        ball.setGravity(Gravity.CENTER_VERTICAL);
        ball.setBackgroundColor(Color.parseColor("#CC2196F3"));
        // Converts 8dp to pixels; at density 2.0, pad is 16px, which gives 32px left padding and a
        // 160px bottom margin below.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        ball.setPadding(pad * 2, pad, pad, pad);

        TextView name = new TextView(context);
        name.setText(book.getName());
        name.setTextColor(Color.WHITE);
        ball.addView(name);

        TextView close = new TextView(context);
        close.setText("✕");
        close.setTextColor(Color.WHITE);
        close.setPadding(pad * 2, 0, pad, 0);
        // Closing ends listening globally, not only this bar, so bars already added to other roots
        // stay visible until removed there.
        close.setOnClickListener(v -> {
            Log.i(TAG, "关闭悬浮球，结束听书任务");
            ListenStateManager.INSTANCE.setCurrentBook(null);
            root.removeView(ball);
        });
        ball.addView(close);

        // The gravity takes effect when root is a FrameLayout and places the bar in the bottom end
        // corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM);
        params.bottomMargin = pad * 10;
        root.addView(ball, params);
        Log.i(TAG, "悬浮球已显示: " + book.getName());
    }
}
