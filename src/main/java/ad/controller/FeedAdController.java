/*
 * Caches feed ads per slot and hands them to views. There is one controller per slot name in a
 * static map. preload requests one 640x320 ad only when the cache is empty, no request is running
 * and canPreload allows it. showAd either passes the cached list to the caller at once or stores
 * the caller as adListener until onFeedAdLoad or onError answers. bindView then takes the oldest
 * cached ad, binds it to a FeedAdCardView with this controller as click listener, and reports the
 * show.
 */
package ad.controller;

import android.app.Activity;
import android.view.View;

import com.baidu.simeji.ad.view.FeedAdCardView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeedAdController extends BaseAdController implements TTAdNative.FeedAdListener, TTNativeAd.AdInteractionListener {

    /**
     * Keyed by slot name; the controller keeps the Activity of the first getInstance call, and
     * later calls with another Activity get that same controller.
     */
    private static Map<String, FeedAdController> instances = new HashMap<>(4);

    private LinkedList<TTFeedAd> adList = new LinkedList<>();

    private TTAdNative.FeedAdListener adListener;

    private boolean loading = false;

    public FeedAdController(Activity activity, String slotName) {
        super(activity, slotName);

        adSlot = new AdSlot.Builder()
                .setCodeId(String.valueOf(slotId))
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(640, 320)
                .build();
    }


    public static FeedAdController getInstance(Activity activity, String slotName) {
        FeedAdController controller = instances.get(slotName);
        if (controller == null) {
            controller = new FeedAdController(activity, slotName);
            instances.put(slotName, controller);
        }
        return controller;
    }

    public static void destroyInstance(String slotName) {
        // Removing the entry first does no harm, because release removes the same key again.
        if (instances.containsKey(slotName)) {
            FeedAdController controller = instances.remove(slotName);
            controller.release();
        }
    }

    public void setAdListener(TTAdNative.FeedAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean preload() {
        AdLog.log(logTag, "触发预拉取");

        boolean started = false;
        if (hasCachedAd()) {
            // 存在广告缓存，停止本次预拉取
            AdLog.log(logTag, "存在广告缓存，停止本次预拉取");
        } else if (loading) {
            // 正在拉取，无需重复拉取
            AdLog.log(logTag, "广告正在拉取，无需重复拉取");
        } else if (canPreload()) {
            // 拉取广告
            adNative.loadFeedAd(adSlot, this);
            // The flag blocks more loadFeedAd calls until onFeedAdLoad or onError clears it.
            started = loading = true;
            AdLog.log(logTag, "条件通过，开始预拉取广告");
        }
        return started;
    }

    /**
     * Returns true whenever canShow allows, even if the ad only arrives later through the
     * listener; the counter goes up by one in both branches.
     */
    public boolean showAd(TTAdNative.FeedAdListener listener) {
        boolean ackShow = true;
        if (canShow()) {
            // 展示广告
            resetShowCount();
            if (hasCachedAd()) {
                // 存在缓存，直接使用缓存
                listener.onFeedAdLoad(adList);
                preload();
            } else {
                // 不存在缓存，将监听器保存，并尝试拉取
                adListener = listener;
                preload();
            }
            incrementShowCount();
        } else {
            incrementShowCount();
            ackShow = false;
        }
        return ackShow;
    }

    private boolean hasCachedAd() {
        return !adList.isEmpty();
    }

    public boolean bindView(FeedAdCardView cardView /** 广告展示视图，最终填充到此视图 */) {
        DebugLog.log("native ad fill data");
        boolean filled = false;
        if (hasCachedAd()) {
            //本次从缓存中取一次广告
            TTNativeAd nativeAd = adList.removeFirst();
            cardView.bindAd(nativeAd, this);
            nativeAd.setActivityForDownloadApp(activity);
            /** 广告展示上报 */
            recordShow();
            filled = true;
        }
        return filled;
    }

    @Override
    public void onError(int code, String message) {
        loading = false;
        if (adListener != null) {
            adListener.onError(code, message);
            // noad is recorded only when a caller was waiting, not for failed background preloads.
            recordEvent("noad");
            adListener = null;
        }
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        loading = false;
        // Ads pile up in the cache, and a waiting listener gets the live list that bindView later
        // shrinks.
        adList.addAll(list);
        if (adListener != null) {
            // 广告拉去完成，给监听器回调，并将监听器设置为空
            adListener.onFeedAdLoad(adList);
        }
        adListener = null;
    }

    @Override
    public void release() {
        // A caller still waiting at release is counted as a missed ad.
        if (adListener != null) {
            recordEvent("noad");
        }

        adListener = null;
        instances.remove(slotName);
        activity = null;
        adNative = null;

        super.release();
    }

    @Override
    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
        /** 广告点击上报 */
        recordClick();
    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
        /** 广告点击上报 */
        recordClick();
    }

    @Override
    public void onAdShow(TTNativeAd ttNativeAd) {
    }

}
