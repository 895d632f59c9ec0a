/*
 * Stand-in for Google Mobile Ads' reward (com.google.android.gms.ads.reward): written from the
 * app's callers only.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();

    String getType();
}
