/*
 * Stand-in for the ad SDK, which is not served: loads answer on the main thread with local ads,
 * and shown videos report at once that they played. It makes no network call.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdManager adManager;

    /**
     * How long a load takes before it answers, in ms. Tests may change it.
     */
    public static long loadDelay = 0;

    /**
     * Context and config are ignored here; the SDK sets up with them.
     */
    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
