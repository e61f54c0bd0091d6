/*
 * Runs the app as a user would and writes two screenshots instead of asserting: the consent screen
 * after one second, then the main screen twelve seconds after agree is tapped. Between steps it
 * alternates real sleeps with main-looper idling, so network threads make progress in real time
 * while posted UI work also runs. NATIVE graphics mode and the fixed 360x720 dp configuration let
 * views draw real pixels at a known size.
 */
package com.garlenor.niukoumanyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * 启动应用（README 的启动命令：bash stubs/with-api.sh mvn -B test -Dtest=AppStart）：
 * Robolectric 作为宿主先创建 MyApplication，再打开启动页；截图同意页，点击“同意”，运行主线程与网络几秒后截图主页。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric log output goes to stdout, so the app's log can be read from the console
        // during the run.
        ShadowLog.stream = System.out;
        ActivityController<PrivacyConsentActivity> consent = Robolectric.buildActivity(PrivacyConsentActivity.class).setup();
        run(1);
        capture(consent.get(), "consent.png");

        consent.get().findViewById(R.id.btn_agree).performClick();
        // Built from the intent the consent activity started, so whatever that intent carries
        // reaches MainActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(consent.get()).getNextStartedActivity()).setup();
        run(12);
        capture(main.get(), "main.png");
    }

    /** 让主线程与网络线程运行若干秒 */
    private static void run(int seconds) throws InterruptedException {
        // Four 250 ms steps per second: the sleep gives other threads real time, and idleFor
        // advances the paused main looper by the same amount.
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static void capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a width or height of 0 would make createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The result of mkdirs is ignored, since it also returns false when the directory already
        // exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("截图已保存: target/screenshots/" + name);
    }
}
