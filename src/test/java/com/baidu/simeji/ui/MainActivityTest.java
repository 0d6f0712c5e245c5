/*
 * Runs MainActivity against the local rewards server. start builds and sets up the activity from
 * an intent, and open waits until the user name is filled, which marks a finished login. dialog,
 * next and logged read back what the screen showed, started or reported under the Stats log tag.
 * Every wait on the network goes through await, which advances the main looper clock, so timers
 * such as the banner rotation and the video countdown move in the same simulated time. Ad
 * controllers are destroyed by slot name after each test so the next test builds its own.
 */
package com.baidu.simeji.ui;

import static com.baidu.simeji.Hosts.await;
import static com.baidu.simeji.Hosts.claim;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.simeji.TestSimejiApplication;
import com.baidu.simeji.settings.SettingActivity;
import com.baidu.simeji.web.LotteryActivity;
import com.baidu.withdraw.WithdrawCenterActivity;
import com.baidu.withdraw.bind.BindPhoneActivity;
import com.baidu.withdraw.bind.BindWechatActivity;
import com.baizhuan.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ad.controller.AccountStore;
import ad.controller.AppConfig;
import ad.controller.ApiClient;
import ad.controller.DeviceIdUtils;
import ad.controller.FullScreenVideoAdController;
import ad.controller.LoginManager;
import ad.controller.OneKeyAuthManager;
import ad.controller.RewardVideoAdController;
import ad.controller.TaskPrefs;
import ad.controller.UserService;
import rewards.RewardsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private MainActivity open() {
        // The launcher intent, unlike an explicit one, reports the app_icon launch source.
        MainActivity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        await(() -> text(activity, R.id.user_name).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // This waits for a dialog that is showing, not just created, and returns the latest one.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean logged(String msg) {
        // The whole Stats message must match exactly.
        return ShadowLog.getLogsForTag("Stats").stream().anyMatch(l -> l.msg.equals(msg));
    }

    private static void dismiss(Dialog dialog) {
        dialog.dismiss();
        // Idling runs the work queued by the dismiss, which is where the ban and lock dialogs kill
        // the process.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void destroyAds() {
        RewardVideoAdController.destroyInstance("mission_center_reward_slot");
        FullScreenVideoAdController.destroyInstance("daily_sign_inter_slot");
    }

    private static void register() {
        // Registers before the activity opens by waiting for a nonzero login code, as the login
        // helper in ApiTest does.
        int[] code = {0};
        LoginManager.autoLogin(c -> code[0] = c);
        await(() -> code[0] != 0);
    }

    /** First open registers, claims tasks 3, 4 and the check-in, shows the account and the reward dialog. */
    @Test
    public void openShowsAccountAndFirstRunReward() {
        ActivityController<MainActivity> controller = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainActivity activity = controller.get();
        Dialog dialog = dialog();
        // 208 is the first-run total: 200 from tasks 3 and 4, as the dialog says, plus 8 for the
        // check-in. The count-up animation must end before pause and resume so the value is not
        // read mid-animation.
        await(() -> activity.lastGold == 208 && !activity.isAnimating);
        controller.pause().resume();
        await(() -> text(activity, R.id.gold_number).equals("208"));
        assertEquals("User1", text(activity, R.id.user_name));
        assertEquals("Yesterday 0", text(activity, R.id.yesterday_gold));
        assertEquals("Today 208", text(activity, R.id.today_gold));
        // 208 gold at the registration rate of 10000 gives 0.0208, shown as 0.02.
        assertEquals("0.02元", text(activity, R.id.withdraw_money));
        assertEquals("Today", text(activity, R.id.day1_tv));
        assertEquals("Day 2", text(activity, R.id.day2_tv));
        assertEquals("+38", text(activity, R.id.day7_count));
        assertEquals("Check in tomorrow for 13 gold", text(activity, R.id.checkin_hint));
        assertEquals("You got 200 gold", message(dialog));
        assertTrue(TaskPrefs.isInputGuideShown());
        dialog.findViewById(R.id.button).performClick();
        // The reward dialog's button opens the keyboard preview, and one idle afterwards starts
        // nothing else.
        assertEquals(KbdPreviewActivity.class.getName(), next().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next());
        assertTrue(logged("show: {page=task, type=app_icon}"));
    }

    /** A login answer without gold or check-in data still shows the account and claims no check-in. */
    @Test
    public void loginWithoutGoldOrCheckInShowsAccount() {
        // omit drops these fields from the login answer. The guide flag is set so no first-run
        // reward dialog is expected.
        TestSimejiApplication.server.omit("gold", "checkIn");
        TaskPrefs.setInputGuideShown(true);
        MainActivity activity = open();
        ((TestSimejiApplication) app).afterTest(null);
        assertEquals("User1", text(activity, R.id.user_name));
        assertEquals(View.GONE, activity.findViewById(R.id.withdraw_money).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Task 3 done before, its refused token claims the check-in; task 4 and the check-in are each paid once. */
    @Test
    public void refusedTaskTokenClaimsCheckInOnce() throws InterruptedException {
        register();
        assertEquals(List.of("start", "reward 100"), claim(3));
        MainActivity activity = open();
        Thread.sleep(500); // every token answer is in before the page takes any: both check-in claims get a token
        // 208 means the check-in was paid once; a second payment would show 216.
        await(() -> activity.lastGold == 208);
        ((TestSimejiApplication) app).afterTest(null);
        assertEquals(208, activity.lastGold);
        assertEquals("Check in tomorrow for 13 gold", text(activity, R.id.checkin_hint));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog is left, or the one shown is the single check-in dialog.
        assertTrue(dialog == null || message(dialog).equals("Checked in: 8 gold"));
    }

    /** After the guide, an unsigned day is claimed with its dialog; then the daily-sign video and the video guide. */
    @Test
    public void checkInClaimsDayThenVideoAndGuide() {
        TaskPrefs.setInputGuideShown(true);
        MainActivity activity = open();
        Dialog dialog = dialog();
        assertEquals("Checked in: 8 gold", message(dialog));
        // Closing the check-in dialog opens the lottery page, then shows the daily-sign
        // full-screen ad.
        dialog.findViewById(R.id.button).performClick();
        Intent lottery = next();
        assertEquals("http://api.rewards.example/h5/index.html#/lottery", lottery.getStringExtra("url"));
        await(() -> logged("ad_daily_sign_inter_slot: show"));
        // Scrolling to the bottom is what brings up the video guide bubble.
        activity.findViewById(R.id.scrollView).scrollTo(0, 10_000);
        await(TaskPrefs::isVideoGuideShown);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bubble).getVisibility());
        assertEquals("8", text(activity, R.id.gold_number));
    }

    /** No server shows the error layout, refresh registers; 6001, 6002 and lock answers show their dialogs. */
    @Test
    public void errorBannedAndLockAnswers() {
        TestSimejiApplication.server.stop();
        MainActivity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        // With the server stopped, login fails and the activity shows the error layout in place of
        // the scroll view.
        await(() -> activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
        // A new server is started, and AppConfig is pointed at its address before refresh so the
        // retry reaches it.
        TestSimejiApplication.server = RewardsServer.start();
        AppConfig.API_BASE_URL = TestSimejiApplication.server.baseUrl();
        activity.findViewById(R.id.btn_refresh).performClick();
        await(() -> text(activity, R.id.user_name).length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());

        TestSimejiApplication.server.ban(AccountStore.getToken(), 6002);
        // Each new start logs in again, so it meets the ban set just before.
        start(new Intent(app, MainActivity.class));
        Dialog dialog = dialog();
        assertEquals("This account is banned.", message(dialog));
        dismiss(dialog);
        // 6002 only shows its dialog, while 6001 and lock code 4 also kill the process once
        // dismissed.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        TestSimejiApplication.server.ban(AccountStore.getToken(), 6001);
        start(new Intent(app, MainActivity.class));
        dialog = dialog();
        assertEquals("Your account is banned for cheating.", message(dialog));
        dismiss(dialog);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The killed-process record is cleared so the next check sees only the lock's kill.
        ShadowProcess.clearKilledProcesses();
        AccountStore.setToken("");
        TestSimejiApplication.server.lock(DeviceIdUtils.getCustomerUserId(app), 4);
        start(new Intent(app, MainActivity.class));
        dialog = dialog();
        assertEquals("This app can't run in a virtual space.", message(dialog));
        // The lock dialog offers no close button.
        assertEquals(View.GONE, dialog.findViewById(R.id.close).getVisibility());
        dismiss(dialog);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** A verified reward video pays task 6, shows the coin dialog and counts 5 minutes down, also on a new start; offline a toast. */
    @Test
    public void rewardVideoPaysAndCountsDown() {
        // The clock moves six minutes on, more than the five-minute countdown checked below.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        MainActivity activity = open();
        // The first-run dialog is closed before the video button is pressed.
        dismiss(dialog());
        activity.findViewById(R.id.action_see).performClick();
        await(() -> message(ShadowDialog.getLatestDialog()).equals("You got 50 gold"));
        assertEquals("Your gold is on its way", ShadowToast.getTextOfLatestToast());
        idle(1);
        // One second after the reward, the five-minute countdown reads 04:5x and the button is
        // disabled.
        assertTrue(text(activity, R.id.action_see).matches("04:5\\d"));
        assertFalse(activity.findViewById(R.id.action_see).isEnabled());

        // A second activity shows the same countdown, so the remaining time does not live only in
        // the first instance.
        MainActivity again = start(new Intent(app, MainActivity.class)).get();
        idle(2);
        assertTrue(text(again, R.id.action_see).matches("04:5\\d"));

        // With no active network, the click shows a toast and logs nonetwork.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.action_see).performClick();
        assertEquals("No network", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("ad_mission_center_reward_slot: nonetwork"));
    }

    /** Lottery button and banner open the web screen with URL and title; withdraw and settings open theirs. */
    @Test
    public void buttonsAndBannerOpenScreens() {
        MainActivity activity = open();
        activity.findViewById(R.id.action_lottery).performClick();
        // The recorded intent is launched by hand, because Robolectric only records started
        // activities.
        LotteryActivity web = Robolectric.buildActivity(LotteryActivity.class, next()).setup().get();
        assertEquals("Daily lottery", web.getTitle());
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://api.rewards.example/h5/index.html#/lottery", shadowOf(page).getLastLoadedUrl());

        ViewPager banner = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        // Banner positions follow the looper clock, so idle moves the banner without any real
        // waiting.
        assertEquals(1, banner.getCurrentItem());
        idle(6);
        assertEquals(3, banner.getCurrentItem());
        idle(3);
        assertEquals(2, banner.getCurrentItem());
        // Clicking the pager's first child sends an intent carrying the tasks page title and URL.
        banner.getChildAt(0).performClick();
        Intent intent = next();
        assertEquals("Daily tasks", intent.getStringExtra("title"));
        assertEquals("http://api.rewards.example/h5/index.html#/index", intent.getStringExtra("url"));

        activity.findViewById(R.id.btn_withdraw).performClick();
        assertEquals(WithdrawCenterActivity.class.getName(), next().getComponent().getClassName());
        activity.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
    }

    /** With no avatar, the avatar opens the first missing bind step: phone, then WeChat. */
    @Test
    public void avatarOpensBindStepsInOrder() {
        ActivityController<MainActivity> controller = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        await(() -> text(controller.get(), R.id.user_name).length() > 0);
        // With no avatar and no bound phone, the first bind step is the phone screen.
        controller.get().findViewById(R.id.user_icon).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(BindPhoneActivity.class.getName(), next().getComponent().getClassName());

        boolean[] bound = {false};
        // The phone is bound directly through the API with fixed test arguments; only the server's
        // answer matters here.
        ApiClient.create(UserService.class).bindMobile("token", "", 0, "", "", "", "").enqueue(new retrofit2.Callback<>() {
            public void onResponse(retrofit2.Call<ad.controller.BindStatusResponse> c, retrofit2.Response<ad.controller.BindStatusResponse> r) { bound[0] = true; }
            public void onFailure(retrofit2.Call<ad.controller.BindStatusResponse> c, Throwable t) { }
        });
        await(() -> bound[0]);
        // Pause and resume make the activity load the bind status again.
        controller.pause().resume();
        // The click is retried inside await because the new status may arrive several looper
        // rounds later. Each failed round consumes one started intent.
        await(() -> {
            controller.get().findViewById(R.id.user_icon).performClick();
            Intent intent = next();
            return intent != null && intent.getComponent().getClassName().equals(BindWechatActivity.class.getName());
        });
    }

    /** One-key result 1000 binds the phone and opens the next step; 1008 opens the phone screen; errors toast. */
    @Test
    public void oneKeyAuthorization() {
        register();
        // Result 1000 with a token JSON binds the phone; the same result with "{}" fails and shows
        // a toast.
        OneKeyAuthManager.getInstance().setResult(1000, "{\"accessToken\":\"abc\",\"timestamp\":1}");
        start(new Intent(app, MainActivity.class));
        await(() -> "Phone bound".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BindWechatActivity.class.getName(), next().getComponent().getClassName());

        OneKeyAuthManager.getInstance().setResult(1008, "");
        start(new Intent(app, MainActivity.class));
        // One second of looper time is enough for 1008 to open the phone screen.
        idle(1);
        assertEquals(BindPhoneActivity.class.getName(), next().getComponent().getClassName());

        OneKeyAuthManager.getInstance().setResult(1000, "{}");
        start(new Intent(app, MainActivity.class));
        await(() -> "Binding failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The launch source is reported, also on a new intent; startWithTab and startFromWhere build their intents. */
    @Test
    public void launchSourceReported() {
        ActivityController<MainActivity> controller = start(new Intent(app, MainActivity.class).putExtra("extra_where", "notification"));
        assertTrue(logged("show: {page=task, type=notification}"));
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("extra_where", "withdraw_history"));
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("extra_where", "keyboard"));
        // Three intents produce only two task-page reports, because the withdraw_history source is
        // not reported.
        assertEquals(2, ShadowLog.getLogsForTag("Stats").stream().filter(l -> l.msg.startsWith("show: {page=task")).count());
        assertTrue(logged("show: {page=task, type=keyboard}"));

        // startWithTab clears the task, while startFromWhere only adds NEW_TASK.
        MainActivity.startWithTab(app, "task", "open", 2, true);
        Intent intent = next();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals("task", intent.getStringExtra("extra_selected_tab"));
        MainActivity.startFromWhere(app, "keyboard");
        intent = next();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertEquals("keyboard", intent.getStringExtra("extra_where"));
    }
}
