/*
 * Robolectric tests for the three per-slot ad controllers, the remote ad rules and the checks that
 * gate showing. Each test builds a SettingActivity to host controllers, and every slot's instance
 * of each controller type is destroyed around it, so getInstance hands out a fresh one. Rules come
 * from TestSimejiApplication.server through RemoteAdConfig.syncConfig and are stored in the
 * PreferenceStore under KEY. Ad loads complete when the main looper is idled, and what the
 * controllers did is checked through the "Stats" log lines StatsUtils writes.
 */
package ad.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.simeji.Hosts;
import com.baidu.simeji.TestSimejiApplication;
import com.baidu.simeji.ad.view.FeedAdCardView;
import com.baidu.simeji.settings.SettingActivity;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdControllersTest {

    /**
     * Preference key under which the synced rules JSON is stored, as remoteRules reads it back.
     */
    static final String KEY = "5d4bcc29e4b038b9c860dbfe";
    /**
     * Every slot the tests use; clear() destroys each one for all three controller types.
     */
    static final String[] SLOTS = {"lottery_inter_slot", "daily_sign_inter_slot", "mission_center_reward_slot",
            "coin_chest_reward_slot", "double_coin_reward_slot", "type_coin_dialog_slot"};

    Activity act;

    /**
     * A show condition passed to getInstance in place of the remote rules. In gating it lets a
     * slot whose switch is off preload and show even with no network.
     */
    public static class Allow implements AdShowCondition {
        public boolean allowPreload() { return true; }
        public boolean allowShow() { return true; }
    }

    @Before
    public void setUp() {
        // Also cleared here, so even the first test starts with no controllers left over.
        clear();
        // setup() drives the activity to resumed, so controllers get a live activity.
        act = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void clear() {
        for (String s : SLOTS) {
            FullScreenVideoAdController.destroyInstance(s);
            RewardVideoAdController.destroyInstance(s);
            FeedAdController.destroyInstance(s);
        }
    }

    /**
     * The same store the app uses, reached through the test application.
     */
    static PreferenceStore store() { return PreferenceStore.getInstance(RuntimeEnvironment.getApplication()); }

    /**
     * Runs every task already due on the main looper, such as completed ad loads.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Advances the looper clock by ms and runs whatever falls due, as needed for the 5 s waits and
     * the delayed loads.
     */
    static void idleMs(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Matches any line logged under Stats so far exactly, so it cannot tell how many times an
     * event was logged.
     */
    static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("Stats").stream().anyMatch(l -> l.msg.equals(msg));
    }

    static void rules(String json) {
        // Waits until the start-up sync has stored something under KEY, so that sync cannot
        // overwrite the rules set here.
        Hosts.await(() -> !store().getString(KEY, "").isEmpty());
        TestSimejiApplication.server.setData(KEY, json);
        RemoteAdConfig.syncConfig();
        // Returns only once the new JSON is the stored one.
        Hosts.await(() -> json.equals(store().getString(KEY, "")));
    }

    static void rule(String slot, boolean on, int interval) {
        // getConfig gives a rule for any slot; the slot name is the assertion message, so a
        // failure names the slot.
        RemoteAdConfig.Rule r = RemoteAdConfig.getConfig(slot);
        assertEquals(slot, on, r.enabled);
        assertEquals(slot, interval, r.intervalCount);
    }

    /** The Application inits the SDK once (later inits ignored); before init a controller cannot be made. */
    @Test
    public void sdkInitAtAppStart() {
        // The manager from the init the application ran at start.
        var manager = AdSdkHelper.getAdManager();
        // A second init with another context is ignored, so the manager stays the same.
        AdSdkHelper.init(act);
        assertSame(manager, AdSdkHelper.getAdManager());
        // Forces the not-initialised state through the private static flag.
        ReflectionHelpers.setStaticField(AdSdkHelper.class, "initialized", false);
        try {
            var e = assertThrows(RuntimeException.class,
                    () -> FullScreenVideoAdController.getInstance(act, "lottery_inter_slot"));
            assertTrue(e.getMessage().startsWith("TTAdSdk is not init"));
            // Running the application's start-up again initialises the SDK, after which a
            // controller can be made.
            RuntimeEnvironment.getApplication().onCreate();
            assertNotNull(FullScreenVideoAdController.getInstance(act, "lottery_inter_slot"));
        } finally {
            // Restored even when an assertion fails, so later tests see an initialised SDK.
            ReflectionHelpers.setStaticField(AdSdkHelper.class, "initialized", true);
        }
    }

    /** Rules synced from the server are stored and replaced by a new sync; getConfig falls back to defaults. */
    @Test
    public void remoteRules() {
        Hosts.await(() -> !store().getString(KEY, "").isEmpty());
        // The rules stored by the start-up sync.
        assertEquals("{\"mission_center_reward_slot\":{\"switch\":true,\"interval\":0},"
                + "\"daily_sign_inter_slot\":{\"switch\":true,\"interval\":0}}", store().getString(KEY, ""));
        // coin_chest has no switch, and double_coin is a bare number rather than an object.
        rules("{\"lottery_inter_slot\":{\"switch\":false,\"interval\":3},\"coin_chest_reward_slot\":{\"interval\":2},"
                + "\"double_coin_reward_slot\":7}");
        rule("lottery_inter_slot", false, 3);
        // A missing switch reads as on. A non-object entry and a slot absent from the new rules
        // both read as on with interval 0.
        rule("coin_chest_reward_slot", true, 2);
        rule("mission_center_reward_slot", true, 0);
        rule("double_coin_reward_slot", true, 0);
        // getConfig follows the stored string: once it cannot be parsed, lottery falls back to on
        // with interval 0.
        store().putString(KEY, "{bad");
        rule("lottery_inter_slot", true, 0);
    }

    /** Gating: switch off, interval 2 (one show in three calls), no network; a listener replaces the rules. */
    @Test
    public void gating() {
        rules("{\"lottery_inter_slot\":{\"switch\":false,\"interval\":0},\"daily_sign_inter_slot\":{\"switch\":true,"
                + "\"interval\":2},\"double_coin_reward_slot\":{\"switch\":false,\"interval\":0}}");
        // With the switch off, both preload and show refuse and not_enable is logged.
        var off = FullScreenVideoAdController.getInstance(act, "lottery_inter_slot");
        assertFalse(off.preload());
        assertFalse(off.show(null));
        assertTrue(logged("ad_lottery_inter_slot: not_enable"));
        var every3 = FullScreenVideoAdController.getInstance(act, "daily_sign_inter_slot");
        List<Boolean> shown = new ArrayList<>();
        // Interval 2 shows once and then skips the next two calls, which gives true, false, false,
        // true.
        for (int i = 0; i < 4; i++) shown.add(every3.show(null));
        assertEquals(List.of(true, false, false, true), shown);
        // The slot's counter is kept in preferences under ad_show_num_ followed by the slot name.
        assertEquals(1, store().getInt("ad_show_num_daily_sign_inter_slot", -1));
        assertTrue(logged("ad_daily_sign_inter_slot: interval"));

        var cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network for the rest of this test.
        shadowOf(cm).setActiveNetworkInfo(null);
        // coin_chest is absent from these rules, so its switch is on and it is refused only for
        // lack of network.
        var offline = FullScreenVideoAdController.getInstance(act, "coin_chest_reward_slot");
        assertFalse(offline.preload());
        assertFalse(offline.show(null));
        assertTrue(logged("ad_coin_chest_reward_slot: nonetwork"));
        // With Allow, double_coin preloads and shows even though its switch is off and the network
        // is still down.
        var allowed = FullScreenVideoAdController.getInstance(act, "double_coin_reward_slot", Allow.class);
        assertTrue(allowed.preload());
        // Lets the preload finish so that show finds a cached video.
        idle();
        assertTrue(allowed.show(null));
        assertFalse(logged("ad_double_coin_reward_slot: not_enable"));
        assertTrue(logged("ad_double_coin_reward_slot: show"));
    }

    /** Full-screen video: a preloaded video is handed out once and played, a waiting caller gets the next; close callbacks run. */
    @Test
    public void fullScreenVideo() {
        var c = FullScreenVideoAdController.getInstance(act, "daily_sign_inter_slot");
        assertTrue(c.preload());
        // Refused because the first load is still pending.
        assertFalse(c.preload());
        idle();
        assertTrue(c.hasCachedAd());
        int[] closed = {0};
        // A cached video plays at once, and its close callback has already run when show returns.
        assertTrue(c.show(() -> closed[0]++));
        assertEquals(1, closed[0]);
        assertTrue(logged("ad_daily_sign_inter_slot: show"));
        assertFalse(c.hasCachedAd());
        // With nothing cached, show still returns true and the callback waits for the next load.
        assertTrue(c.show(() -> closed[0]++));
        assertEquals(1, closed[0]);
        // Idling completes the load, which plays for the waiting caller; another video is then
        // cached.
        idle();
        assertEquals(2, closed[0]);
        assertTrue(c.hasCachedAd());
        // release drops the slot's instance, so getInstance makes a new one.
        c.release();
        assertNotSame(c, FullScreenVideoAdController.getInstance(act, "daily_sign_inter_slot"));
    }

    /** A caller waiting for a full-screen video that does not load gets onError after 5 s; the late video is kept for the next show. */
    @Test
    public void fullScreenVideoTimeout() {
        int[] error = {0};
        var listener = new TTAdNative.FullScreenVideoAdListener() {
            public void onError(int code, String m) { error[0] = code; }
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) { fail(); }
            public void onFullScreenVideoCached() { }
        };
        // Loads now take 60 s, longer than the 5 s wait.
        TTAdSdk.loadDelay = 60_000;
        try {
            var c = FullScreenVideoAdController.getInstance(act, "lottery_inter_slot");
            // With nothing cached, showAd starts waiting and returns true.
            assertTrue(c.showAd(listener, null));
            // At 4999 ms the wait has not run out; one more millisecond makes 5 s and onError
            // arrives with code 1.
            idleMs(4_999);
            assertEquals(0, error[0]);
            idleMs(1);
            assertEquals(1, error[0]);
            assertTrue(logged("ad_lottery_inter_slot: noad"));
            // The late video is cached rather than given to the listener, whose load callback
            // would fail the test.
            idleMs(60_000);
            assertTrue(c.hasCachedAd());
        } finally {
            TTAdSdk.loadDelay = 0;
        }
    }

    /**
     * Reward video: a played video passes the verification (true) to the close callback, even when the
     * next video loads before the close; closed unverified, false. A caller timed out gets no late video.
     */
    @Test
    public void rewardVideo() {
        var c = RewardVideoAdController.getInstance(act, "mission_center_reward_slot");
        assertTrue(c.preload());
        idle();
        assertTrue(c.hasCachedAd());
        List<Boolean> closes = new ArrayList<>();
        // The cached video plays through, so its close reports a verified true.
        assertTrue(c.show(closes::add));
        assertEquals(List.of(true), closes);
        assertTrue(logged("ad_mission_center_reward_slot: show"));
        assertTrue(logged("ad_mission_center_reward_slot: finish"));
        assertFalse(c.hasCachedAd());
        // Lets the next video load into the cache.
        idle();
        int[] error = {0};
        // Does nothing on load, so the test calls the verify and close callbacks itself.
        var quiet = new TTAdNative.RewardVideoAdListener() {
            public void onError(int code, String m) { error[0] = code; }
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) { }
            public void onRewardVideoCached() { }
        };
        assertTrue(c.showAd(quiet, closes::add));
        c.onRewardVerify(true, 3, "");
        // The next video loads between the verify and the close, and the close still reports this
        // show's true.
        idle();
        c.onAdClose();
        // A new show closed without a verify reports false, so a verify does not carry over to the
        // next show.
        assertTrue(c.showAd(quiet, closes::add));
        c.onAdClose();
        assertEquals(List.of(true, true, false), closes);
        c.release();
        assertNotSame(c, RewardVideoAdController.getInstance(act, "mission_center_reward_slot"));

        TTAdSdk.loadDelay = 60_000;
        try {
            // A waiter on another slot whose load outlasts the 5 s wait.
            var late = RewardVideoAdController.getInstance(act, "coin_chest_reward_slot");
            assertTrue(late.showAd(quiet, null));
            idleMs(5_000);
            // Timed out with code 1; the video that arrives later is only cached.
            assertEquals(1, error[0]);
            idleMs(60_000);
            assertTrue(late.hasCachedAd());
        } finally {
            TTAdSdk.loadDelay = 0;
        }
    }

    /** Feed ads: queued ads reach showAd, bindView fills cards oldest first, a click is reported. */
    @Test
    public void feedAds() {
        var c = FeedAdController.getInstance(act, "type_coin_dialog_slot");
        assertTrue(c.preload());
        idle();
        List<TTFeedAd> got = new ArrayList<>();
        // The queued ad is handed to the listener.
        assertTrue(c.showAd(new TTAdNative.FeedAdListener() {
            public void onError(int code, String m) { fail(); }
            public void onFeedAdLoad(List<TTFeedAd> ads) { got.addAll(ads); }
        }));
        assertEquals(1, got.size());
        // A second feed ad titled Late with description d, built through its two-String
        // constructor and fed in as a late load.
        TTFeedAd late = ReflectionHelpers.callConstructor(TTFeedAd.class,
                ReflectionHelpers.ClassParameter.from(String.class, "Late"),
                ReflectionHelpers.ClassParameter.from(String.class, "d"));
        c.onFeedAdLoad(List.of(late));
        var first = new FeedAdCardView(act);
        var second = new FeedAdCardView(act);
        // Cards are filled oldest first: the ad already handed out by showAd, then Late. A third
        // bind fails because the queue is empty.
        assertTrue(c.bindView(first));
        assertTrue(c.bindView(second));
        assertFalse(c.bindView(new FeedAdCardView(act)));
        // Title and description are joined by a newline, as FeedAdCardView binds them.
        assertTrue(first.getText().toString().startsWith(got.get(0).getTitle() + "\n"));
        assertEquals("Late\nd", second.getText().toString());
        assertTrue(logged("ad_type_coin_dialog_slot: show"));
        // The click goes through the card's listener and is logged as click.
        assertTrue(first.performClick());
        assertTrue(logged("ad_type_coin_dialog_slot: click"));
        c.release();
        var again = FeedAdController.getInstance(act, "type_coin_dialog_slot");
        assertNotSame(c, again);
        // The new instance can preload again.
        assertTrue(again.preload());
    }
}
