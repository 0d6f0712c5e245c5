/*
 * Stand-in for the ad SDK, which is not served: loads answer on the main thread with local ads,
 * and shown videos report at once that they played. It makes no network call.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    private static int served = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        // Answers after loadDelay on the main thread with a local ad and never calls onError; the
        // SDK fetches ads over the network.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        }, TTAdSdk.loadDelay);
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            }
        }, TTAdSdk.loadDelay);
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<TTFeedAd> ads = new ArrayList<>();
                // Always exactly adCount made-up ads, numbered by the static counter.
                for (int i = 0; i < slot.adCount; i++) {
                    ads.add(new TTFeedAd("Ad " + (++served), "Slot " + slot.codeId));
                }
                listener.onFeedAdLoad(ads);
            }
        }, TTAdSdk.loadDelay);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }
}
