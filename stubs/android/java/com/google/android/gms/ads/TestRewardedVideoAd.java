/*
 * Stand-in for Google Mobile Ads' rewarded video (com.google.android.gms.ads): written from the
 * app's callers only. A test ad: loadAd posts onRewardedVideoAdLoaded to the main thread
 * (onRewardedVideoAdFailedToLoad when koo.ads.result is "failed", see MobileAds); show posts
 * opened, started, onRewarded (REWARD_AMOUNT of REWARD_TYPE; left out when koo.ads.result is
 * "closed") and closed, in that order (nothing is displayed). destroy drops callbacks not yet
 * delivered.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class TestRewardedVideoAd implements RewardedVideoAd {

    static final int REWARD_AMOUNT = 10;
    static final String REWARD_TYPE = "coins";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && MobileAds.result("failed")) {
                    listener.onRewardedVideoAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                } else if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    @Override
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                if (!MobileAds.result("closed")) {
                    listener.onRewarded(new RewardItem() {
                        @Override
                        public int getAmount() {
                            return REWARD_AMOUNT;
                        }

                        @Override
                        public String getType() {
                            return REWARD_TYPE;
                        }
                    });
                }
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    @Override
    public void pause(Context context) {
    }

    @Override
    public void resume(Context context) {
    }

    @Override
    public void destroy(Context context) {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
