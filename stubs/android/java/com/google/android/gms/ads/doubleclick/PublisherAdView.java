/*
 * Stand-in for Google Mobile Ads' publisher banner view (com.google.android.gms.ads.doubleclick):
 * written from the app's callers only, which only destroy it.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PublisherAdView extends FrameLayout {

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }
}
