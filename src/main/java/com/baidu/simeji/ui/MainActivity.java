/*
 * Runs the rewards screen. It logs in when created, then fills the header, the seven-day check-in
 * strip, the task rows and a banner carousel from each login reply, and offers withdraw, lottery
 * and rewarded-video actions. Control starts at LoginManager.autoLogin, whose callback shows a
 * lock, ban or error state, or preloads the video ad and calls loginAndRefresh. Each good login
 * lands in bindUserData, which redraws the screen. Only a non-silent login also starts the
 * first-run task claims or the daily check-in claim. A claim fetches a token with getTaskToken and
 * sends it back encoded through finishTask, and a success triggers a silent login again so the
 * gold total animates up from lastGold. Finished claims lead on to dialogs, a full-screen ad and a
 * scroll-and-point guide to the video row, and a watched video starts a five-minute lockout whose
 * start time is kept in TaskPrefs so onResume can resume it.
 */
package com.baidu.simeji.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.constraint.Guideline;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.baidu.simeji.IMEManager;
import com.baidu.simeji.SimejiApplication;
import com.baidu.simeji.api.bean.TaskTokenResponse;
import com.baidu.simeji.settings.SettingActivity;
import com.baidu.simeji.web.LotteryActivity;
import com.baidu.simeji.widget.carousel.CarouselView;
import com.baidu.withdraw.WithdrawCenterActivity;
import com.baidu.withdraw.bind.BindNameActivity;
import com.baidu.withdraw.bind.BindPhoneActivity;
import com.baidu.withdraw.bind.BindWechatActivity;
import com.baizhuan.keyboard.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ad.controller.AccountStore;
import ad.controller.AdSdkHelper;
import ad.controller.ApiClient;
import ad.controller.AppConfig;
import ad.controller.AuthPageListener;
import ad.controller.BindStatusResponse;
import ad.controller.CoinDialog;
import ad.controller.DensityUtils;
import ad.controller.DeviceIdUtils;
import ad.controller.DialogButtonListener;
import ad.controller.FullScreenVideoAdController;
import ad.controller.LogUtils;
import ad.controller.LoginManager;
import ad.controller.LoginResponse;
import ad.controller.NetworkUtils;
import ad.controller.OneKeyAuthManager;
import ad.controller.OneKeyLoginHelper;
import ad.controller.RegisterManager;
import ad.controller.RewardCoinTask;
import ad.controller.RewardVideoAdController;
import ad.controller.StatsUtils;
import ad.controller.StatusBarUtils;
import ad.controller.TaskFinishResponse;
import ad.controller.TaskPrefs;
import ad.controller.TaskService;
import ad.controller.ToastUtils;
import ad.controller.TokenEncoder;
import ad.controller.UserService;
import ad.controller.WeakHandler;

/**
 * The activity is the click listener for the withdraw, lottery, see and refresh buttons, handled
 * in onClick. Every other listener is an anonymous class. Retrofit on Android delivers enqueue
 * callbacks on the main thread, which is why the network callbacks below touch views directly.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Five minutes in milliseconds. It is the length of the lockout after a rewarded video, the
     * cap in startCountdown and the window onResume checks against elapsedRealtime.
     */
    private static final long REWARD_COUNTDOWN_TIME = 300000L;

    private ProgressBar progressBar;
    private TextView userNameView;
    private TextView goldNumberView;
    private TextView yesterdayGoldView;
    private TextView todayGoldView;
    private TextView checkinHintView;
    private TextView day1CountView;
    private TextView day2CountView;
    private TextView day3CountView;
    private TextView day4CountView;
    private TextView day5CountView;
    private TextView day6CountView;
    private TextView day7CountView;
    private TextView day1TitleText;
    private TextView day2TitleText;
    private TextView day3TitleText;
    private TextView day4TitleText;
    private TextView day5TitleText;
    private TextView day6TitleText;
    private TextView day7TitleText;
    private ImageView day1Icon;
    private ImageView day2Icon;
    private ImageView day3Icon;
    private ImageView day4Icon;
    private ImageView day5Icon;
    private ImageView day6Icon;
    private ImageView day7Icon;
    private SimpleDraweeView userIconView;
    private TextView taskLotteryCountView;
    private TextView taskVideoCountView;
    private Button lotteryButton;
    private Button seeButton;
    private View errorLayout;
    private NestedScrollView contentScrollView;
    private Button refreshButton;
    /**
     * True only while animateGold runs. bindUserData then leaves the gold text to the animator but
     * still moves lastGold, so the next login compares against the newest total.
     */
    public boolean isAnimating = false;
    private CountDownTimer rewardCountDownTimer;
    /**
     * Today's check-in reward, set in bindUserData. The fallback path in fetchTaskTokens uses it.
     */
    private int checkinReward;


    /**
     * Shared by every banner page, including the two loop copies, so any page opens the same web
     * page and logs the same banner event.
     */
    View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatsUtils.onEvent("task", "banner");
            LotteryActivity.start(MainActivity.this, "http://api.rewards.example/h5/index.html#/index", getString(R.string.task_everyday));
        }
    };
    private CarouselView bannerCarousel;

    /**
     * Handles the result of auto login and also of registering from the refresh button, and moves
     * to the UI thread because it touches views. Codes 200 and 6002 both continue to a normal
     * login, but only 200 starts tracking. Code 6001 shows the banned dialog that exits on
     * dismissal. Codes 3, 1 and 4 each show a lock dialog with its own message. Any other code
     * shows the error layout.
     */
    private LoginManager.Callback balanceCallback = new LoginManager.Callback() {
        @Override
        public void onResult(final int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == 200 || code == 6002) {
                        if (code == 200) {
                            initAppsFlyer();
                        }
                        // The rewarded ad is preloaded here so it can be ready when the see button
                        // is tapped; onClick asks for the same slot name.
                        RewardVideoAdController.getInstance(MainActivity.this, "mission_center_reward_slot").preload();

                        progressBar.setVisibility(View.VISIBLE);
                        OneKeyLoginHelper.getInstance().prefetch();
                        fetchUserProfileQuietly();
                        // Not silent, so this login may show the ban dialog and may run the
                        // first-run and check-in claims inside bindUserData.
                        loginAndRefresh(false);
                    } else if (code == 6001) {
                        progressBar.setVisibility(View.GONE);
                        showBannedDialog(true);
                    } else if (code == 3) {
                        showLockDialog(R.string.is_emulator);
                    } else if (code == 1) {
                        showLockDialog(R.string.imei_error);
                    } else if (code == 4) {
                        showLockDialog(R.string.virtual_space);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showErrorState();
                    }
                }
            });
        }
    };

    /**
     * The two done flags and the two rewards are set only by the finishTask callbacks in
     * fetchTaskTokens and are never reset. The input-method dialog shows once both flags are true
     * and displays the sum of the two rewards.
     */
    public boolean lotteryTaskDone = false;
    public int lotteryReward = 0;
    public boolean videoTaskDone = false;
    public int videoReward = 0;

    /**
     * Gold total from the previous login, starting at 0, so the first login with a positive total
     * animates up from 0.
     */
    public long lastGold = 0;
    /**
     * Carries the one-second delayed dialog runnables; onDestroy removes all of them so none runs
     * after the activity is gone.
     */
    MessageHandler handler = new MessageHandler(this);

    /**
     * Starts the screen as the root of a fresh task, dropping any activities already in it.
     */
    public static void startWithTab(Context context, String selectedTab, String action, int from, boolean showCustomSkinGuiding) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_selected_tab", selectedTab);
        intent.putExtra("extra_action", action);
        intent.putExtra("extra_from", from);
        intent.putExtra("extra_show_custom_skin_guiding", showCustomSkinGuiding);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(intent);
    }

    /**
     * The extra_where value becomes the type of the show event in handleIntent.
     * FLAG_ACTIVITY_NEW_TASK is needed when the caller's context is not an activity.
     */
    public static void startFromWhere(Context context, String where) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_where", where);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar must be requested before setContentView, and the guideline
        // then pushes the layout down by the status bar height so content does not sit under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        AdSdkHelper.fillAd(this);
        Guideline guidelineStatusbar = findViewById(R.id.guideline_statusbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            guidelineStatusbar.setGuidelineBegin(StatusBarUtils.getStatusBarHeight(this));
        }


        // The three task rows are inflated against the list so they get its layout params. They
        // are attached by the addView calls in the order lottery, video, more.
        LinearLayout taskList = findViewById(R.id.task_list);
        taskLotteryView = LayoutInflater.from(this).inflate(R.layout.task_lottery, taskList, false);
        taskVideoView = LayoutInflater.from(this).inflate(R.layout.task_video, taskList, false);
        final View taskMoreView = LayoutInflater.from(this).inflate(R.layout.task_more, taskList, false);


        taskList.addView(taskLotteryView);
        taskList.addView(taskVideoView);
        taskList.addView(taskMoreView);

        progressBar = findViewById(R.id.progress_bar);
        Button withdrawBtn = findViewById(R.id.btn_withdraw);
        withdrawBtn.setOnClickListener(this);
        userNameView = findViewById(R.id.user_name);
        goldNumberView = findViewById(R.id.gold_number);
        yesterdayGoldView = findViewById(R.id.yesterday_gold);
        withdrawMoneyView = findViewById(R.id.withdraw_money);
        todayGoldView = findViewById(R.id.today_gold);
        checkinHintView = findViewById(R.id.checkin_hint);
        day1CountView = findViewById(R.id.day1_count);
        day2CountView = findViewById(R.id.day2_count);
        day3CountView = findViewById(R.id.day3_count);
        day4CountView = findViewById(R.id.day4_count);
        day5CountView = findViewById(R.id.day5_count);
        day6CountView = findViewById(R.id.day6_count);
        day7CountView = findViewById(R.id.day7_count);
        day1TitleText = findViewById(R.id.day1_tv);
        day2TitleText = findViewById(R.id.day2_tv);
        day3TitleText = findViewById(R.id.day3_tv);
        day4TitleText = findViewById(R.id.day4_tv);
        day5TitleText = findViewById(R.id.day5_tv);
        day6TitleText = findViewById(R.id.day6_tv);
        day7TitleText = findViewById(R.id.day7_tv);
        day1Icon = findViewById(R.id.day1);
        day2Icon = findViewById(R.id.day2);
        day3Icon = findViewById(R.id.day3);
        day4Icon = findViewById(R.id.day4);
        day5Icon = findViewById(R.id.day5);
        day6Icon = findViewById(R.id.day6);
        day7Icon = findViewById(R.id.day7);
        userIconView = findViewById(R.id.user_icon);
        taskLotteryCountView = findViewById(R.id.task_lottery_count);
        taskVideoCountView = findViewById(R.id.task_video_count);
        lotteryButton = findViewById(R.id.action_lottery);
        lotteryButton.setOnClickListener(this);
        seeButton = findViewById(R.id.action_see);
        seeButton.setOnClickListener(this);
        bannerCarousel = findViewById(R.id.banner);
        // The carousel loops, turns by itself and shows an indicator 7 dp above its bottom;
        // setupBanner supplies the pages.
        bannerCarousel.setIndicatorVisibility(true);
        bannerCarousel.setCycle(true);
        bannerCarousel.setWheel(true);
        bannerCarousel.setIndicatorPaddingBottom(DensityUtils.dp2px(this, 7.0F));
        errorLayout = findViewById(R.id.error_layout);
        contentScrollView = findViewById(R.id.scrollView);
        videoGuideHand = findViewById(R.id.video_guide_hand);
        videoGuideBubble = findViewById(R.id.bubble);

        // The last scroll offset is kept for the video guide, which adds it to the screen rect it
        // measures.
        contentScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                MainActivity.this.scrollY = scrollY;
            }
        });
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsUtils.onEvent("task", "btn_setting");
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        // Initial texts shown before the first login reply. bindUserData later overwrites the
        // gold, yesterday, today and hint texts, but not these two task amounts.
        taskLotteryCountView.setText("+20000");
        taskVideoCountView.setText("+25000");

        goldNumberView.setText("0");
        yesterdayGoldView.setText(getString(R.string.yesterday_gold, 0));

        checkinHintView.setText(Html.fromHtml(getString(R.string.check_in_hint, 0)));

        todayGoldView.setText(getString(R.string.today_gold, 0));
        // The money text stays hidden until bindUserData has a nonzero rate and total.
        withdrawMoneyView.setVisibility(View.GONE);

        // Starts the login flow; all data shown on this screen follows from balanceCallback.
        LoginManager.autoLogin(balanceCallback);

        // A tap acts only while no avatar URL is known. It fetches the bind status and then opens
        // a bind step, or goes straight to goToBindStep when a status is already cached.
        userIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mAvatarUrl)) {
                    if (bindStatus == null) {
                        fetchUserProfile(true);
                    } else {
                        goToBindStep();
                    }
                }
            }
        });
        // handleIntent runs here for the launch intent and again from onNewIntent for later ones.
        setupBanner();
        setupAuthorization();
        handleIntent();
    }

    /**
     * Needs bindStatus to be non-null. It opens only the first missing step, in the order phone,
     * WeChat, then name, and does nothing once all three are bound.
     */
    private void goToBindStep() {
        if (!bindStatus.phoneBound) {
            if (OneKeyLoginHelper.getInstance().isAvailable()) {
                OneKeyLoginHelper.getInstance().startLogin();
            } else {
                startActivity(new Intent(this, BindPhoneActivity.class));
            }
        } else if (!bindStatus.wechatBound) {
            startActivity(new Intent(this, BindWechatActivity.class));
        } else if (!bindStatus.nameBound) {
            startActivity(new Intent(this, BindNameActivity.class));
        }
    }

    /**
     * Opens the one-key auth page each time the activity is created; its result can bind the phone
     * number.
     */
    private void setupAuthorization() {
        requestAuthorization();
    }

    /**
     * setIntent comes first because handleIntent reads getIntent and would otherwise log the old
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    /**
     * Shown after both first-run tasks finish, one second later through handler so onDestroy can
     * drop it. Every way of closing ends in the keyboard preview: the button opens it itself after
     * clearing the dismiss listener, while the close icon and back reach the dismiss listener set
     * below.
     */
    private void showInputMethodRewardDialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CoinDialog dialog = new CoinDialog.Builder(MainActivity.this)
                        .setIcon(R.drawable.ic_shine_coins)
                        .setMessage(getString(R.string.set_input_method_gold, lotteryReward + videoReward))
                        .setButtonText(R.string.to_type)
                        .setCloseVisible(true)
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // The button opens the preview itself, so the dismissal must not.
                                dialog.setOnDismissListener(null);
                                dialog.dismiss();
                                KbdPreviewActivity.start(MainActivity.this, 0);
                                StatsUtils.onEvent("action_guide_input_gold", "btn_yes");
                            }
                        })
                        .build();
                dialog.setCancelable(true);
                boolean shown = dialog.tryShow();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        KbdPreviewActivity.start(MainActivity.this, 0);
                    }
                });
                // The guide is marked shown only when the dialog really appeared. A failed show
                // leaves the flag unset, so the next non-silent login runs the first-run claims
                // again.
                if (shown) {
                    StatsUtils.onShow("action_guide_input_gold");
                    TaskPrefs.setInputGuideShown(true);


                    if (!TaskPrefs.isKeyboardGuideDone()) {
                        TaskPrefs.setKeyboardGuideDone(true);
                    }
                }
            }
        }, 1000);
    }

    /**
     * The full-screen ad is preloaded one second before the dialog appears. Any dismissal, by
     * button or close, refreshes the session silently and shows the ad. When the ad closes, the
     * video guide starts unless it has been shown before.
     */
    private void showCheckinDialog(final int reward) {
        FullScreenVideoAdController.getInstance(this, "daily_sign_inter_slot").preload();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CoinDialog dialog = new CoinDialog.Builder(MainActivity.this)
                        .setIcon(R.drawable.ic_shine_coins)
                        .setMessage(getString(R.string.today_check_gold, reward))
                        .setButtonText(R.string.lottery)
                        .setCloseVisible(true)
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // The button opens the lottery page before dismissing, so the
                                // dismiss listener still refreshes and shows the ad behind it.
                                StatsUtils.onEvent("action_guide_checkin_gold", "btn_yes");
                                LotteryActivity.start(MainActivity.this, "http://api.rewards.example/h5/index.html#/lottery", getString(R.string.lottery_everyday));
                                dialog.dismiss();
                            }
                        })
                        .build();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loginAndRefresh(true);
                        FullScreenVideoAdController ad = FullScreenVideoAdController.getInstance(MainActivity.this, "daily_sign_inter_slot");
                        ad.show(new FullScreenVideoAdController.CloseCallback() {
                            @Override
                            public void onClose() {
                                if (!TaskPrefs.isVideoGuideShown()) {
                                    startVideoGuide();
                                }
                            }
                        });
                    }
                });
                dialog.setCancelable(true);
                boolean shown = dialog.tryShow();

                if (shown) {
                    StatsUtils.onShow("action_guide_checkin_gold");
                }
                // Reported even when tryShow returned false.
                reportCheckinDialog(reward);
            }
        }, 1000);

    }

    /**
     * Called only after a 200 auto-login result. It sets debug logging, the customer id, the
     * device identifiers and the store source on the SDK instance, then starts tracking.
     */
    private void initAppsFlyer() {
        String androidId = Settings.System.getString(getContentResolver(), "android_id");

        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        appsFlyerLib.setDebugLog(AppConfig.DEBUG);
        appsFlyerLib.setCustomerUserId(DeviceIdUtils.getCustomerUserId(IMEManager.app));
        appsFlyerLib.setImeiData(AccountStore.getImei());
        appsFlyerLib.setCollectIMEI(true);
        appsFlyerLib.setCollectAndroidID(true);
        appsFlyerLib.setAndroidIdData(androidId);
        appsFlyerLib.setOutOfStore("goapk");
        appsFlyerLib.startTracking(IMEManager.app, "YOUR_APPSFLYER_DEV_KEY");
    }

    private void fetchUserProfileQuietly() {
        fetchUserProfile(false);
    }

    /**
     * Bind status from the last profile fetch. It is null before the first reply and after any
     * failed or empty reply, and while it is null an avatar tap fetches again instead of calling
     * goToBindStep.
     */
    private BindStatusResponse.BindStatus bindStatus;

    /**
     * Avatar clicks are disabled while the request runs so a second tap cannot start a parallel
     * fetch; every callback path enables them again. With goToBind true, a reply with data opens
     * the next missing bind step.
     */
    private void fetchUserProfile(final boolean goToBind) {
        userIconView.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);

        ApiClient.create(UserService.class).getBindStatus().enqueue(new Callback<BindStatusResponse>() {
            @Override
            public void onResponse(Call<BindStatusResponse> call, Response<BindStatusResponse> response) {
                userIconView.setClickable(true);
                // A reply without data clears the cached status rather than keeping an older one.
                if (response.body() == null || response.body().data == null) {
                    bindStatus = null;
                    progressBar.setVisibility(View.GONE);
                } else {
                    bindStatus = response.body().data;
                    if (goToBind) {
                        goToBindStep();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<BindStatusResponse> call, Throwable t) {
                bindStatus = null;
                userIconView.setClickable(true);
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Claims tasks 3 and 4 in parallel, each by fetching a token and sending it back encoded. Task
     * 3 sets the lottery flag and reward, and task 4 the video ones. A failed or empty step leaves
     * its flag false, and then the combined dialog never appears.
     */
    private void fetchTaskTokens() {
        ApiClient.create(TaskService.class).getTaskToken(3).enqueue(new Callback<TaskTokenResponse>() {
            @Override
            public void onResponse(Call<TaskTokenResponse> call, Response<TaskTokenResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().result != null
                        && response.body().result.token != null) {
                    String token = response.body().result.token;
                    ApiClient.create(TaskService.class).finishTask(3, TokenEncoder.encode(token)).enqueue(new Callback<TaskFinishResponse>() {
                        @Override
                        public void onResponse(Call<TaskFinishResponse> call, Response<TaskFinishResponse> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null && response.body().data != null) {
                                    lotteryTaskDone = true;
                                    lotteryReward = response.body().data.coin;
                                    onTaskRewardLoaded();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TaskFinishResponse> call, Throwable t) {

                        }
                    });
                } else if (response.body() != null
                        && (response.body().isLimitRequest() || response.body().isIllegalRequest())) {
                    claimCheckinReward(true, checkinReward);
                }
            }

            @Override
            public void onFailure(Call<TaskTokenResponse> call, Throwable t) {

            }
        });
        ApiClient.create(TaskService.class).getTaskToken(4).enqueue(new Callback<TaskTokenResponse>() {
            @Override
            public void onResponse(Call<TaskTokenResponse> call, Response<TaskTokenResponse> response) {
                // Task 4 has no such fallback; an unsuccessful token reply ends its chain.
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().result != null && response.body().result.token != null) {
                        String token = response.body().result.token;

                        ApiClient.create(TaskService.class).finishTask(4, TokenEncoder.encode(token)).enqueue(new Callback<TaskFinishResponse>() {
                            @Override
                            public void onResponse(Call<TaskFinishResponse> call, Response<TaskFinishResponse> response) {
                                if (response.isSuccessful()) {
                                    if (response.body() != null && response.body().data != null) {
                                        videoTaskDone = true;
                                        videoReward = response.body().data.coin;
                                        onTaskRewardLoaded();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<TaskFinishResponse> call, Throwable t) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<TaskTokenResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Runs after each of the two task claims. The first call only refreshes, and the second also
     * shows the combined dialog because both flags are then true. Example: lottery 20 and video 25
     * give a dialog showing 45.
     */
    private void onTaskRewardLoaded() {
        if (lotteryTaskDone && videoTaskDone) {
            showInputMethodRewardDialog();
        }
        refreshSession();
    }

    /**
     * Silent refresh: it redraws from a new login without dialogs or claims.
     */
    private void refreshSession() {
        loginAndRefresh(true);
    }

    /**
     * Does nothing while no token is stored. Any reply first hides the error layout, so the last
     * branch shows it again. A good reply clears the banned flag and goes to bindUserData. Codes
     * 6001 and 6002 hide progress and, when not silent, show the ban dialog, which exits the app
     * only for 6001. Code 1005 shows a toast. Any other reply or a failed call shows the error
     * layout.
     */
    private void loginAndRefresh(final boolean silent) {
        if (!TextUtils.isEmpty(AccountStore.getToken())) {
            ApiClient.create(UserService.class).login().enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    hideErrorState();
                    if (response.isSuccessful() && response.body() != null && response.body().data != null) {

                        LoginResponse userData = response.body();
                        TaskPrefs.setBanned(false);
                        bindUserData(userData, silent);
                    } else if (response.body() != null && (response.body().message.code == 6001 || response.body().message.code == 6002)) {
                        progressBar.setVisibility(View.GONE);
                        if (!silent) {
                            showBannedDialog(response.body().message.code == 6001);
                        }
                    } else if (response.body() != null && response.body().message.code == 1005) {
                        ToastUtils.show(getString(R.string.token_expired));
                    } else {
                        showErrorState();
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    showErrorState();
                }
            });
        }
    }

    /**
     * Refreshes silently on each return, so the gold total updates after the lottery, bind or
     * withdraw screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatsUtils.onPageResume(1);
        refreshSession();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The countdown survives leaving the screen because the last video time is stored as
        // elapsedRealtime. Example: now 1,000,000 and last 900,000 leaves 200,000 ms to run. The
        // first test skips the first five minutes after boot, when a stored 0 would look like a
        // recent video; the second skips a time stored before a reboot, which lies ahead of now.
        if (elapsedRealtime >= REWARD_COUNTDOWN_TIME && elapsedRealtime >= TaskPrefs.getLastVideoTime()
                && (elapsedRealtime - TaskPrefs.getLastVideoTime()) < REWARD_COUNTDOWN_TIME) {
            startCountdown(REWARD_COUNTDOWN_TIME - (elapsedRealtime - TaskPrefs.getLastVideoTime()));
        }
    }

    /**
     * Logs one show event per arrival, with the extra_where value as its type, or app_icon when
     * the extra is absent. It logs nothing for withdraw_history or for an empty or null value.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            LogUtils.d("MainActivity", "intent : " + intent.toString());
            String type;
            if (intent.hasExtra("extra_where")) {
                type = intent.getStringExtra("extra_where");
            } else {
                type = "app_icon";
            }
            if (!TextUtils.isEmpty(type) && !"withdraw_history".equals(type)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("page", "task");
                map.put("type", type);
                StatsUtils.onEvent("show", map);
            }
        }
    }

    /**
     * Redraws the screen from a login reply and, when not silent, starts the claims. A token in
     * the reply that differs from the stored one replaces it, so later calls use the new one.
     */
    private void bindUserData(LoginResponse userData, boolean silent) {
        LoginResponse.UserInfo vo = userData.data;
        TaskPrefs.setUserName(vo.name);
        userNameView.setText(vo.name);

        long previousGold = lastGold;
        if (!TextUtils.equals(AccountStore.getToken(), vo.token)) {
            AccountStore.setToken(vo.token);
        }
        long currentGold = 0;
        if (vo.gold != null) {
            currentGold = vo.gold.total;
            // While an animation runs the text is left alone. A total that fell or stayed the same
            // is shown at once, and a rise animates from the old total.
            if (!isAnimating) {

                if (currentGold <= previousGold) {
                    goldNumberView.setText(String.valueOf(currentGold));
                } else {
                    animateGold((int) previousGold, (int) currentGold);
                }
            }

            lastGold = currentGold;
        }
        mAvatarUrl = vo.avatar;
        userIconView.setImageURI(mAvatarUrl);

        if (vo.gold != null) {
            yesterdayGoldView.setText(getString(R.string.yesterday_gold, vo.gold.yesterday));
            todayGoldView.setText(getString(R.string.today_gold, vo.gold.today));
        }

        // Check-in amount per day; index i holds day i + 1.
        int reward[] = {8, 13, 18, 23, 28, 33, 38};
        int currentIndex = 0;
        if (vo.checkIn != null) {
            // Position of today in the strip: the days already checked in, plus one while today is
            // still open, or 0 without check-in data. Example: 3 days and not signed today gives
            // 4, so day 4 reads today and days 1 to 4 get the done icon; 3 days and signed today
            // gives 3.
            currentIndex = vo.checkIn.days + (vo.checkIn.signedToday ? 0 : 1);
        }

        // All seven titles are reset first. The switch below changes only one, and a today label
        // from an earlier login would otherwise stay.
        day1TitleText.setText(R.string.first_day);
        day2TitleText.setText(R.string.second_day);
        day3TitleText.setText(R.string.third_day);
        day4TitleText.setText(R.string.forth_day);
        day5TitleText.setText(R.string.fifth_day);
        day6TitleText.setText(R.string.sixth_day);
        day7TitleText.setText(R.string.seventh_day);
        switch (currentIndex) {
            case 1:
                day1TitleText.setText(R.string.today);
                break;
            case 2:
                day2TitleText.setText(R.string.today);
                break;
            case 3:
                day3TitleText.setText(R.string.today);
                break;
            case 4:
                day4TitleText.setText(R.string.today);
                break;
            case 5:
                day5TitleText.setText(R.string.today);
                break;
            case 6:
                day6TitleText.setText(R.string.today);
                break;
            case 7:
                day7TitleText.setText(R.string.today);
                break;
        }

        // Fall through: every day up to the current one is marked as checked in
        switch (currentIndex) {
            case 7:
                day7Icon.setImageResource(R.drawable.checkin_done);
            case 6:
                day6Icon.setImageResource(R.drawable.checkin_done);
            case 5:
                day5Icon.setImageResource(R.drawable.checkin_done);
            case 4:
                day4Icon.setImageResource(R.drawable.checkin_done);
            case 3:
                day3Icon.setImageResource(R.drawable.checkin_done);
            case 2:
                day2Icon.setImageResource(R.drawable.checkin_done);
            case 1:
                day1Icon.setImageResource(R.drawable.checkin_done);
        }
        // The hint shows tomorrow's amount, since reward[currentIndex] belongs to the day after
        // today, and from 7 on it wraps to day 1. Example: currentIndex 4 gives a hint of
        // reward[4], which is 28, and today's reward of reward[3], which is 23. When currentIndex
        // is 0, today's reward is 0.
        int hintIndex = currentIndex >= 7 ? 0 : currentIndex;
        int todayReward = currentIndex == 0 ? 0 : reward[currentIndex - 1];
        checkinHintView.setText(Html.fromHtml(getString(R.string.check_in_hint, reward[hintIndex])));

        day1CountView.setText("+" + reward[0]);
        day2CountView.setText("+" + reward[1]);
        day3CountView.setText("+" + reward[2]);
        day4CountView.setText("+" + reward[3]);
        day5CountView.setText("+" + reward[4]);
        day6CountView.setText("+" + reward[5]);
        day7CountView.setText("+" + reward[6]);

        // Converts gold to money at the stored rate, floored to two decimals. Example: 12345 gold
        // at rate 10000 gives 1.2345, shown as 1.23. A zero rate or zero total hides the text, and
        // so does a result that floors to 0, such as 50 gold at rate 10000.
        int rate = AccountStore.getExchangeRate();
        if (rate == 0 || currentGold == 0) {
            withdrawMoneyView.setVisibility(View.GONE);
        } else {
            float rmb = (float) Math.floor(currentGold * 1.0 / rate * 100.0) / 100.0F;
            if (rmb > 0) {
                withdrawMoneyView.setVisibility(View.VISIBLE);
                withdrawMoneyView.setText(rmb + "元");
            } else {
                withdrawMoneyView.setVisibility(View.GONE);
            }
        }

        // This must stay ahead of the fetchTaskTokens call below. When the token request for task
        // 3 is refused as limited or illegal, that path claims the check-in with
        // checkinReward as the amount shown in the dialog.
        checkinReward = todayReward;
        // Silent logins skip every claim. While the input guide is unseen, a login claims tasks 3
        // and 4 and claims an open check-in without its dialog. After that, a login claims an open
        // check-in with its dialog and today's amount.
        if (!silent) {
            if (!TaskPrefs.isInputGuideShown()) {
                //fetch task token
                fetchTaskTokens();
                if (vo.checkIn != null && !vo.checkIn.signedToday) {
                    claimCheckinReward(false, 0);
                }
            } else if (vo.checkIn != null && !vo.checkIn.signedToday) {
                claimCheckinReward(true, todayReward);
            }
        }
        // A reply without an avatar fetches the bind status quietly, so a later avatar tap can go
        // straight to goToBindStep.
        if (TextUtils.isEmpty(mAvatarUrl)) {
            fetchUserProfileQuietly();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Counts the gold text up from start to end. The duration grows with the gain: under 200 takes
     * 1 s, 200 to 1000 takes 1.5 s, and more takes 2 s. Example: 150 to 1350 is a gain of 1200 and
     * runs for 2 s. The flag is set on start and cleared on end.
     */
    private void animateGold(int startValue, int endValue) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                goldNumberView.setText(String.valueOf(currentValue));
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
            }
        });

        int duration;
        int delta = endValue - startValue;
        if (delta < 200) {
            duration = 1000;
        } else if (delta <= 1000) {
            duration = 1500;
        } else {
            duration = 2000;
        }

        // A factor below 1 gives a gentler slowdown toward the final number than the default
        // curve.
        valueAnimator.setInterpolator(new DecelerateInterpolator(0.5f));
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * No close icon is shown, and the dialog is cancelable, so any dismissal, by button or back,
     * exits the whole app.
     */
    private void showLockDialog(int messageRes) {
        CoinDialog dialog = new CoinDialog.Builder(this)
                .setIcon(R.drawable.lock)
                .setMessage(getString(messageRes))
                .setButtonText(R.string.yes)
                .setCloseVisible(false)
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();

        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SimejiApplication.getInstance().exitApp();
            }
        });
        dialog.tryShow();
    }

    /**
     * The flag is stored before showing. With reason true every dismissal exits the app; with
     * false the user stays on the screen. A later good login clears the flag again.
     */
    private void showBannedDialog(final boolean reason) {
        TaskPrefs.setBanned(reason);
        CoinDialog dialog = new CoinDialog.Builder(this)
                .setIcon(R.drawable.lock)
                .setMessage(getString(reason ? R.string.banned_reason : R.string.banned_account))
                .setButtonText(R.string.yes)
                .setCloseVisible(true)
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();

        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (reason) {
                    SimejiApplication.getInstance().exitApp();
                }
            }
        });
        dialog.tryShow();
    }

    /**
     * Claims task 2 with the same token exchange as fetchTaskTokens. On success it refreshes
     * silently so the gold updates and, when show is true, opens the check-in dialog. The amount
     * is not sent; it feeds only the dialog and its report. Failures at either step do nothing.
     */
    private void claimCheckinReward(final boolean show, final int reward) {
        ApiClient.create(TaskService.class).getTaskToken(2).enqueue(new Callback<TaskTokenResponse>() {
            @Override
            public void onResponse(Call<TaskTokenResponse> call, Response<TaskTokenResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().result != null && response.body().result.token != null) {
                        String token = response.body().result.token;
                        ApiClient.create(TaskService.class).finishTask(2, TokenEncoder.encode(token)).enqueue(new Callback<TaskFinishResponse>() {
                            @Override
                            public void onResponse(Call<TaskFinishResponse> call, Response<TaskFinishResponse> response) {
                                if (response.isSuccessful()) {
                                    if (response.body() != null && response.body().data != null) {
                                        loginAndRefresh(true);
                                        if (show) {
                                            showCheckinDialog(reward);
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<TaskFinishResponse> call, Throwable t) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<TaskTokenResponse> call, Throwable t) {

            }
        });
    }

    /**
     * The video row is measured and scrolled to by the video guide. visibleRect is reused on each
     * pass, and scrollY is written by the scroll listener in onCreate.
     */
    private View taskLotteryView;
    private View taskVideoView;
    private ImageView videoGuideHand;
    private TextView videoGuideBubble;
    private Runnable videoGuideRunnable;
    private Rect visibleRect = new Rect();
    private boolean guideVisible;
    private TextView withdrawMoneyView;
    private int scrollY = 0;
    private String mAvatarUrl;

    /**
     * Waits a second, then checks whether the video row is fully on screen. If it is not, it
     * scrolls 300 px and checks again a second later, repeating until the row fits. Then it
     * animates a hand into the row and a bubble above it, hides each three seconds after its
     * animation ends, and records the guide as shown.
     */
    private void startVideoGuide() {
        videoGuideRunnable = new Runnable() {
            @Override
            public void run() {
                guideVisible = taskVideoView.getGlobalVisibleRect(visibleRect);
                visibleRect.offset(0, scrollY);
                // The row counts as fully visible when the visible rect is as tall as the view.
                // Example: with a row height of 200 and only 120 px visible, it scrolls again.
                if (!guideVisible || (visibleRect.bottom - visibleRect.top < taskVideoView.getHeight())) {
                    // Keep scrolling until the video task is fully visible
                    contentScrollView.smoothScrollBy(0, 300);
                    taskVideoView.postDelayed(this, 1000);
                } else {
                    videoGuideHand.setVisibility(View.VISIBLE);
                    // The hand settles 6 dp below the row's vertical middle. It starts 100 px
                    // lower, slides up in 500 ms, then rocks 20 degrees and back.
                    float videoGuideHandBeginY = visibleRect.top + (visibleRect.bottom - visibleRect.top) / 2
                            + DensityUtils.dp2px(getApplicationContext(), 6.0F);
                    videoGuideHand.setY(videoGuideHandBeginY + 100);
                    videoGuideHand.animate().y(videoGuideHandBeginY).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(videoGuideHand, "rotation", 0, 20, 0).setDuration(500);
                            objectAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    videoGuideHand.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoGuideHand.setVisibility(View.GONE);
                                        }
                                    }, 3000);
                                }
                            });
                            objectAnimator.start();
                        }
                    }).start();
                    videoGuideBubble.setVisibility(View.VISIBLE);
                    // Places the bubble so its bottom edge sits 25 dp below the row top. It
                    // bounces through +20, -10 and +5 px before resting, over one second.
                    int videoGuideBubbleY = visibleRect.top + DensityUtils.dp2px(getApplicationContext(), 25.0F) - videoGuideBubble.getHeight();
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(videoGuideBubble, "y",
                            videoGuideBubbleY, videoGuideBubbleY + 20, videoGuideBubbleY - 10, videoGuideBubbleY + 5, videoGuideBubbleY).setDuration(1000);
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            videoGuideBubble.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoGuideBubble.setVisibility(View.GONE);
                                }
                            }, 3000);
                        }
                    });
                    objectAnimator.start();

                    TaskPrefs.setVideoGuideShown(true);
                    StatsUtils.onShow("action_guide_video_gold");
                }
            }
        };
        // The first check waits a second so the ad that led here has closed and the layout has
        // settled.
        taskVideoView.postDelayed(videoGuideRunnable, 1000);
    }

    /**
     * Swaps the content for the error layout. The refresh button is looked up and bound here, so
     * its click reaches onClick only after an error has been shown.
     */
    private void showErrorState() {
        errorLayout.setVisibility(View.VISIBLE);
        contentScrollView.setVisibility(View.GONE);
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
    }

    private void hideErrorState() {
        errorLayout.setVisibility(View.GONE);
        contentScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the pages in the order banner2 copy, banner1, banner2, banner1 copy. Wrapping from
     * either end then lands on a copy that looks like the real page at the other end.
     */
    private void setupBanner() {
        List<View> views = new ArrayList<>();
        View view1 = LayoutInflater.from(this).inflate(R.layout.banner_item, null, false);
        ImageView imageView = view1.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.banner1);
        views.add(view1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.banner_item, null, false);
        ImageView imageView2 = view2.findViewById(R.id.imageView);
        imageView2.setImageResource(R.drawable.banner2);
        views.add(view2);

        if (views.size() > 1) {
            // Extra copies at both ends let the carousel loop seamlessly
            View lastView = LayoutInflater.from(this).inflate(R.layout.banner_item, null, false);
            ImageView lastImage = lastView.findViewById(R.id.imageView);
            lastImage.setImageResource(R.drawable.banner1);

            View firstView = LayoutInflater.from(this).inflate(R.layout.banner_item, null, false);
            ImageView firstImage = firstView.findViewById(R.id.imageView);
            firstImage.setImageResource(R.drawable.banner2);

            views.add(0, firstView);
            views.add(lastView);
            lastView.setOnClickListener(bannerClickListener);
            firstView.setOnClickListener(bannerClickListener);

            // Both branches set the carousel height to 120 dp.
            bannerCarousel.getLayoutParams().height = DensityUtils.dp2px(MainActivity.this, 120.0F);
        } else {
            bannerCarousel.getLayoutParams().height = DensityUtils.dp2px(MainActivity.this, 120.0F);
        }
        view1.setOnClickListener(bannerClickListener);
        view2.setOnClickListener(bannerClickListener);

        bannerCarousel.setData(views);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdraw:
                //提现
                startActivity(new Intent(this, WithdrawCenterActivity.class));
                break;
            case R.id.btn_refresh:
                // With no stored token it registers and reuses balanceCallback, so success takes
                // the same path as auto login. Otherwise it logs in again, not silently.
                if (TextUtils.isEmpty(AccountStore.getToken())) {
                    RegisterManager.register(balanceCallback);
                } else {
                    loginAndRefresh(false);
                }
                break;
            case R.id.action_lottery:
                LotteryActivity.start(this, "http://api.rewards.example/h5/index.html#/lottery", getString(R.string.lottery_everyday));
                StatsUtils.onEvent("task", "lottery");
                break;
            // Online, it shows the preloaded rewarded ad, and only a successful close requests the
            // coin reward. Offline, it shows a toast and tells the ad controller there is no
            // network.
            case R.id.action_see:
                if (NetworkUtils.isConnected(this)) {
                    RewardVideoAdController adController = RewardVideoAdController.getInstance(this, "mission_center_reward_slot");
                    adController.show(new RewardVideoAdController.RewardCloseCallback() {
                        @Override
                        public void onClose(boolean success) {
                            if (success) {
                                playRewardVideo();
                            }
                        }
                    });
                    StatsUtils.onEvent("task", "video");
                } else {
                    ToastUtils.showWithIcon(this, R.string.toast_text_no_network, R.drawable.ic_wifi);
                    RewardVideoAdController adController = RewardVideoAdController.getInstance(this, "mission_center_reward_slot");
                    adController.onNoNetwork();
                }

                break;
        }
    }

    /**
     * Requests task 6's reward after the ad. The reward callback moves to the UI thread, replaces
     * the coming toast with the reward dialog, destroys the used ad slot, stores the watch time
     * and starts the five-minute lockout on the see button.
     */
    private void playRewardVideo() {
        RewardCoinTask.request(6, new RewardCoinTask.Listener() {
            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onReward(final int reward) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.cancel();
                        showCoinReward(reward);
                        RewardVideoAdController.destroyInstance("mission_center_reward_slot");
                        TaskPrefs.setLastVideoTime(SystemClock.elapsedRealtime());
                        startCountdown(REWARD_COUNTDOWN_TIME);
                    }
                });
            }

            @Override
            public void onNetworkError() {
                ToastUtils.show(SimejiApplication.getInstance(), SimejiApplication.getInstance().getString(R.string.toast_text_no_network));
            }

            @Override
            public void onUnknownError() {
                ToastUtils.show(SimejiApplication.getInstance(), SimejiApplication.getInstance().getString(R.string.toast_text_unkonw_error));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onStart() {
                ToastUtils.showWithIcon(SimejiApplication.getInstance(), R.string.toast_text_coin_is_coming, R.drawable.ic_coin_big);
            }

            @Override
            public void onTip(int messageRes) {
                ToastUtils.showWithIcon(MainActivity.this, messageRes, R.drawable.ic_coin_big);
            }
        });
    }

    /**
     * The video amount reuses the input-method message resource. The report is sent whether or not
     * the dialog showed.
     */
    private void showCoinReward(int reward) {
        CoinDialog dialog = new CoinDialog.Builder(this)
                .setIcon(R.drawable.ic_shine_coins)
                .setMessage(getString(R.string.set_input_method_gold, reward))
                .setButtonText(R.string.continue_task)
                .setCloseVisible(true)
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.setCancelable(true);
        dialog.tryShow();
        reportCoinDialog(reward);

    }

    @Override
    protected void onDestroy() {
        // Releases both ad slots, stops the countdown so it no longer updates the button, drops
        // pending delayed dialogs, releases the carousel and closes the auth page.
        RewardVideoAdController.destroyInstance("mission_center_reward_slot");
        FullScreenVideoAdController.destroyInstance("daily_sign_inter_slot");
        super.onDestroy();
        if (rewardCountDownTimer != null) {
            rewardCountDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (bannerCarousel != null) {
            bannerCarousel.release();
        }
        OneKeyAuthManager.getInstance().finishAuthPage();
    }

    /**
     * Holds the activity weakly, and its handleMessage does nothing, so it serves only for
     * postDelayed runnables.
     */
    static class MessageHandler extends WeakHandler<MainActivity> {
        public MessageHandler(MainActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(MainActivity reference, Message msg) {
        }
    }

    /**
     * Opens the auth page with 10 as its argument and closes it on any result. Code 1000 parses
     * the result as JSON and sends its fields to bindMobile, missing fields going as opt defaults.
     * Codes 1008 and 1009 open the manual phone bind screen, and other codes do nothing. A result
     * that is not valid JSON is caught and printed.
     */
    private void requestAuthorization() {
        OneKeyAuthManager.getInstance().openAuthPage(10, new AuthPageListener() {
            @Override
            public void onResult(int code, String result) {
                LogUtils.d("MainActivity", "拉起授权页code=" + code);
                OneKeyAuthManager.getInstance().finishAuthPage();
                try {
                    if (code == 1000) {
                        JSONObject jsonObject = new JSONObject(result);
                        ApiClient.create(UserService.class).bindMobile(jsonObject.optString("accessToken"),
                                jsonObject.optString("telecom"),
                                jsonObject.optLong("timestamp"),
                                jsonObject.optString("randoms"),
                                jsonObject.optString("version"),
                                jsonObject.optString("device"),
                                jsonObject.optString("sign")).enqueue(new Callback<BindStatusResponse>() {
                            @Override
                            public void onResponse(Call<BindStatusResponse> call, Response<BindStatusResponse> response) {
                                // After a bound phone it continues to the next missing step,
                                // WeChat and then name, as goToBindStep does, and refreshes once
                                // all three are bound. A reply with no data toasts the banned
                                // message for 6002 and a failure message otherwise.
                                if (response.body() != null && response.body().data != null) {
                                    BindStatusResponse.BindStatus mobileResponse = response.body().data;
                                    if (mobileResponse.phoneBound) {
                                        ToastUtils.show(SimejiApplication.getInstance().getString(R.string.bind_success));
                                        if (!mobileResponse.wechatBound) {
                                            startActivity(new Intent(MainActivity.this, BindWechatActivity.class));
                                        } else if (!mobileResponse.nameBound) {
                                            startActivity(new Intent(MainActivity.this, BindNameActivity.class));
                                        } else {
                                            refreshSession();
                                        }
                                    }
                                } else if (response.body() != null && response.body().message != null) {
                                    if (response.body().message.code == 6002) {
                                        ToastUtils.show(getString(R.string.banned_account));
                                    } else {
                                        ToastUtils.show(getString(R.string.bind_fail));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<BindStatusResponse> call, Throwable t) {

                            }
                        });
                    } else if (code == 1009 || code == 1008) {
                        startActivity(new Intent(MainActivity.this, BindPhoneActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reports the video reward amount as a string with the page and ad type.
     */
    private void reportCoinDialog(int reward) {

        HashMap<String, String> map = new HashMap<>();
        map.put("page", "main_page_see_video_fetch_coin_success_dialog");
        map.put("value", reward + "");
        map.put("ad_type", "reward_video");
        StatsUtils.onEvent("coin_dialog_value", map);
    }

    /**
     * Reports the check-in amount shown in the dialog as a string.
     */
    private void reportCheckinDialog(int reward) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "check_in_success_dialog");
        map.put("value", reward + "");
        StatsUtils.onEvent("coin_dialog_value", map);
    }

    /**
     * A time of five minutes or more is treated as a new lockout: it stamps now as the last video
     * time and clamps to five minutes. A shorter time, as from onResume, keeps the stored stamp.
     * Any older timer is cancelled first so only one updates the button.
     */
    public void startCountdown(long time) {
        if (time >= REWARD_COUNTDOWN_TIME) {
            TaskPrefs.setLastVideoTime(SystemClock.elapsedRealtime());
            time = REWARD_COUNTDOWN_TIME;
        }
        if (rewardCountDownTimer != null) {
            rewardCountDownTimer.cancel();
        }
        rewardCountDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                long minute = seconds / 60;
                // This leaves the seconds within the current minute. Example: 200,000 ms gives
                // 200 s, which is 3 min and 20 s.
                seconds = seconds - minute * 60;
                // The leading zero in the format fits because the time never exceeds five minutes.
                // Example: 299,500 ms left gives 299 s, which is 4 min 59 s, shown as 04:59.
                seeButton.setText(String.format("0%d:%s", minute, seconds < 10 ? "0" + seconds : seconds));
                seeButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // The button is enabled again and its label restored only when the full time has
                // run out.
                seeButton.setEnabled(true);
                seeButton.setText(R.string.to_see);
            }
        };
        rewardCountDownTimer.start();

    }
}
