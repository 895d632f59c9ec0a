/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served in a usable
 * version: written from the app's callers only. Every ad is a local test ad. The system property
 * koo.ads.result (set by tests only) changes what the ads do: "failed", no ad loads (no fill);
 * "closed", the viewer closes the rewarded video before its end (no reward). Unset, every ad
 * loads and the rewarded video plays to its end.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    static final int ERROR_CODE_NO_FILL = 3;

    static boolean result(String result) {
        return result.equals(System.getProperty("koo.ads.result"));
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new TestRewardedVideoAd();
    }
}
