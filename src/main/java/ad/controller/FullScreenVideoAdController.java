/*
 * Keeps at most one ready full-screen video per slot and shows it through the SDK. preload
 * requests a video sized to the screen. An ad counts as cached only after onFullScreenVideoAdLoad
 * has stored it and onFullScreenVideoCached has set the flag. showAd either hands a cached video
 * to the given listener at once, or stores the listener, starts a load and sets a 5-second
 * main-thread timeout that reports failure through onError. Playback events come back to this
 * controller, which reports stats and forwards a close to the CloseCallback; show uses
 * innerListener to play the video on the stored Activity.
 */
package ad.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.HashMap;
import java.util.Map;

public class FullScreenVideoAdController extends BaseAdController
        implements TTAdNative.FullScreenVideoAdListener,
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private static Map<String, FullScreenVideoAdController> instances = new HashMap<>(4);

    private String videoLogTag = "VideoAdController_";

    private TTFullScreenVideoAd fullScreenAd;

    private TTAdNative.FullScreenVideoAdListener adListener;

    private CloseCallback closeCallback;

    private boolean cached = false;

    private boolean loading = false;

    // 拉取超时后按失败处理
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the load timeout; it fails the request only while a caller is still
            // waiting, and both onError and onFullScreenVideoCached remove it.
            if (1 == msg.what) {
                if (adListener != null) {
                    FullScreenVideoAdController.this.onError(1, "");
                }
            }
        }
    };

    public FullScreenVideoAdController(Activity activity, String slotName) {
        super(activity, slotName);
        int height = ScreenUtils.getScreenHeight(activity);
        int width = ScreenUtils.getScreenWidth(activity);
        adSlot = new AdSlot.Builder()
                .setCodeId(String.valueOf(slotId))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .setOrientation(1)
                .build();
        // Unlike logTag, this tag ends in the numeric slot code, not the slot name.
        videoLogTag += slotId;
    }

    public static FullScreenVideoAdController getInstance(Activity activity, String slotName) {
        return getInstance(activity, slotName, null);
    }

    /**
     * The AdShowCondition class is built with its no-argument constructor only when the controller
     * is first created; later calls ignore listenerClz, and if instantiation fails the error is
     * logged and the controller runs without a condition.
     */
    public static FullScreenVideoAdController getInstance(Activity activity, String slotName,
                                                          Class<? extends AdShowCondition> listenerClz) {
        FullScreenVideoAdController controller = instances.get(slotName);
        if (controller == null) {
            controller = new FullScreenVideoAdController(activity, slotName);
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
            FullScreenVideoAdController controller = instances.remove(slotName);
            controller.release();
        }
    }

    public void setAdListener(TTAdNative.FullScreenVideoAdListener adListener) {
        this.adListener = adListener;
    }
    
    public boolean preload() {
        AdLog.log(videoLogTag, "触发预拉取");

        boolean started = false;
        if (hasCachedAd()) {
            AdLog.log(videoLogTag, "存在广告缓存，停止本次预拉取");
            // 存在广告缓存，停止本次预拉取
        } else if (loading) {
            AdLog.log(videoLogTag, "广告正在拉取，无需重复拉取");
            // 正在拉取，无需重复拉取
        } else if (canPreload()) {
            // 拉取广告
            loading = true;
            adNative.loadFullScreenVideoAd(adSlot, this);
            started = true;
            AdLog.log(videoLogTag, "条件通过，开始预拉取广告");
        }
        return started;
    }

    public boolean hasCachedAd() {
        // A stored ad whose video is not cached yet does not count, so showAd waits for
        // onFullScreenVideoCached instead.
        return fullScreenAd != null && cached;
    }

    public boolean show(final CloseCallback callback) {
        return showAd(innerListener /* 事件监听器 */, callback /* 关闭回调 */);
    }

    public boolean showAd(TTAdNative.FullScreenVideoAdListener listener, CloseCallback callback) {
        boolean ackAd = true;
        // Replaced on every call, whether or not the show is allowed.
        closeCallback = callback;
        if (canShow()) {
            // Waiting path: the listener is answered later by onFullScreenVideoCached, or with
            // onError(1, "") if no video is cached within 5000 ms.
            if (loading || !hasCachedAd()) {
                // 不存在缓存，将监听器保存，并尝试拉取
                setAdListener(listener /* 事件监听器 */);
                preload();

                Message message = handler.obtainMessage(1);
                handler.sendMessageDelayed(message, 5000);

            } else {
                // 存在缓存并且加载完成
                fullScreenAd.setFullScreenVideoAdInteractionListener(FullScreenVideoAdController.this);
                listener.onFullScreenVideoAdLoad(fullScreenAd);

                // Each ad is handed out only once; clearing both fields lets the preload below
                // start the next request.
                fullScreenAd = null;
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
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        fullScreenAd = ttFullScreenVideoAd;
    }

    @Override
    public void onFullScreenVideoCached() {
        cached = true;
        loading = false;
        // If a caller is waiting, the video goes straight to it and is not kept; otherwise it
        // stays cached for the next showAd.
        if (fullScreenAd != null && adListener != null){
            handler.removeCallbacksAndMessages(null);

            fullScreenAd.setFullScreenVideoAdInteractionListener(FullScreenVideoAdController.this);
            adListener.onFullScreenVideoAdLoad(fullScreenAd);
            fullScreenAd = null;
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
    }

    /**
     * Plays the video on this controller's Activity as soon as it arrives, then starts loading the
     * next one; errors and cache events are not handled here.
     */
    private TTAdNative.FullScreenVideoAdListener innerListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {

        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(FullScreenVideoAdController.this);

            ttFullScreenVideoAd.showFullScreenVideoAd(activity);

            preload();
        }

        @Override
        public void onFullScreenVideoCached() {

        }
    };

    @Override
    public void onAdShow() {
        // The show is reported when the SDK signals that the video is on screen, not when the ad
        // is handed out.
        recordShow();
    }

    @Override
    public void onAdVideoBarClick() {
        recordClick();
    }

    @Override
    public void onAdClose() {
        // Called on every close, whether the video finished or was skipped.
        AdLog.log(videoLogTag, "onAdClose()");
        if (closeCallback != null) {
            // 调用回调
            closeCallback.onClose();
        }
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onSkippedVideo() {
        AdStats.reportAction(slotName, "skip", null);
    }

    public interface CloseCallback{
        void onClose();
    }

}
