/*
 * Covers startup: the privacy consent screen, MyApplication's login paths after
 * onPrivacyConsentGranted, device id collection, open and close reporting, and the two behaviour
 * trackers. The application object is the hub: consent calls into it, and it either checks a saved
 * token or logs in. It stores the uid in the "user_info" preferences, broadcasts it and fetches
 * system info, which starts the ad SDK. Most checks poll TestSupport.await on stored preferences
 * or log lines, because these steps finish on other threads.
 */
package com.garlenor.niukoumanyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.anythink.core.api.ATSDK;
import com.garlenor.niukoumanyou.api.manager.TokenManager;
import com.garlenor.niukoumanyou.api.model.LoginResponse;
import com.garlenor.niukoumanyou.api.util.HttpUtil;
import com.garlenor.niukoumanyou.utils.AdBehaviorTracker;
import com.garlenor.niukoumanyou.utils.AdTriggerPoint;
import com.garlenor.niukoumanyou.utils.DeviceIDManager;
import com.garlenor.niukoumanyou.utils.UserBehaviorTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Start-up: privacy gate, login through MyApplication, device ids, open/close reporting, trackers. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The cast relies on Robolectric creating MyApplication as the application object.
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    private String uid() {
        // null until a login stores the uid.
        return app.getSharedPreferences("user_info", 0).getString("user_uid", null);
    }

    @Test
    public void consentAgreeStoresItStartsTheSdksAndOpensMain() {
        ActivityController<PrivacyConsentActivity> c = Robolectric.buildActivity(PrivacyConsentActivity.class).setup();
        // Consent storing, the SDK-init log, the started MainActivity and finishing are all
        // asserted without waiting, so they happen within the click.
        c.get().findViewById(R.id.btn_agree).performClick();
        assertTrue(app.getSharedPreferences("privacy_prefs", 0).getBoolean("privacy_consent", false));
        assertTrue(TestSupport.logged("MyApplication", "=== 隐私敏感SDK初始化完成 ==="));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(c.get().isFinishing());

        // consent stored: the launcher goes straight on to the main screen
        ActivityController<PrivacyConsentActivity> again = Robolectric.buildActivity(PrivacyConsentActivity.class).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentDisagreeLeavesWithoutConsent() {
        ActivityController<PrivacyConsentActivity> c = Robolectric.buildActivity(PrivacyConsentActivity.class).setup();
        c.get().findViewById(R.id.btn_disagree).performClick();
        assertTrue(c.get().isFinishing());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // contains rather than getBoolean, so even a stored false fails the test.
        assertFalse(app.getSharedPreferences("privacy_prefs", 0).contains("privacy_consent"));
        // The init-start log must be absent, so declining never begins SDK initialisation.
        assertFalse(TestSupport.logged("MyApplication", "开始初始化隐私敏感SDK"));
    }

    @Test
    public void startWithoutTokenLogsInByBoxIdAndAppliesSystemInfo() throws Exception {
        app.onPrivacyConsentGranted();
        // Called directly, without the consent screen; the uid, system info and SDK start are
        // awaited together, for up to 20 s.
        TestSupport.await("boxId login and system info", 20000, () -> uid() != null && MyApplication.hasSystemInfo() && ATSDK.isInited());
        // With no saved token, the log line names the boxId login type.
        assertTrue(TestSupport.logged("MyApplication", "loginType=2(boxId)"));
        assertTrue(TokenManager.getInstance(app).getToken() != null);
        assertTrue(uid().matches("\\d{8}"));
        List<String> broadcasts = new ArrayList<>();
        // Recorded as "action=uid" strings so the list can be searched and printed on failure.
        for (Intent i : shadowOf(app).getBroadcastIntents()) broadcasts.add(i.getAction() + "=" + i.getStringExtra("user_uid"));
        assertTrue(broadcasts.toString(), broadcasts.contains("com.garlenor.niukoumanyou.USER_INFO_UPDATED=" + uid()));
        TestSupport.await("openApp record", 10000, () -> !app.getSharedPreferences("app_info", 0).getString("open_app_id", "").isEmpty());

        // leaving the app closes the open record
        app.onTerminate();
        TestSupport.await("closeApp", 10000, () -> TestSupport.logged("UserService", "关闭 APP 接口调用成功"));
    }

    @Test
    public void startWithValidTokenOnlyChecksIt() throws Exception {
        String token = TestSupport.login();
        app.onPrivacyConsentGranted();
        // A valid saved token goes through the check path only.
        TestSupport.await("token check", 10000, () -> TestSupport.logged("MyApplication", "✅ Token校验成功"));
        TestSupport.await("uid and system info", 10000, () -> uid() != null && MyApplication.hasSystemInfo());
        assertEquals(token, TokenManager.getInstance(app).getToken());
        // The login-trigger log must be absent.
        assertFalse(TestSupport.logged("MyApplication", "触发登录"));
    }

    @Test
    public void startWithRejectedTokenClearsItAndLogsInAgain() throws Exception {
        // A token the server never issued, so the check fails and MyApplication has to log in
        // again.
        TokenManager.getInstance(app).saveToken(HttpUtil.fromJson("{\"data\":{\"token\":\"stale\"}}", LoginResponse.class));
        app.onPrivacyConsentGranted();
        TestSupport.await("full login", 20000, () -> TestSupport.logged("MyApplication", "✅ 登录成功"));
        assertTrue(TestSupport.logged("MyApplication", "Token校验失败"));
        String token = TokenManager.getInstance(app).getToken();
        // A newly issued token has replaced "stale".
        assertTrue(token != null && !token.equals("stale"));
    }

    @Test
    public void deviceIdsFallBackFromOaidToUmidAndKeepOneBoxId() throws Exception {
        DeviceIDManager ids = DeviceIDManager.getInstance();
        ids.startCollectDeviceId(app);
        TestSupport.await("OAID answer", 10000, () -> TestSupport.logged("DeviceIDManager", "onGetOaid"));
        // a listener that registers after the (invalid) answer still hears about it
        String[] oaid = new String[1];
        // Registered after the invalid answer, and checked without waiting, so the stored error is
        // delivered during this call.
        ids.getOaidAsync(app, new DeviceIDManager.OaidListener() {
            @Override public void onSuccess(String value) { oaid[0] = "ok"; }
            @Override public void onError(String msg) { oaid[0] = msg; }
        });
        assertEquals("OAID invalid", oaid[0]);

        String[] umid = new String[1];
        // With no UMID delivered, the listener receives the timeout error within the 8 s wait.
        ids.initUMConfigure(app);
        ids.getUmidAsync(app, new DeviceIDManager.UmidListener() {
            @Override public void onSuccess(String value) { umid[0] = "ok"; }
            @Override public void onError(String msg) { umid[0] = msg; }
        });
        TestSupport.await("UMID timeout", 8000, () -> umid[0] != null);
        assertEquals("getUmid timeout", umid[0]);

        String[] box = new String[2];
        // The first call may take time to produce an id; the second is asserted at once and must
        // return the same one.
        ids.getBoxIdAsync(app, id -> box[0] = id);
        TestSupport.await("boxId", 5000, () -> box[0] != null);
        ids.getBoxIdAsync(app, id -> box[1] = id);
        assertEquals(box[0], box[1]);
        // getBoxId returns the id already produced.
        assertEquals(box[0], ids.getBoxId());
    }

    @Test
    public void trackersSendWhatIsPendingAndNothingWhenEmpty() throws Exception {
        TestSupport.login();
        // A Kotlin companion singleton reached from Java through Companion.
        UserBehaviorTracker users = UserBehaviorTracker.Companion.getInstance();
        users.init(app);
        // Two consent-screen launches leave two pending behaviours, which the flush log reports as
        // "2".
        Robolectric.buildActivity(PrivacyConsentActivity.class).setup();
        Robolectric.buildActivity(PrivacyConsentActivity.class).setup();
        users.flushPendingBehaviors();
        TestSupport.await("behaviours sent", 10000, () -> TestSupport.logged("UserBehaviorTracker", "\"data\": \"2\""));

        AdBehaviorTracker ads = AdBehaviorTracker.getInstance();
        ads.init(app);
        // One recorded ad event, reported as "1" once flushed.
        ads.recordAdEvent("reward", "show", AdTriggerPoint.REWARDED_WELFARE, "b_reward_890");
        ads.flushPendingBehaviors();
        TestSupport.await("ad records sent", 10000, () -> TestSupport.logged("AdBehaviorTracker", "\"data\": \"1\""));

        // nothing pending: no request (an empty batch would come back as "0")
        users.flushPendingBehaviors();
        ads.flushPendingBehaviors();
        // With nothing sent there is no callback to wait for, so a fixed one-second sleep gives
        // any request time to log.
        Thread.sleep(1000);
        assertFalse(TestSupport.logged("UserBehaviorTracker", "\"data\": \"0\""));
        assertFalse(TestSupport.logged("AdBehaviorTracker", "\"data\": \"0\""));
    }
}
