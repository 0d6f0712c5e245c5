/*
 * Stand-in for the ad SDK, which is not served: loads answer on the main thread with local ads,
 * and shown videos report at once that they played. It makes no network call.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public class TTNativeAd {

    private final String title;
    private final String description;

    TTNativeAd(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Empty here; the SDK keeps this activity for download prompts.
     */
    public void setActivityForDownloadApp(Activity activity) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
