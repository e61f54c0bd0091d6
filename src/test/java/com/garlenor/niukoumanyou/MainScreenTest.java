/*
 * Drives MainActivity and its four tab fragments under Robolectric. launch builds the activity,
 * and settle waits for the two welfare-config fetches per launch and the cached tab link, then
 * idles the main looper past the startup timers. Tests click tab containers or use the back
 * dispatcher, then use assertTab to check that exactly one fragment is visible with the matching
 * icon and label colour. Private members are reached by reflection to apply tab configs, swap the
 * lazy shelf fragment or force the gate flag. Every activity built in a test must raise launches,
 * or awaitPrefetch expects the wrong count.
 */
package com.garlenor.niukoumanyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.garlenor.niukoumanyou.Taku.TakuSDKMgr;
import com.garlenor.niukoumanyou.listen.engine.ListenBook;
import com.garlenor.niukoumanyou.listen.engine.ListenStateManager;
import com.garlenor.niukoumanyou.utils.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** MainActivity and its tabs against the config stand-in (channel 890: tab 1,1,1,1, maintab 3, welfareLock 1). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** per tab: container, icon, label, normal icon, selected icon */
    private static final int[][] TABS = {
            {R.id.tab_link_container, R.id.iv_tab_link, R.id.tv_tab_link, R.drawable.tab_store_normal, R.drawable.tab_store_selected},
            {R.id.tab_welfare_container, R.id.iv_tab_welfare, R.id.tv_tab_welfare, R.drawable.tab_welfare_normal, R.drawable.tab_welfare_selected},
            {R.id.tab_shelf_container, R.id.iv_tab_shelf, R.id.tv_tab_shelf, R.drawable.tab_shelf_normal, R.drawable.tab_shelf_selected},
            {R.id.tab_settings_container, R.id.iv_tab_settings, R.id.tv_tab_settings, R.drawable.tab_settings_normal, R.drawable.tab_settings_selected}};
    /**
     * Listed in the same order as the TABS rows, so index i pairs each fragment class with its
     * tab.
     */
    private static final List<Class<? extends Fragment>> FRAGMENTS =
            Arrays.asList(StoreWebViewFragment.class, WelfareWebViewFragment.class, ShelfFragment.class, SettingsFragment.class);

    /**
     * Activities built in the current test; JUnit makes a new instance per test, so it starts at
     * 0.
     */
    private int launches;

    @Before public void setUp() throws Exception { TestSupport.reset(); }

    private ActivityController<MainActivity> launch(boolean settle) throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        launches++;
        if (settle) settle(c.get());
        return c;
    }

    /** Both welfare prefetches of every launch arrived (they set fields off the main thread; no looper run needed). */
    private void awaitPrefetch() throws InterruptedException {
        // Wall-clock deadline; the loop sleeps on the test thread while the fetches complete on
        // other threads.
        long end = System.currentTimeMillis() + 10000;
        while (prefetched() < 2L * launches && System.currentTimeMillis() < end) Thread.sleep(20);
        // Equality, so an extra fetch fails the test as well as a missing one.
        assertEquals(2L * launches, prefetched());
    }

    private static long prefetched() {
        // Counts welfare-fragment log lines that carry the fetched-config message.
        return TestSupport.countLogs("WelfareWebViewFragment", "福利配置已获取");
    }

    /** All fetches done and applied, past the 300 ms initial tab switch and the 1200 ms gate check. */
    private void settle(MainActivity a) throws Exception {
        awaitPrefetch();
        // The tab link cached in preferences shows that the tab config fetch was applied.
        TestSupport.await("tab config", 10000, () -> sp(a, "store_webview_config").contains("cached_tab0_link_0"));
        idle(1300);
    }

    private static SharedPreferences sp(Context c, String name) { return c.getSharedPreferences(name, Context.MODE_PRIVATE); }

    private static <T extends Fragment> T frag(MainActivity a, Class<T> type) {
        // First fragment of the given type among the activity's fragments; throws
        // NoSuchElementException if none exists.
        return a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /**
     * Advances the paused main looper by ms and runs everything that falls due.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private static void click(MainActivity a, int id) {
        // performClick returns true only when a click listener ran, so this also checks that one
        // is set.
        assertTrue(a.findViewById(id).performClick());
        // 10 ms lets work posted by the click run.
        idle(10);
    }

    private static void back(MainActivity a) {
        a.getOnBackPressedDispatcher().onBackPressed();
        idle(10);
    }

    /** Only tab `index` shows its fragment, selected icon and blue label. */
    private static void assertTab(MainActivity a, int index) {
        for (int i = 0; i < 4; i++) {
            boolean sel = i == index;
            assertEquals("fragment " + i, sel, frag(a, FRAGMENTS.get(i)).isVisible());
            // Column 4 when selected and column 3 otherwise; getCreatedFromResId shows which
            // drawable resource the icon came from.
            assertEquals("icon " + i, TABS[i][sel ? 4 : 3], shadowOf(((ImageView) a.findViewById(TABS[i][1])).getDrawable()).getCreatedFromResId());
            assertEquals("label " + i, Color.parseColor(sel ? "#2196F3" : "#666666"), ((TextView) a.findViewById(TABS[i][2])).getCurrentTextColor());
        }
    }

    private static void assertShows(TextView v, String text) {
        assertTrue(v.getText().toString(), v.getText().toString().contains(text));
    }

    private static void apply(MainActivity a, String json) throws Exception {
        // Looked up by name and parameter type, so renaming the method breaks this helper at run
        // time, not at compile time.
        Method m = MainActivity.class.getDeclaredMethod("applyBottomTabSwitchFromNewFormat", JSONObject.class);
        m.setAccessible(true);
        // JSONObject accepts single-quoted strings, which is why the test configs use them.
        m.invoke(a, new JSONObject(json));
        idle(10);
    }

    @Test
    public void tabClicksSwitchFragmentIconAndLabel_lockedWelfareOpensOnlyAfterReward() throws Exception {
        MainActivity a = launch(true).get();
        // The shelf, tab 2, is the one shown after startup.
        assertTab(a, 2);
        // Clicks through store, settings and back to shelf.
        for (int i : new int[]{0, 3, 2}) {
            click(a, TABS[i][0]);
            assertTab(a, i);
        }

        click(a, R.id.tab_welfare_container); // locked, no video loaded
        assertTrue(TestSupport.logged("WelfareWebViewFragment", "福利页未解锁"));
        assertTab(a, 2);

        // A loaded reward video is what lets the locked welfare tab open.
        TakuSDKMgr.getInstance().loadRewardVideoAd(a, "some_id");
        click(a, R.id.tab_welfare_container);
        // An extra 100 ms for the reward step and the tab switch that follows it.
        idle(100);
        assertTab(a, 1);
        assertEquals(View.GONE, a.findViewById(R.id.layout_bottom_nav).getVisibility());

        // a shelf switch whose transaction throws does not fall back to the shelf again and again
        ShelfFragment foreign = new ShelfFragment();
        // The foreign shelf fragment lives under the settings fragment's child manager, so a
        // transaction on it from MainActivity's manager throws.
        frag(a, SettingsFragment.class).getChildFragmentManager().beginTransaction().add(foreign, "foreign").commitNow();
        // A Kotlin by-lazy property keeps its delegate in a field with the $delegate suffix;
        // lazyOf supplies an already initialised Lazy.
        Field shelf = MainActivity.class.getDeclaredField("shelfFragment$delegate");
        shelf.setAccessible(true);
        shelf.set(a, kotlin.LazyKt.lazyOf(foreign));
        // No assertion follows: the test passes as long as this call returns.
        a.updateBottomTab(2, false);
    }

    @Test
    public void tabConfig_fetchedOneCachedThenEdgeCasesAndNextStart() throws Exception {
        MainActivity a = launch(true).get();
        SharedPreferences tabs = sp(a, "bottom_tab_config");
        // main_tab_index is zero-based, so maintab 3 is stored as 2.
        assertEquals(2, tabs.getInt("main_tab_index", -1)); // maintab 3
        String link = sp(a, "store_webview_config").getString("cached_tab0_link_0", null);
        // The link is chosen at random from two entries, so either is accepted, but the store
        // WebView must have loaded that same one.
        assertTrue(link, Arrays.asList("https://repo.example/store/index.html", "https://repo.example/store/hot.html").contains(link));
        assertEquals(link, shadowOf((WebView) frag(a, StoreWebViewFragment.class).getView()).getLastLoadedUrl());

        // The first switch is 0, so only the store container is hidden; maintab 2 is stored as
        // index 1, and interAd and rewardAd 0 turn off only those two ad flags.
        apply(a, "{'tab':'0,x','maintab':2,'interAd':0,'rewardAd':0}");
        int[] expected = {View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < 4; i++) assertEquals("container " + i, expected[i], a.findViewById(TABS[i][0]).getVisibility());
        assertEquals(1, tabs.getInt("main_tab_index", -1));
        assertFalse(AdConfig.ENABLE_INTERSTITIAL_ADS || AdConfig.ENABLE_REWARD_VIDEO_ADS);
        assertTrue(AdConfig.ENABLE_NATIVE_ADS && AdConfig.ENABLE_SPLASH_ADS);

        // Four switches on and maintab 4 give index 3; without interAd and rewardAd keys, the
        // interstitial and reward flags come back on.
        apply(a, "{'tab':'1,1,1,1','maintab':4}");
        assertEquals(3, tabs.getInt("main_tab_index", -1));
        assertTrue(AdConfig.ENABLE_INTERSTITIAL_ADS && AdConfig.ENABLE_REWARD_VIDEO_ADS);

        click(a, R.id.tab_link_container);
        // The store is selected and stays visible, yet both the shown tab and the stored main
        // index move to the shelf.
        apply(a, "{'tab':'1,0,1,0','maintab':4}"); // main tab (settings) turned off
        assertEquals(View.GONE, a.findViewById(R.id.tab_settings_container).getVisibility());
        assertTab(a, 2);
        assertEquals(2, tabs.getInt("main_tab_index", -1));

        // the next onCreate applies the cached switches before its own fetch lands
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        // Counted by hand because launch() is not used here.
        launches++;
        assertEquals(View.GONE, c.get().findViewById(R.id.tab_welfare_container).getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.tab_settings_container).getVisibility());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.tab_link_container).getVisibility());
        c.start().postCreate(null).resume().visible();
        // Completes the lifecycle and settles, so this launch's fetches finish inside the test.
        settle(c.get());
    }

    @Test
    public void backKeyStepsThroughWebViewHistoryThenLeavesTheWebTabs() throws Exception {
        MainActivity a = launch(true).get();
        click(a, R.id.tab_link_container);
        ShadowWebView store = shadowOf((WebView) frag(a, StoreWebViewFragment.class).getView());
        // Two pushed entries give the WebView a page to go back to, so the first back press goes
        // back inside it instead of switching tabs.
        store.pushEntryToHistory("https://x/1");
        store.pushEntryToHistory("https://x/2");
        back(a);
        assertEquals(1, store.getGoBackInvocations());
        assertTab(a, 0);
        back(a); // no history left
        assertTab(a, 2);

        // commit writes synchronously, so the back handler reads index 3.
        sp(a, "bottom_tab_config").edit().putInt("main_tab_index", 3).commit();
        // Opens welfare through the activity method rather than the locked tab click.
        a.updateBottomTab(1, true);
        idle(10);
        assertTab(a, 1);
        back(a); // welfare without history -> cached main tab
        assertTab(a, 3);

        sp(a, "bottom_tab_config").edit().putInt("main_tab_index", 1).commit();
        a.updateBottomTab(1, true);
        idle(10);
        back(a); // welfare is the main tab itself -> shelf
        assertTab(a, 2);
        // None of these back presses finishes the activity.
        assertFalse(a.isFinishing());
    }

    @Test
    public void backKeyOnShelfExitsOnlyOnSecondPressWithin2sAndNeverDuringAnAd() throws Exception {
        MainActivity a = launch(true).get();
        // While disabled, two quick presses in a row still do not finish.
        a.disableBackPressDuringAd();
        back(a);
        back(a);
        assertFalse(a.isFinishing());
        a.enableBackPressAfterAd();
        back(a);
        // After the wait the next press opens a new window, and the press after it, within 2 s,
        // finishes.
        Thread.sleep(2100); // the window is measured with the wall clock
        back(a);
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void gateAutoOpenPlaysRewardAndOpensWelfareAtStartupCheck() throws Exception {
        MainActivity a = launch(false).get();
        WelfareWebViewFragment welfare = frag(a, WelfareWebViewFragment.class);
        // launch(false) did not idle the looper, so the 1200 ms check has not run and the flag can
        // still be set before it.
        awaitPrefetch(); // the main looper has not reached the 1200 ms check yet
        assertFalse(welfare.shouldAutoOpenGate());
        Field f = WelfareWebViewFragment.class.getDeclaredField("gateAutoOpen");
        f.setAccessible(true);
        // Forces gateAutoOpen to 1, as a config that turns the gate on would.
        f.setInt(welfare, 1);
        TakuSDKMgr.getInstance().loadRewardVideoAd(a, "some_id");
        TestSupport.await("gate opens welfare", 10000,
                () -> welfare.isVisible() && sp(a, "store_webview_config").contains("cached_tab0_link_0"));
        assertTab(a, 1);
        assertEquals(View.GONE, a.findViewById(R.id.layout_bottom_nav).getVisibility());
        // After opening, shouldAutoOpenGate is false, so the gate opens welfare only once.
        assertFalse(welfare.shouldAutoOpenGate());

        // a main screen destroyed before its gate check runs no check
        ActivityController<MainActivity> gone = launch(false);
        WelfareWebViewFragment goneWelfare = frag(gone.get(), WelfareWebViewFragment.class);
        awaitPrefetch();
        f.setInt(goneWelfare, 1);
        // Destroyed before the looper reaches the check, so the flag set above is still set
        // afterwards.
        gone.pause().stop().destroy();
        idle(1300);
        assertTrue(goneWelfare.shouldAutoOpenGate());
    }

    @Test
    public void toolsMatchConfigPickLinkAndReportHttpErrors() throws Exception {
        JSONObject root = new JSONObject("{configs:[{channel:1,subChannel:0,n:'a'},{channel:2,subChannel:0,n:'b'},"
                + "{channel:2,subChannel:1,n:'first'},{channel:2,subChannel:1,n:'second'}]}");
        // Two configs match channel 2 and subChannel 1, and the first in array order wins.
        assertEquals("first", Tools.matchWelfareConfig(root, 2, 1).getString("n"));
        assertEquals("a", Tools.matchWelfareConfig(root, 1, 0).getString("n"));
        // There is no fallback from subChannel 1 to 0: (1,1) gives null although (1,0) exists.
        assertNull(Tools.matchWelfareConfig(root, 1, 1));
        // A root without a configs array gives null instead of throwing.
        assertNull(Tools.matchWelfareConfig(new JSONObject(), 1, 0));

        JSONObject item = new JSONObject("{tab0Links:['','  ','https://x/only',null]}");
        // Empty, whitespace-only and null entries are skipped, so each of twenty draws returns the
        // one real link.
        for (int i = 0; i < 20; i++) assertEquals("https://x/only", Tools.pickRandomTab0Link(item));
        assertNull(Tools.pickRandomTab0Link(new JSONObject("{tab0Links:['',' ',null]}")));
        assertNull(Tools.pickRandomTab0Link(new JSONObject()));

        String[] failure = new String[1];
        Tools.fetchWelfareConfig("https://repo.example/nope", new Tools.WelfareConfigCallback() {
            @Override public void onSuccess(JSONObject r) { failure[0] = "unexpected success"; }
            @Override public void onFailure(String error) { failure[0] = error; }
        });
        TestSupport.await("failure callback", 10000, () -> failure[0] != null);
        // A missing file reaches onFailure with the HTTP status in the message.
        assertTrue(failure[0], failure[0].contains("404"));
    }

    @Test
    public void shelfShowsEmptyHintThenStoredBooksWhenTabReselected() throws Exception {
        MainActivity a = launch(true).get();
        ShelfFragment shelf = frag(a, ShelfFragment.class);
        // TestSupport.get reads private fields by name.
        ListView list = (ListView) TestSupport.get(shelf, "listView");
        TextView empty = (TextView) TestSupport.get(shelf, "emptyView");
        assertTrue(shelf.isVisible());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, list.getAdapter().getCount());

        // Books are written straight into preferences; selecting settings and then shelf again
        // makes the shelf show them.
        sp(a, "bookshelf").edit().putString("books",
                "[{\"name\":\"书A\",\"url\":\"https://x/a\"},{\"name\":\"书B\",\"url\":\"https://x/b\"}]").commit();
        click(a, R.id.tab_settings_container);
        click(a, R.id.tab_shelf_container);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter items are the book names, in stored order.
        assertEquals("书A", list.getAdapter().getItem(0));
        assertEquals("书B", list.getAdapter().getItem(1));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void settingsShowsBroadcastUserIdAndClearsChapterCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Saved before launch, so the settings screen has a non-zero size to show.
        ChapterContentCacheManager.INSTANCE.save(app, "https://x/ch1", "一段足够长的章节正文内容，用于测试缓存大小。");
        MainActivity a = launch(true).get();
        click(a, R.id.tab_settings_container);
        ViewGroup root = (ViewGroup) frag(a, SettingsFragment.class).getView();
        // Children are found by position: 0 user id, 1 cache size, 2 the clear control.
        TextView userId = (TextView) root.getChildAt(0), cache = (TextView) root.getChildAt(1);
        assertShows(cache, "0.1 KB");

        // A broadcast carrying user_uid updates the shown id.
        app.sendBroadcast(new Intent(SettingsFragment.ACTION_USER_INFO_UPDATED).putExtra("user_uid", "12345678"));
        idle(10);
        assertShows(userId, "12345678");

        assertTrue(root.getChildAt(2).performClick()); // 清除缓存
        assertEquals(0, ChapterContentCacheManager.INSTANCE.getCacheSize(app));
        assertShows(cache, "0.0 KB");
    }

    @Test
    public void listenBallShownOnceWithBookNameAndCloseEndsTheTask() throws Exception {
        // A current book set before launch makes the activity add a floating ball tagged
        // global_listen_ball to the content view.
        ListenStateManager.INSTANCE.setCurrentBook(new ListenBook("三体", "https://x/b"));
        ActivityController<MainActivity> c = launch(true);
        ViewGroup content = c.get().findViewById(android.R.id.content);
        int balls = 0;
        // Counting by tag checks that the ball is added once, not once per lifecycle step.
        for (int i = 0; i < content.getChildCount(); i++) if ("global_listen_ball".equals(content.getChildAt(i).getTag())) balls++;
        assertEquals(1, balls);
        ViewGroup ball = content.findViewWithTag("global_listen_ball");
        assertEquals("三体", ((TextView) ball.getChildAt(0)).getText().toString());
        TextView close = (TextView) ball.getChildAt(1);
        assertEquals("✕", close.getText().toString());

        // Close removes the ball and clears the current book.
        assertTrue(close.performClick());
        assertNull(content.findViewWithTag("global_listen_ball"));
        assertNull(ListenStateManager.INSTANCE.getCurrentBook());
        // Pausing and resuming must not bring the ball back once the book is cleared.
        c.pause().resume();
        assertNull(content.findViewWithTag("global_listen_ball"));
    }
}
