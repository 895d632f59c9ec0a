/*
 * Runs a three-page onboarding pager whose button first jumps to the last page, then starts
 * Facebook login. The login result reaches callbackManager through onActivityResult, and
 * handleLoginResult asks UserService to fetch and store the user. postUserFinished then starts
 * fetch-and-store calls for gifts, questions, match history, chats and QnAs. It asks for sample
 * matches last, and getSampleMatchesFinished starts the MQTT service and moves to the next screen.
 * callbackManager is created only in loginWithFacebook; a result that arrives before it exists is
 * ignored.
 */
package com.tormevia.koo.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.fragments.AppExplainerOneFragment;
import com.tormevia.koo.fragments.AppExplainerThreeFragment;
import com.tormevia.koo.fragments.AppExplainerTwoFragment;
import com.tormevia.koo.interfaces.MatchServiceInterface;
import com.tormevia.koo.interfaces.UserServiceInterface;
import com.tormevia.koo.migrations.PhotoMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.models.UserModel;
import com.tormevia.koo.services.ChatService;
import com.tormevia.koo.services.GiftService;
import com.tormevia.koo.services.MatchService;
import com.tormevia.koo.services.MqttMessageService;
import com.tormevia.koo.services.QnAService;
import com.tormevia.koo.services.QuestionService;
import com.tormevia.koo.services.UserService;
import com.tormevia.koo.utils.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class AppExplainerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, MatchServiceInterface, UserServiceInterface {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView getStartedText;
    private View bringMeBackView;
    protected ViewGroup transitionsContainer;
    /**
     * Created in loginWithFacebook and read in onActivityResult; it is null until the first login
     * attempt.
     */
    protected CallbackManager callbackManager;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_explainer);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ExplainerPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        // With three pages, a limit of 2 keeps every page alive from any position, so fragments
        // are not torn down while swiping between the ends.
        viewPager.setOffscreenPageLimit(2);

        getStartedText = findViewById(R.id.getstarted);
        bringMeBackView = findViewById(R.id.bringmeback);

        transitionsContainer = findViewById(R.id.transition_container);
        dotsLayout = findViewById(R.id.layoutDots);

        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is ||position| - 1|. For example, position 0 gives 1 (opaque), ±0.5 gives
                // 0.5, and ±1 gives 0, so pages fade as they slide out.
                page.setAlpha(Math.abs(Math.abs(position) - 1));
            }
        });

        getStartedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the last page (getCount returns 3). Earlier pages smooth-scroll
                // there, and only a tap on the last page starts login.
                if(viewPager.getCurrentItem() < 2) {
                    viewPager.setCurrentItem(2, true);
                } else {
                    loginWithFacebook();
                }
            }
        });

        //Hide navigation bar
        Config.hideNavigationBar(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on every focus change, for example when a dialog or the login screen returns,
        // so the bar stays hidden.
        Config.hideNavigationBar(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only page 2 shows bringMeBackView and uses R.string.start; pages 0 and 1 and the default
        // case all look the same.
        switch(position) {
            case 0:
                bringMeBackView.setVisibility(View.GONE);
                getStartedText.setText(R.string.started);
                break;
            case 1:
                bringMeBackView.setVisibility(View.GONE);
                getStartedText.setText(R.string.started);
                break;
            case 2:
                bringMeBackView.setVisibility(View.VISIBLE);
                getStartedText.setText(R.string.start);
                break;
            default:
                bringMeBackView.setVisibility(View.GONE);
                getStartedText.setText(R.string.started);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class ExplainerPagerAdapter extends FragmentPagerAdapter {
        public ExplainerPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * FragmentPagerAdapter calls this only for a position whose fragment is not yet in the
         * FragmentManager. Positions above 2 are never requested, because getCount returns 3.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return AppExplainerOneFragment.newInstance("FirstFragment, Instance 1");
                case 1:
                    return AppExplainerTwoFragment.newInstance("SecondFragment, Instance 1");
                case 2:
                    return AppExplainerThreeFragment.newInstance("ThirdFragment, Instance 1");
                default:
                    return AppExplainerThreeFragment.newInstance("FirstFragment, Default");
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem and with the last index 2 used by the click handler
            // and onPageSelected.
            return 3;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void loginWithFacebook(){
        // The SDK is initialized on each login attempt, just before use, and a fresh
        // CallbackManager replaces any earlier one.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // The login screen's result comes back through onActivityResult, which forwards it to
        // callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email",
                "public_profile", "user_photos", "user_friends","user_education_history", "user_relationships", "user_location","user_birthday"));

        // Registering after the login request is enough, because the result only arrives later
        // through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object object) {
                // The callback is a raw FacebookCallback, so the result arrives as Object and must
                // be cast.
                handleLoginResult((LoginResult) object);
            }

            public void handleLoginResult(LoginResult loginResult){
                Config.toastShortMessage(getApplicationContext(), "Setting up your profile. Be patient :)");

                Profile profile = Profile.getCurrentProfile();
                Set<String> recentlyGrantedPermissions = loginResult.getRecentlyGrantedPermissions();

                UserService userService = new UserService(AppExplainerActivity.this);
                UserMigration userMigration = new UserMigration();
                userMigration.setFacebookToken(loginResult.getAccessToken().getToken());
                userMigration.setFacebookId(loginResult.getAccessToken().getUserId());

                // Passes the Facebook user id and access token from the login result to fetch and
                // store the user.
                userService.getAndStoreUser(loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Config.toastShortMessage(getApplicationContext(), "Facebook Login Cancelled :(");
            }

            @Override
            public void onError(FacebookException e) {
                Config.toastShortMessage(getApplicationContext(), "Error Occurred. Please try Again :)");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches callbackManager, which calls onSuccess, onCancel or onError. It is
        // null until the first login attempt, and then there is no login to report.
        if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }

    @Override
    public void postUserFinished(UserModel userModel, ArrayList<PhotoModel> photoList) {
        UserMigration userMigration = new UserMigration();
        PhotoMigration photoMigration = new PhotoMigration();

        // The FCM id and UTM source below are read from this same UserMigration after setUser.
        userMigration.setUser(userModel);
        photoMigration.setPhotos(photoList);

        GiftService giftService = new GiftService();
        giftService.getAndStoreGifts();

        QuestionService questionService = new QuestionService();
        questionService.getAndStoreQuestions();

        MatchService matchService = new MatchService();
        matchService.getAndStoreMyHistory();

        UserService userService = new UserService(this);
        userService.updateFcmId(this, userMigration.getFcmId());

        // Referrals are posted only when the UTM source is non-blank after trimming; a value of "
        // " skips them.
        if(!userMigration.getUtmSource().trim().isEmpty()) {
            userService.postReferrals(this, userMigration.getUtmSource());
        }

        ChatService chatService = new ChatService();
        chatService.getAndStoreChats();

        QnAService qnaService = new QnAService();
        qnaService.getAndStoreQnAs();

        // Ads are initialized only on this path, after the user has been posted.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // This is the only MatchService given this activity, and getSampleMatchesFinished is the
        // MatchServiceInterface method that continues the flow.
        MatchService sampleMatchService = new MatchService(this);
        sampleMatchService.getAndStoreSampleMatches();
    }

    /**
     * These callbacks are required by the two interfaces and do nothing on this screen.
     */
    @Override
    public void updateUserFinished(JsonObject updateUser, int onboardingStep, int verificationStatus) {}

    @Override
    public void nextMatchTime(JsonObject data) {}

    @Override
    public void updateMatchFinished(JsonObject matchModel, JsonObject matchData) {
    }

    @Override
    public void getSampleMatchesFinished() {
        // Starts the MQTT message service with the application context, then hands this activity
        // and its class to Config.screenLoader to move on.
        Config config = new Config();
        MqttMessageService.actionStart(getApplicationContext());
        config.screenLoader(-1, AppExplainerActivity.this, AppExplainerActivity.class);
    }

    @Override
    public void getMatchesFinished(String event, String matchChannel, String message, int matchRepositoryInt) {

    }

    @Override
    public void getAndStoreProfileOfMatchFinished(String event, String matchChannel, String message, int matchRepositoryInt, int matchNotificationId) {

    }
}
