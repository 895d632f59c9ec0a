/*
 * Stand-in for Google Mobile Ads' full-screen ad (com.google.android.gms.ads): written from the
 * app's callers only. A test ad: loadAd posts onAdLoaded to the main thread (onAdFailedToLoad
 * when koo.ads.result is "failed", see MobileAds); show posts onAdOpened, onAdImpression and
 * onAdClosed (nothing is displayed).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null && MobileAds.result("failed")) {
                    adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                } else if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdImpression();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
