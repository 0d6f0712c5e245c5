/*
 * A TextView that shows one feed ad as its title and description on two lines. A click is
 * forwarded to the given interaction listener together with the view and the ad.
 */
package com.baidu.simeji.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeAd;

/**
 * Shows a bound feed ad's title and description; a click is reported through its listener.
 */
public class FeedAdCardView extends TextView {

    public FeedAdCardView(Context context) {
        this(context, null);
    }

    public FeedAdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAd(final TTNativeAd ad, final TTNativeAd.AdInteractionListener listener) {
        setText(ad.getTitle() + "\n" + ad.getDescription());
        // Binding again replaces both the text and the click listener, so a reused card reports
        // only its latest ad.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, ad);
            }
        });
    }
}
