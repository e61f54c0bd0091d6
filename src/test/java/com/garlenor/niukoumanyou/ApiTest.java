/*
 * Exercises the network layer under Robolectric. Each test resets shared state, logs in when it
 * needs a token, starts asynchronous calls and then polls with TestSupport.await until a callback
 * holder or a stored preference shows the result. Callbacks write into AtomicReference holders or
 * arrays because they may run on another thread, and assertions run only after await has seen a
 * value. Order matters within tests: login comes before the token check, the user-info lookup and
 * the system-info fetch, and the open-app record id must be stored before close-app has anything
 * to send.
 */
package com.garlenor.niukoumanyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.anythink.core.api.ATSDK;
import com.garlenor.niukoumanyou.api.manager.TokenManager;
import com.garlenor.niukoumanyou.api.model.LoginResponse;
import com.garlenor.niukoumanyou.api.model.SystemInfoResponse;
import com.garlenor.niukoumanyou.api.service.SystemInfoService;
import com.garlenor.niukoumanyou.api.service.UserService;
import com.garlenor.niukoumanyou.api.util.HttpUtil;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Network layer against the API stand-in: login, token check, user info, open/close, HttpUtil, system info. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Application instance taken from Robolectric in each setUp, used for service construction and
     * SharedPreferences reads.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before anything is read, so no test sees tokens, preferences or flags left by
        // another.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private String openAppId() {
        // The empty default means no record yet, so callers poll with isEmpty until the open-app
        // call stores an id.
        return app.getSharedPreferences("app_info", 0).getString("open_app_id", "");
    }

    @Test
    public void loginSavesTokenOpenAppRecordAndAdConfig() throws Exception {
        String token = TestSupport.login();
        assertNotNull(token);
        // The record id and the ad config are written asynchronously after login, so both are
        // polled with a 10 s limit rather than asserted at once.
        TestSupport.await("openApp record id", 10000, () -> !openAppId().isEmpty());
        // A server status type of 1 is taken as the sign that the ad config arrived and was
        // applied.
        TestSupport.await("ad config", 10000, () -> AdConfig.getServerStatusType() == 1);
    }

    @Test
    public void tokenCheckAcceptsIssuedTokenAndRejectsOthers() throws Exception {
        String token = TestSupport.login();
        AtomicReference<String> result = new AtomicReference<>();
        UserService service = new UserService(app);
        service.loginValidAndUmid(new UserService.LoginValidCallback() {
            @Override public void onSuccess(LoginResponse response) { result.set("ok " + response.getShowUserId()); }
            @Override public void onError(String error) { result.set("error " + error); }
        });
        TestSupport.await("valid token", 10000, () -> result.get() != null);
        // The success branch prefixes "ok " to the shown user id, and the regex demands exactly
        // eight digits after it.
        assertTrue(result.get(), result.get().matches("ok \\d{8}"));
        // A successful check must leave the stored token exactly as login saved it.
        assertEquals(token, TokenManager.getInstance(app).getToken());
        // neither the login nor the check writes the token to the log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(token)));

        AtomicReference<String> info = new AtomicReference<>();
        service.findUserInfo(new UserService.FindUserInfoCallback() {
            @Override public void onSuccess(String response) { info.set(response); }
            @Override public void onError(String error) { info.set("error " + error); }
        });
        TestSupport.await("user info", 10000, () -> info.get() != null);
        // substring(3) drops the "ok " prefix, so "ok 12345678" becomes "12345678", and that id
        // must appear in the user-info body.
        assertTrue(info.get(), info.get().contains(result.get().substring(3)));

        // A response carrying a token the server never issued; saving it replaces the stored
        // token, so the next check is sent with it.
        LoginResponse forged = HttpUtil.fromJson("{\"code\":200,\"data\":{\"token\":\"forged\"}}", LoginResponse.class);
        TokenManager.getInstance(app).saveToken(forged);
        // Cleared so the next await waits for the new callback instead of seeing the earlier
        // result.
        result.set(null);
        service.loginValidAndUmid(new UserService.LoginValidCallback() {
            @Override public void onSuccess(LoginResponse response) { result.set("ok"); }
            @Override public void onError(String error) { result.set("error " + error); }
        });
        TestSupport.await("rejected token", 10000, () -> result.get() != null);
        // The rejection must arrive through onError, with the 401 status in its text.
        assertTrue(result.get(), result.get().contains("401"));
    }

    @Test
    public void closeAppSendsTheSavedRecordAndSkipsWithoutOne() throws Exception {
        UserService service = new UserService(app);
        // No record id is stored yet, and the log check below runs without await, so the skip must
        // be logged before callCloseApp returns.
        service.callCloseApp();
        assertTrue(TestSupport.logged("UserService", "recordsId 为空"));
        TestSupport.login();
        TestSupport.await("openApp record id", 10000, () -> !openAppId().isEmpty());
        service.callCloseApp();
        TestSupport.await("closeApp", 10000, () -> TestSupport.logged("UserService", "关闭 APP 接口调用成功"));
        // A second call resends the same record, which now comes back with a 404 status.
        service.callCloseApp();
        TestSupport.await("second closeApp", 10000, () -> TestSupport.logged("UserService", "关闭 APP 接口返回非成功状态：404"));
    }

    @Test
    public void httpUtilReportsSuccessErrorStatusAndFailure() throws Exception {
        // One slot per URL; n is an effectively final copy of i that the anonymous callback can
        // capture.
        String[] outcome = new String[3];
        // Each URL targets one callback: a reachable JSON file for onSuccess, the user-info
        // endpoint requested without login for onError, and port 9 on localhost, where nothing
        // answers, for onFailure.
        String[] urls = {"https://repo.example/demo-user/demo-box/raw/master/config.json",
                "https://novel-api.example/api/novel/user/findUserInfo", "https://localhost:9/none"};
        for (int i = 0; i < 3; i++) {
            int n = i;
            HttpUtil.get(urls[i], new HttpUtil.HttpCallback() {
                @Override public void onSuccess(String body) { outcome[n] = "success " + body; }
                @Override public void onFailure(Exception e) { outcome[n] = "failure"; }
                @Override public void onError(int code, String message) { outcome[n] = "error " + code; }
            });
        }
        // The three requests run concurrently, so the test waits until every slot is filled.
        TestSupport.await("three outcomes", 15000, () -> outcome[0] != null && outcome[1] != null && outcome[2] != null);
        assertTrue(outcome[0], outcome[0].startsWith("success") && outcome[0].contains("\"configs\""));
        assertEquals("error 401", outcome[1]);
        assertEquals("failure", outcome[2]);
    }

    @Test
    public void systemInfoIsStoredAppliedAndStartsTheAdSdk() throws Exception {
        TestSupport.login();
        // Switched off first, so the later assertTrue shows that applying system info turned it
        // back on.
        AdConfig.ENABLE_INTERSTITIAL_ADS = false;
        AtomicReference<SystemInfoResponse> result = new AtomicReference<>();
        new SystemInfoService(app).getSystemInfo(new SystemInfoService.SystemInfoCallback() {
            @Override public void onSuccess(SystemInfoResponse response) { result.set(response); }
            @Override public void onError(String errorMessage) { throw new AssertionError(errorMessage); }
        });
        // The callback and the ad SDK initialisation finish separately, so the test waits for
        // both.
        TestSupport.await("system info", 10000, () -> result.get() != null && ATSDK.isInited());
        // The raw response is persisted in the "system_info" preferences; the placement id string
        // shows the full body was stored.
        assertTrue(app.getSharedPreferences("system_info", 0).getString("system_info_response", "").contains("b_inter_890"));
        assertTrue(AdConfig.hasUserAdConfig());
        assertTrue(AdConfig.ENABLE_INTERSTITIAL_ADS);
        // The application must hold a response equal to the one the callback received.
        assertEquals(result.get(), MyApplication.getSystemInfoResponse());
        assertTrue(TestSupport.logged("MyApplication", "已预加载插屏广告，placementId: b_inter_890"));
    }

    @Test
    public void systemInfoWithoutTokenFails() throws Exception {
        AtomicReference<String> error = new AtomicReference<>();
        new SystemInfoService(app).getSystemInfo(new SystemInfoService.SystemInfoCallback() {
            @Override public void onSuccess(SystemInfoResponse response) { error.set("success"); }
            @Override public void onError(String errorMessage) { error.set(errorMessage); }
        });
        // Asserted without await: with no token the error arrives before getSystemInfo returns,
        // and the ad SDK is never started.
        assertEquals("Token为空", error.get());
        assertFalse(ATSDK.isInited());
    }
}
