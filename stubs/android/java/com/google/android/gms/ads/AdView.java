/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads): written from the app's
 * callers only. loadAd posts onAdLoaded to the main thread and then shows a grey "Test ad" banner,
 * 50dp high (onAdFailedToLoad when koo.ads.result is "failed", see MobileAds). The layout's adSize
 * and adUnitId attributes (stubs/android/res/values/attrs.xml) are accepted and not used.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private TextView banner;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.result("failed")) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                if (banner == null) {
                    banner = new TextView(getContext());
                    banner.setText("Test ad");
                    banner.setGravity(Gravity.CENTER);
                    banner.setBackgroundColor(Color.LTGRAY);
                    addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
