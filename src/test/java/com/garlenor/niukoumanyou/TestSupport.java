/*
 * Shared helpers for the Robolectric tests. reset uses reflection to write static fields of app
 * singletons and flags, clearing state an earlier test left behind. await drives the main looper
 * until a condition holds, and the log helpers search Robolectric's captured log. login performs a
 * real UserService login and relies on await to run the callbacks posted to the main looper.
 */
package com.garlenor.niukoumanyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlenor.niukoumanyou.api.manager.TokenManager;
import com.garlenor.niukoumanyou.api.model.LoginRequest;
import com.garlenor.niukoumanyou.api.service.UserService;
import com.garlenor.niukoumanyou.listen.engine.ListenStateManager;
import com.garlenor.niukoumanyou.utils.DeviceIDManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Test helpers: reset the process-wide singletons between tests, wait for the network, log checks. */
final class TestSupport {

    /**
     * Each field is looked up by name, so renaming one of these fields makes reset throw
     * NoSuchFieldException instead of skipping it.
     */
    static void reset() throws Exception {
        // a login flow of the previous test may still wait for a device id: stop it from logging in now
        DeviceIDManager.getInstance().cleanListener();
        set(MyApplication.class, "hasLoggedIn", false);
        set(MyApplication.class, "systemInfoResponse", null);
        set(UserService.class, "hasCalledOpenApp", false);
        set(TokenManager.class, "instance", null);
        // All five DeviceIDManager fields are static, so ids an earlier test obtained would
        // otherwise still be present.
        for (String f : new String[]{"instance", "boxId", "oaid", "umid"}) set(DeviceIDManager.class, f, null);
        set(DeviceIDManager.class, "oaidAnswered", false);
        // All six ad switches go back to true, so a test that turned one off does not affect the
        // next one.
        for (String f : new String[]{"ENABLE_ADS", "ENABLE_REWARD_VIDEO_ADS", "ENABLE_SPLASH_ADS",
                "ENABLE_BANNER_ADS", "ENABLE_INTERSTITIAL_ADS", "ENABLE_NATIVE_ADS"}) set(AdConfig.class, f, true);
        set(AdConfig.class, "currentUserAdConfig", null);
        set(AdConfig.class, "serverAdConfig", null);
        set(com.garlenor.niukoumanyou.Taku.TakuSDKMgr.class, "instance", null);
        set(InterstitialAdManager.class, "instance", null);
        set(com.garlenor.niukoumanyou.utils.AdBehaviorTracker.class, "instance", null);
        set(com.garlenor.niukoumanyou.utils.UserBehaviorTracker.class, "instance", null);
        set(com.anythink.core.api.ATSDK.class, "inited", false);
        // ListenStateManager is reached through its INSTANCE, not reflection, so its current book
        // is cleared with its own setter.
        ListenStateManager.INSTANCE.setCurrentBook(null);
        // Without this, logged and countLogs could match lines written by an earlier test.
        ShadowLog.clear();
    }

    /**
     * Passing null as the target only works for static fields; an instance field makes Field.set
     * throw NullPointerException.
     */
    static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * getDeclaredField searches only the runtime class of target, so a field declared in a
     * superclass throws NoSuchFieldException.
     */
    static Object get(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Runs the main looper until the condition holds (network callbacks arrive on other threads). */
    static void await(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        // Each pass runs 50 ms of scheduled main-looper work, then sleeps 50 ms of real time so
        // background threads can post results; a 10000 ms timeout allows at most about 100 passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The last idle runs work posted just before the loop stopped, and only then is the
        // condition checked for the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for: " + what, condition.getAsBoolean());
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Every matching message is counted, so two identical lines give 2.
     */
    static long countLogs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /** Logs a fresh device in through UserService against the API stand-in; returns the stored token. */
    static String login() throws InterruptedException {
        LoginRequest request = new LoginRequest();
        // A random box id makes each call log in as a new device.
        request.setBoxId("BX" + UUID.randomUUID());
        request.setLoginType(2);
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // await can read.
        boolean[] done = new boolean[1];
        new UserService(RuntimeEnvironment.getApplication()).login(request, new UserService.LoginCallback() {
            @Override public void onSuccess(com.garlenor.niukoumanyou.api.model.LoginResponse response) { done[0] = true; }
            @Override public void onError(String error) { throw new AssertionError(error); }
        });
        await("login", 10000, () -> done[0]);
        // This is reached only after onSuccess; if success is never reported, await fails after 10
        // seconds.
        return TokenManager.getInstance(RuntimeEnvironment.getApplication()).getToken();
    }
}
