/*
 * Stand-in for the ad SDK, which is not served: loads answer on the main thread with local ads,
 * and shown videos report at once that they played. It makes no network call.
 */
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {

    TTFeedAd(String title, String description) {
        super(title, description);
    }
}
