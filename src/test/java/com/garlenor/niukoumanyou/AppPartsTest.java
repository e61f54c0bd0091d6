/*
 * Checks smaller parts of the app under Robolectric, each test starting from TestSupport.reset:
 * view bindings, the Coil image loader the application supplies, TokenManager persistence, the
 * chapter content cache, DeviceUtil identity rules and keep-alive job scheduling. The token and
 * cache tests write to SharedPreferences or storage first. For the token, the TokenManager
 * singleton is then cleared through reflection, so a new instance has to read back what was
 * stored.
 */
package com.garlenor.niukoumanyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.LayoutInflater;

import com.garlenor.niukoumanyou.api.manager.TokenManager;
import com.garlenor.niukoumanyou.api.model.LoginResponse;
import com.garlenor.niukoumanyou.api.util.HttpUtil;
import com.garlenor.niukoumanyou.databinding.ActivityMainBinding;
import com.garlenor.niukoumanyou.databinding.ActivityPrivacyConsentBinding;
import com.garlenor.niukoumanyou.databinding.ActivityReadBinding;
import com.garlenor.niukoumanyou.service.KeepAliveJobService;
import com.garlenor.niukoumanyou.utils.DeviceUtil;

import java.util.List;

import coil.Coil;
import coil.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bindings, image loading, token storage, chapter cache, device ids and the keep-alive job. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bindingsInflateTheirLayouts() {
        // A set-up consent activity supplies a themed context for inflating the other layouts.
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(PrivacyConsentActivity.class).setup().get());
        // The main layout's bottom navigation holds four tab containers.
        assertEquals(4, ActivityMainBinding.inflate(inflater).layoutBottomNav.getChildCount());
        assertEquals("同意", ActivityPrivacyConsentBinding.inflate(inflater).btnAgree.getText().toString());
        ActivityReadBinding read = ActivityReadBinding.inflate(inflater);
        // In the read layout the drawer is the root view itself.
        assertEquals(read.getRoot(), read.drawerLayout);
        assertNotNull(read.readView);
    }

    @Test
    public void coilTakesTheApplicationImageLoader() {
        ImageLoader loader = Coil.imageLoader(app);
        assertNotNull(loader.getMemoryCache());
        // The disk cache directory name shows that the application's own loader is in use rather
        // than a default one.
        assertTrue(loader.getDiskCache().getDirectory().toString().endsWith("coil_image_cache"));
    }

    @Test
    public void tokenIsStoredKeptAgainstEmptyLoginsExpiresAndClears() throws Exception {
        TokenManager tokens = TokenManager.getInstance(app);
        tokens.saveToken(HttpUtil.fromJson("{\"data\":{\"token\":\"t1\",\"riskStatus\":2}}", LoginResponse.class));
        // A login response with an empty token must not overwrite t1, and the risk status 2 from
        // the first response is kept.
        tokens.saveToken(HttpUtil.fromJson("{\"data\":{\"token\":\"\"}}", LoginResponse.class));
        assertEquals("t1", tokens.getToken());
        assertEquals(2, tokens.getRiskStatus());

        // a token read back from storage within 5 minutes of its expiry is no longer handed out
        app.getSharedPreferences("auth_prefs", 0).edit().putLong("expire_time", System.currentTimeMillis() + 60_000).commit();
        // Nulling the singleton field makes getInstance build a new manager, which loads the token
        // and expiry from preferences.
        TestSupport.set(TokenManager.class, "instance", null);
        assertNull(TokenManager.getInstance(app).getToken());

        // Another fresh instance, so the expired state does not carry into the clear check.
        TestSupport.set(TokenManager.class, "instance", null);
        tokens = TokenManager.getInstance(app);
        tokens.saveToken(HttpUtil.fromJson("{\"data\":{\"token\":\"t2\"}}", LoginResponse.class));
        tokens.clearToken();
        assertNull(tokens.getToken());
        // clearToken must remove the key from preferences as well as the copy held in memory.
        assertFalse(app.getSharedPreferences("auth_prefs", 0).contains("auth_token"));
    }

    @Test
    public void chapterCacheKeepsValidContentOnly() {
        // A long enough chapter text; the other two saves, a load-error message and a
        // two-character text, must be refused.
        String text = "第一章 山雨欲来，风满楼。少年推开了那扇门。";
        ChapterContentCacheManager.INSTANCE.save(app, "https://x/1", text);
        ChapterContentCacheManager.INSTANCE.save(app, "https://x/2", "加载失败，请检查网络后重新打开");
        ChapterContentCacheManager.INSTANCE.save(app, "https://x/3", "太短");
        assertEquals(text, ChapterContentCacheManager.INSTANCE.load(app, "https://x/1"));
        assertFalse(ChapterContentCacheManager.INSTANCE.isCached(app, "https://x/2"));
        assertFalse(ChapterContentCacheManager.INSTANCE.isCached(app, "https://x/3"));
        // The size counts only the one accepted chapter, and clearAll brings it back to 0.
        assertTrue(ChapterContentCacheManager.INSTANCE.getCacheSize(app) > 0);
        ChapterContentCacheManager.INSTANCE.clearAll(app);
        assertEquals(0, ChapterContentCacheManager.INSTANCE.getCacheSize(app));
    }

    @Test
    public void deviceIdentityRules() {
        assertFalse(DeviceUtil.isValidIdentity(null));
        assertFalse(DeviceUtil.isValidIdentity("   "));
        // Null, blank and padded all-zero values are rejected, while "00a", which has a non-zero
        // character, is accepted.
        assertFalse(DeviceUtil.isValidIdentity(" 000 "));
        assertTrue(DeviceUtil.isValidIdentity("00a"));
    }

    @Test
    public void keepAliveJobIsScheduledOncePeriodically() {
        KeepAliveJobService.startKeepAliveJob(app);
        // The second call must not add a second job, so exactly one periodic job is pending
        // afterwards.
        KeepAliveJobService.startKeepAliveJob(app);
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).isPeriodic());
        assertEquals(KeepAliveJobService.class.getName(), jobs.get(0).getService().getClassName());
    }
}
