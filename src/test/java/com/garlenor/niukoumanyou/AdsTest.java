/*
 * Robolectric tests for ad behavior. They cover how a per-user config maps onto AdConfig's five
 * switches and is restored from saved system info, and how placement IDs are read. They also check
 * how TakuSDKMgr shows ads, records events and holds back presses, when the timed interstitial
 * fires, and how self-render native views are built. Every test starts after TestSupport.reset,
 * and some read internal state through TestSupport helpers, such as AdBehaviorTracker's pending
 * list by field name.
 */
package com.garlenor.niukoumanyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeView;
import com.garlenor.niukoumanyou.Taku.PlacementIdUtil;
import com.garlenor.niukoumanyou.Taku.SelfRenderViewUtil;
import com.garlenor.niukoumanyou.Taku.TakuSDKMgr;
import com.garlenor.niukoumanyou.api.model.AdConfigData;
import com.garlenor.niukoumanyou.api.model.SystemInfoResponse;
import com.garlenor.niukoumanyou.api.util.HttpUtil;
import com.garlenor.niukoumanyou.utils.AdBehaviorTracker;
import com.garlenor.niukoumanyou.utils.AdSwitchUpdateDebugger;
import com.garlenor.niukoumanyou.utils.AdTriggerPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ads: switches, placement ids, the Taku manager over the stand-in SDK, timed interstitials, native views. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Saved system info: reward off, splash on, banner off, feed on, global interstitial on, with
     * placement IDs s1 and i1, and rewarded IDs r1 and r2 keyed by "All" and "welfare".
     */
    private static final String SYSTEM_INFO = "{\"code\":200,\"data\":{\"userAdConfigNormal\":{\"rewardAd\":0,\"splashAd\":1,"
            + "\"bannerAd\":0,\"feedAd\":1,\"globalInterstitialAd\":1},\"splashPlacementId\":\"s1\","
            + "\"interstitialPlacementId\":\"i1\",\"rewardedVideoPlacements\":{\"All\":\"r1\",\"welfare\":\"r2\"}}}";
    private Application app;

    /**
     * reset runs before each test because tests assign static fields such as AdConfig's switches
     * directly.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a per-user config with one int flag per ad type, in the order reward, splash, banner,
     * feed, interstitial.
     */
    private static SystemInfoResponse.UserAdConfig userConfig(int reward, int splash, int banner, int feed, int inter) {
        SystemInfoResponse.UserAdConfig c = new SystemInfoResponse.UserAdConfig();
        c.setRewardAd(reward);
        c.setSplashAd(splash);
        c.setBannerAd(banner);
        c.setFeedAd(feed);
        c.setGlobalInterstitialAd(inter);
        return c;
    }

    /**
     * Joins the five static switches in the order reward, splash, banner, native, interstitial, so
     * strings like "truefalsefalsefalsetrue" below read left to right in that order.
     */
    private static String switches() {
        return "" + AdConfig.ENABLE_REWARD_VIDEO_ADS + AdConfig.ENABLE_SPLASH_ADS + AdConfig.ENABLE_BANNER_ADS
                + AdConfig.ENABLE_NATIVE_ADS + AdConfig.ENABLE_INTERSTITIAL_ADS;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> pendingAdEvents() throws Exception {
        return (List<Object>) TestSupport.get(AdBehaviorTracker.getInstance(), "pending");
    }

    @Test
    public void adConfigSwitchRulesAndLocalRestore() {
        assertEquals("truetruetruetruetrue", switches());
        // Per the assertion, 1 turns a switch on while 0 and 2 both turn it off: (1,0,2,0,1) gives
        // true, false, false, false, true.
        AdConfig.setCurrentUserAdConfig(userConfig(1, 0, 2, 0, 1));
        assertEquals("truefalsefalsefalsetrue", switches());
        // Clearing the user config leaves the switches unchanged; only hasUserAdConfig reports
        // that none is set.
        AdConfig.setCurrentUserAdConfig(null);
        assertEquals("truefalsefalsefalsetrue", switches());
        assertFalse(AdConfig.hasUserAdConfig());

        // The status type is 0 after reset and then follows whatever updateFromServer receives.
        assertEquals(0, AdConfig.getServerStatusType());
        AdConfigData data = new AdConfigData();
        data.setStatusType(3);
        AdConfig.updateFromServer(data);
        assertEquals(3, AdConfig.getServerStatusType());

        // With nothing saved, loading changes no switch; after SYSTEM_INFO is saved under
        // system_info/system_info_response, its flags 0,1,0,1,1 become falsetruefalsetruetrue.
        AdConfig.loadLocalConfig(app);
        assertEquals("truefalsefalsefalsetrue", switches());
        app.getSharedPreferences("system_info", 0).edit().putString("system_info_response", SYSTEM_INFO).commit();
        AdConfig.loadLocalConfig(app);
        assertEquals("falsetruefalsetruetrue", switches());
        assertTrue(AdConfig.hasUserAdConfig());
    }

    @Test
    public void debuggerTestConfigSetsTheSwitches() {
        // The three arguments yield the same switches as SYSTEM_INFO, and the stored config
        // records splash as 1.
        AdSwitchUpdateDebugger.testSpecificUserAdConfig(0, 1, 0);
        assertEquals("falsetruefalsetruetrue", switches());
        assertEquals(1, AdConfig.getCurrentUserAdConfig().getSplashAd());
    }

    @Test
    public void placementIdsComeFromSystemInfo() {
        // Before system info is set, the getters return an empty map and empty strings, not null.
        assertTrue(PlacementIdUtil.getRewardedVideoPlacements(app).isEmpty());
        assertEquals("", PlacementIdUtil.getRewardedVideoPlacementId(app));
        assertEquals("", PlacementIdUtil.getInterstitialPlacementId(app));
        MyApplication.setSystemInfoResponse(HttpUtil.fromJson(SYSTEM_INFO, SystemInfoResponse.class));
        assertEquals("r2", PlacementIdUtil.getRewardedVideoPlacements(app).get("welfare"));
        // The default rewarded ID comes from the "All" entry, r1; r2 under "welfare" is only
        // reached through the map.
        assertEquals("r1", PlacementIdUtil.getRewardedVideoPlacementId(app));
        assertEquals("i1", PlacementIdUtil.getInterstitialPlacementId(app));
        assertEquals("s1", PlacementIdUtil.getSplashPlacementId(app));
    }

    @Test
    public void takuShowsThroughTheSdkTracksEventsAndBlocksBackWhileShown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second of main-looper time lets startup work queued by MainActivity run before
        // the ad calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TakuSDKMgr taku = TakuSDKMgr.getInstance();
        // Showing before any load returns false; after loadInterstitialAd with i1, the same call
        // returns true.
        assertFalse(taku.showInterstitialAd(activity, AdTriggerPoint.INTER_HOME_TIMING));
        taku.loadInterstitialAd(app, "i1");
        assertTrue(taku.showInterstitialAd(activity, AdTriggerPoint.INTER_HOME_TIMING));
        // Two back presses would normally finish the activity; while the interstitial shows they
        // must have no effect.
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse("back must do nothing while the ad shows", activity.isFinishing());
        // The show event sits in the tracker's buffer with the trigger point's string value and
        // the placement ID; the substring check relies on the key order recordAdEvent writes.
        assertTrue(pendingAdEvents().toString(), pendingAdEvents().toString().contains("\"event\":\"show\",\"triggerPoint\":\"inter_home_timing\",\"placementId\":\"i1\""));

        // Once the queued tasks run, a close event is in the buffer and back presses reach the
        // activity again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pendingAdEvents().toString().contains("\"event\":\"close\""));
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("after the ad closed, a double press leaves", activity.isFinishing());

        // A one-element array lets the lambda set a flag the test can read afterwards.
        boolean[] rewarded = new boolean[1];
        taku.loadRewardVideoAd(app, "r1");
        assertTrue(taku.showRewardVideoAd(activity, AdTriggerPoint.REWARDED_WELFARE, () -> rewarded[0] = true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rewarded[0]);

        // With the reward switch off, show returns false and the callback never runs, so rewarded
        // stays true.
        AdConfig.ENABLE_REWARD_VIDEO_ADS = false;
        assertFalse(taku.showRewardVideoAd(activity, AdTriggerPoint.REWARDED_WELFARE, () -> rewarded[0] = false));
        assertTrue(rewarded[0]);
    }

    @Test
    public void timedInterstitialOnlyOnActiveTabWithSwitchOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TakuSDKMgr.getInstance().loadInterstitialAd(app, "i1");
        String shown = "interstitial 广告事件: show, 触发点: inter_home_timing";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After startup settles, selecting tab 0 and waiting one interval produces exactly one
        // show log.
        activity.updateBottomTab(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAdManager.INTERVAL_MS));
        assertEquals(1, TestSupport.countLogs("TakuSDKMgr", shown));

        // The count stays 1 over both later intervals: nothing while the switch is off, and
        // nothing after moving to tab 2.
        AdConfig.ENABLE_INTERSTITIAL_ADS = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAdManager.INTERVAL_MS));
        AdConfig.ENABLE_INTERSTITIAL_ADS = true;
        activity.updateBottomTab(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAdManager.INTERVAL_MS));
        assertEquals(1, TestSupport.countLogs("TakuSDKMgr", shown));
    }

    /**
     * Collects the text of every TextView under view in depth-first order, each followed by "|",
     * so a layout with title A and description B yields "A|B|".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void selfRenderViewsFromMaterialAndDefaults() throws Exception {
        // Writes a 4x3 PNG to the cache so the material's main image URL points to a real local
        // file.
        File png = new File(app.getCacheDir(), "ad_main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ATNativeMaterial material = new ATNativeMaterial() {
            @Override public String getTitle() { return "标题A"; }
            @Override public String getDescriptionText() { return "描述B"; }
            @Override public String getCallToActionText() { return "下载C"; }
            @Override public String getAdvertiserName() { return "广告主D"; }
            @Override public String getMainImageUrl() { return Uri.fromFile(png).toString(); }
        };
        String built = texts(SelfRenderViewUtil.buildSelfRenderLayout(app, material));
        assertTrue(built, built.contains("标题A|描述B|下载C|") && built.contains("广告主D|"));
        // A null material falls back to the default title, description, button and advertiser
        // texts checked here.
        String defaults = texts(SelfRenderViewUtil.buildSelfRenderLayout(app, null));
        assertTrue(defaults, defaults.contains("精彩内容推荐|发现更多优质内容，不容错过|了解更多|") && defaults.contains("广告商|"));

        ATNativeView adView = SelfRenderViewUtil.createSelfRenderNativeView(app);
        assertNotNull(adView);
        SelfRenderViewUtil.updateAdViewContent(adView, material);
        assertEquals(1, adView.getChildCount());
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(texts(adView).contains("标题A"));
        // the material's main image is loaded into the image box
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(adView);
        // Walks a fixed child path to the main ImageView, so any change to the self-render
        // layout's nesting breaks this line.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) adView.getChildAt(0)).getChildAt(1)).getChildAt(0)).getChildAt(0);
        // Image loading is asynchronous, so the test polls for up to 10000 ms until a drawable is
        // set.
        TestSupport.await("main image", 10000, () -> image.getDrawable() != null);

        // A null material installs no click listener; a real material installs one.
        SelfRenderViewUtil.setupClickHandling(adView, null);
        assertFalse(adView.hasOnClickListeners());
        SelfRenderViewUtil.setupClickHandling(adView, material);
        assertTrue(adView.hasOnClickListeners());
    }
}
