/*
 * Stand-in for Google Mobile Ads' rewarded video (com.google.android.gms.ads.reward): written from
 * the app's callers only. MobileAds.getRewardedVideoAdInstance returns the stand-in's test ad.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    void show();

    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
