/*
 * Stand-in for the ad SDK, which is not served: loads answer on the main thread with local ads,
 * and shown videos report at once that they played. It makes no network call.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    /**
     * The context is ignored here.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
