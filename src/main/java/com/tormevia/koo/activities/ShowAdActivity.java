/*
 * Shows Google Mobile Ads for the launching screen and reports the outcome back through setResult.
 * onCreate always requests the banner, then reads the "adType" extra: "wall" requests an
 * interstitial, "video" requests an interstitial and a rewarded video, and "banner" requests the
 * banner again. Each listener shows its ad as soon as it loads and, on close or failure, calls
 * sendBackData, which builds the result intent and finishes. Listeners share isClicked, which
 * every result carries, and rewardAmount, which onRewarded writes and the video's close reads.
 */
package com.tormevia.koo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tormevia.koo.R;

public class ShowAdActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private AdView bannerAd;
    /**
     * Stays -1 until onRewarded stores the amount from the SDK. The video's close tests for a
     * value above zero, so both a close before any reward and a zero reward count as no reward.
     */
    private int rewardAmount=-1;
    /**
     * Set by clicks or by leaving the app in any of the three listeners, and copied into every
     * result intent, both OK and cancelled.
     */
    private boolean isClicked=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ad);
        // The banner is requested for every adType, including values other than the three handled
        // below.
        loadBannerAd();
        // Any value besides "wall", "video" and "banner" loads only the banner.
        String adType = getIntent().getStringExtra("adType");
        if (adType.equals("wall")) {
            loadInterstitialAd();
        } else if (adType.equals("video")) {
            // Both ads are requested together, and each listener shows its ad on load, so which
            // appears first depends on which finishes loading first.
            loadInterstitialAd();
            loadRewardedVideoAd();
        } else if (adType.equals("banner")) {
            loadBannerAd();
        }
    }

    private void loadBannerAd() {
        bannerAd = findViewById(R.id.adView);

        /*
                Admob Banner Ad
         */
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        bannerAd.loadAd(adRequest);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.progressCard).setVisibility(View.GONE);
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("ShowAdActivity", "onAdFailedToLoad: ");
                // A banner failure finishes the activity with a cancelled "banner" result, even
                // while an interstitial or video is still loading.
                sendBackData(null, "banner");
            }

            @Override
            public void onAdOpened() {
                Log.d("ShowAdActivity", "onAdOpened: ");
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app through the banner counts as a click.
                isClicked = true;
                Log.d("ShowAdActivity", "onAdLeftApplication: ");
            }

            @Override
            public void onAdClosed() {
                Log.d("ShowAdActivity", "onAdClosed: ");
            }
        });

    }

    /*
          Admob Interstitial Ad
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("ShowAdActivity", "onAdClosed: ");
                // A wall ad ends here; next to a rewarded video, the video's close reports.
                if (rewardedVideoAd == null) {
                    sendBackData(null, "interstitial");
                }
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("ShowAdActivity", "onAdFailedToLoad: ");
                // An interstitial failure ends the activity with a cancelled result, even in
                // "video" mode where the rewarded video may still be loading.
                sendBackData(null, "interstitial");
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("ShowAdActivity", "onAdLeftApplication: ");
                isClicked = true;
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                Log.d("ShowAdActivity", "onAdOpened: ");
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Log.d("ShowAdActivity", "onAdLoaded: ");
                // Shown straight away, so the ad appears as soon as it is ready.
                interstitialAd.show();
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                Log.d("ShowAdActivity", "onAdClicked: ");
                isClicked=true;
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                Log.d("ShowAdActivity", "onAdImpression: ");
                super.onAdImpression();
            }
        });

    }

    private void loadRewardedVideoAd() {

        /*
                Admob Rewarded Ad
         */
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Loading starts before the listener is attached; the listener then drives show and the
        // result.
        rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/1111111111",
                new AdRequest.Builder().build());
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedVideoAd.show();
                Log.d("ShowAdActivity", "onRewardedVideoAdLoaded: ");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("ShowAdActivity", "onRewardedVideoAdOpened: ");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d("ShowAdActivity", "onRewardedVideoStarted: ");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("ShowAdActivity", "onRewardedVideoAdClosed: ");
                // A reward of 10 sets rewardAmount to 10, so closing returns coins "1" with
                // RESULT_OK. The fixed string "1" is sent, never the amount itself. Closing before
                // any reward leaves -1 and returns a cancelled result.
                if (rewardAmount > 0) {
                    sendBackData("1", "video");
                } else {
                    sendBackData(null, "video");
                }

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                rewardAmount = rewardItem.getAmount();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d("ShowAdActivity", "onRewardedVideoAdLeftApplication: ");
                isClicked=true;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // A rewarded video failure returns a cancelled "video" result at once.
                sendBackData(null, "video");
                Log.d("ShowAdActivity", "onRewardedVideoAdFailedToLoad: ");
            }
        });
    }

    /**
     * With non-null coins it sends RESULT_OK with coins, isClicked, adType and company "admob".
     * With null it sends RESULT_CANCELED with only isClicked and adType. It always calls finish,
     * so the first callback that reaches it ends the screen.
     */
    public void sendBackData(String coins, String adType) {
        Intent intent = new Intent();
        if (coins != null) {
            intent.putExtra("coins", coins);
            intent.putExtra("isClicked",isClicked);
            intent.putExtra("adType", adType);
            intent.putExtra("company", "admob");
            setResult(Activity.RESULT_OK, intent);
        } else {
            intent.putExtra("isClicked",isClicked);
            intent.putExtra("adType", adType);
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    public void finishActivity(View view) {
        // A manual close reports a cancelled result with an empty adType.
        sendBackData(null, "");
    }

    @Override
    public void onResume() {
        // rewardedVideoAd is non-null only after a "video" request, so these lifecycle calls reach
        // the SDK only in that mode.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }
}
