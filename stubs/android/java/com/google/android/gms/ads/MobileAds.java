/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which is not served in a usable
 * version: written from the app's callers only. Every ad is a local test ad that always loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new TestRewardedVideoAd();
    }
}
