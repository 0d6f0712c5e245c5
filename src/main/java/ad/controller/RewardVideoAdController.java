/*
 * Runs the same cache-and-show cycle as the full-screen controller, for rewarded videos whose
 * request carries a reward name and amount, the DataChannel user id and a fixed extra string. The
 * controller also keeps rewardVerified: it is cleared whenever a video is handed out, set by
 * onRewardVerify, and passed by onAdClose to the RewardCloseCallback, so the caller learns whether
 * the reward was confirmed. A 5-second main-thread timeout fails a waiting request, and show
 * reports the show as soon as innerListener starts playback.
 */
package ad.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.simeji.IMEManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAdController extends BaseAdController
        implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    private static Map<String, RewardVideoAdController> instances = new HashMap<>(4);

    private TTRewardVideoAd rewardAd;

    private TTAdNative.RewardVideoAdListener adListener;

    private RewardCloseCallback closeCallback;

    private boolean cached = false;

    private boolean loading = false;

    /**
     * Belongs to the video handed out most recently; it is cleared in showAd, onRewardVideoCached
     * and release.
     */
    private boolean rewardVerified = false;

    // 拉取超时后按失败处理
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the load timeout; it fails the request only while a caller waits, and
            // both onError and onRewardVideoCached remove it.
            if (1 == msg.what) {
                if (adListener != null) {
                    RewardVideoAdController.this.onError(1, "");
                }
            }
        }
    };

    public RewardVideoAdController(Activity activity, String slotName) {
        super(activity, slotName);
        // Sized from DisplayUtils, not from the Activity's screen size as the full-screen
        // controller is.
        int width = DisplayUtils.getWidth();
        int height = DisplayUtils.getHeight();
        adSlot = new AdSlot.Builder()
                .setCodeId(String.valueOf(slotId))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(width, height)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  	//奖励的数量
                .setUserID(DataChannel.getUserId(IMEManager.app))//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //期望视频的播放方向
                .build();
    }

    public static RewardVideoAdController getInstance(Activity activity, String slotName) {
        return getInstance(activity, slotName, null);
    }

    /**
     * The condition class is instantiated only when the controller is first created; later calls
     * ignore listenerClz, and a failed instantiation is only logged.
     */
    public static RewardVideoAdController getInstance(Activity activity, String slotName, Class<? extends AdShowCondition> listenerClz) {
        RewardVideoAdController controller = instances.get(slotName);
        if (controller == null) {
            controller = new RewardVideoAdController(activity, slotName);
            instances.put(slotName, controller);
            if (listenerClz != null) {
                try {
                    controller.setListener(listenerClz.newInstance());
                } catch (InstantiationException e) {
                   DebugLog.log(e.getMessage());
                } catch (IllegalAccessException e) {
                    DebugLog.log(e.getMessage());
                }
            }
        }
        return controller;
    }

    public static void destroyInstance(String slotName) {
        if (instances.containsKey(slotName)) {
            RewardVideoAdController controller = instances.remove(slotName);
            controller.release();
        }
    }

    public void setAdListener(TTAdNative.RewardVideoAdListener adListener) {
        this.adListener = adListener;
    }
    
    public boolean preload() {
        String tag = "RewardAdController";
        AdLog.log(tag, "触发预拉取");

        boolean started = false;
        if (hasCachedAd()) {
            // 存在广告缓存，停止本次预拉取
            AdLog.log(tag, "存在广告缓存，停止本次预拉取");
        } else if (loading) {
            // 正在拉取，无需重复拉取
            AdLog.log(tag, "广告正在拉取，无需重复拉取");
        } else if (canPreload()) {
            // 拉取广告
            loading = true;
            adNative.loadRewardVideoAd(adSlot, this);
            started = true;
            AdLog.log(tag, "条件通过，开始预拉取广告");
        }
        return started;
    }

    public boolean hasCachedAd() {
        // A stored ad whose video is not cached yet does not count, so showAd waits for
        // onRewardVideoCached.
        return rewardAd != null && cached;
    }

    public boolean show(final RewardCloseCallback callback) {
        return showAd(innerListener /* 事件监听器 */, callback /* 关闭回调 */);
    }
    
    public boolean showAd(TTAdNative.RewardVideoAdListener listener, final RewardCloseCallback callback) {
        boolean ackAd = true;
        // Replaced on every call, whether or not the show is allowed, so a close always goes to
        // the latest callback.
        closeCallback = callback;
        if (canShow()) {
            // Waiting path: the listener is answered later by onRewardVideoCached, or with
            // onError(1, "") after 5000 ms without a cached video.
            if (loading || !hasCachedAd()) {
                // 不存在缓存，将监听器保存，并尝试拉取
                setAdListener(listener /* 事件监听器 */);
                preload();

                Message message = handler.obtainMessage(1);
                handler.sendMessageDelayed(message, 5000);

            } else {
                // 存在缓存并且加载完成
                rewardAd.setRewardAdInteractionListener(RewardVideoAdController.this);
                // Reset when a video is handed out, so neither the previous video's verification
                // nor a later preload touches the result of the one being watched.
                rewardVerified = false;
                listener.onRewardVideoAdLoad(rewardAd);

                // Each ad is handed out only once; clearing both fields lets the preload below
                // start the next request.
                rewardAd = null;
                cached = false;
                preload();
            }
            incrementShowCount();
        } else {
            incrementShowCount();
            ackAd = false;
        }
        return ackAd;
    }

    @Override
    public void onError(int code, String message) {
        loading = false;
        if (handler != null) {
            // Removes the pending timeout so it cannot send a second error.
            handler.removeCallbacksAndMessages(null);
        }
        if (adListener != null) {
            adListener.onError(code, message);
            recordEvent("noad");
            adListener = null;
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        rewardAd = ttRewardVideoAd;
    }

    @Override
    public void onRewardVideoCached() {
        cached = true;
        loading = false;
        // If a caller is waiting, the video goes straight to it and is not kept; otherwise it
        // stays cached for the next showAd.
        if (rewardAd != null && adListener != null){
            handler.removeCallbacksAndMessages(null);

            rewardAd.setRewardAdInteractionListener(RewardVideoAdController.this);
            // The same reset as in showAd's cached branch, done before the listener can start
            // playback.
            rewardVerified = false;
            adListener.onRewardVideoAdLoad(rewardAd);
            rewardAd = null;
            cached = false;
            adListener = null;
            preload();
        }
    }

    @Override
    public void release() {
        // Once the map entry is gone, the next getInstance for this slot builds a new controller.
        instances.remove(slotName);

        handler.removeCallbacksAndMessages(null);

        activity = null;
        adNative = null;
        adListener = null;
        closeCallback = null;
        rewardVerified = false;
    }

    /**
     * Starts playback on this controller's Activity, reports the show at once because this
     * controller's onAdShow reports nothing, then preloads the next video.
     */
    private TTAdNative.RewardVideoAdListener innerListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {

        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            ttRewardVideoAd.setRewardAdInteractionListener(RewardVideoAdController.this);
            ttRewardVideoAd.showRewardVideoAd(activity);

            recordShow();

            preload();
        }

        @Override
        public void onRewardVideoCached() {

        }
    };

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdVideoBarClick() {
        recordClick();
    }

    @Override
    public void onAdClose() {
        AdLog.log("RewardAdController", "onAdClose()");
        // rewardVerified is false unless onRewardVerify reported true for the current video.
        if (closeCallback != null) {
            // 调用回调
            closeCallback.onClose(rewardVerified);
        }
    }

    @Override
    public void onVideoComplete() {
        // Completion is reported as a "finish" action; whether the reward is granted depends only
        // on onRewardVerify.
        AdStats.reportAction(slotName, "finish", null);
    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onRewardVerify(boolean verified, int amount, String name) {
        // The amount and name from the SDK are not used; only the flag reaches the close callback.
        rewardVerified = verified;
    }

    @Override
    public void onSkippedVideo() {
        AdStats.reportAction(slotName, "skip", null);
    }

    public interface RewardCloseCallback{
        void onClose(boolean rewardVerified);
    }

}
