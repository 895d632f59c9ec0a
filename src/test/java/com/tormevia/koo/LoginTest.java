/*
 * Drives the app from launch through the explainer and the Facebook login under Robolectric, then
 * checks what the local store and the test backend hold afterwards. Before launching, the
 * successful test delivers an install-referrer broadcast, stores an FCM id and sets the system
 * properties the login reads for the Facebook identity. It then taps through the explainer pager
 * and waits on all the asynchronously filled stores at once before asserting on UserMigration,
 * PhotoMigration and MatchMigration. The cancelled test empties the user id and checks that the
 * login leaves no user stored.
 */
package com.tormevia.koo;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tormevia.koo.activities.AppExplainerActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.activities.MainActivity;
import com.tormevia.koo.fragments.AvailableMatchFragment;
import com.tormevia.koo.migrations.ChatMigration;
import com.tormevia.koo.migrations.GiftMigration;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.PhotoMigration;
import com.tormevia.koo.migrations.QnAMigration;
import com.tormevia.koo.migrations.QuestionMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.PhotoModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 3 and job 4.1: the explainer, the Facebook login and everything stored after it. */
@RunWith(KooTestRunner.class)
public class LoginTest {
    /**
     * JUnit builds a new test instance for each method, so every test gets its own AppHost; the
     * tests reach screens, waits and the test backend through it.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void explainerLogsInStoresTheUserAndItsDataAndConnectsChat() {
        // an install referrer heard before anyone logged in, and the FCM id the device was given
        host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(host.app.getPackageName()).putExtra("referrer", "utm_source=campus"));
        // Runs the main looper so the queued broadcast is delivered now, before any login, which
        // is the case the referral check below depends on.
        ShadowLooper.idleMainLooper();
        // Stored before any user exists; the backend later reports this id for the account, so the
        // login has to pick up an id stored ahead of it.
        new UserMigration().setFcmId("fcm-priya");
        System.setProperty("koo.facebook.userId", "20000000001");
        System.setProperty("koo.facebook.token", "token-priya");

        AppExplainerActivity explainer = (AppExplainerActivity) host.launch(MainActivity.class);
        ViewPager pager = explainer.findViewById(R.id.viewPager);
        TextView button = explainer.findViewById(R.id.getstarted);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Get started", button.getText().toString());

        // The first tap goes straight to the last page (index 2), not one page on, and relabels
        // the button for login.
        button.performClick();
        host.settle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Log in with Facebook", button.getText().toString());
        assertEquals(View.VISIBLE, explainer.findViewById(R.id.bringmeback).getVisibility());

        // The second tap, now on the last page, starts the login.
        button.performClick();
        host.waitFor("the match screen", () -> host.current() instanceof LoggedInActivity);
        // One combined condition, because these stores fill asynchronously and in no fixed order;
        // every count must hold at the same time.
        host.waitFor("gifts, questions, chats, Q&As and history stored, FCM id and referral sent", () ->
                new GiftMigration().getGifts().size() == 5 && !new QuestionMigration().getQuestions().isEmpty()
                        && new ChatMigration().getChats(4).size() == 2 && new QnAMigration().getQnAs(4).size() == 1
                        && new MatchMigration().getNumberOfHistoryMatches() == 1
                        && "fcm-priya".equals(AppHost.backend().fcmId("20000000001"))
                        && "campus".equals(AppHost.backend().referredBy("20000000001")));
        // Checked link by link, since the service and its mClient are null until the service has
        // created them.
        host.waitFor("the chat connection", () ->
                host.mqttService() != null && host.mqttService().mClient != null && host.mqttService().mClient.isConnected());

        UserMigration user = new UserMigration();
        assertEquals(1, user.getId());
        assertEquals("Priya", user.getFirstName());
        assertEquals("20000000001", user.getFacebookId());
        assertEquals("token-priya", user.getFacebookToken());
        // The token stored locally must be the one the backend issued for this Facebook id.
        assertEquals(AppHost.backend().user("20000000001").get("api_token").getAsString(), UserMigration.getApi_Token());
        assertEquals(5, user.getOnboardingStep());
        ArrayList<PhotoModel> photos = new PhotoMigration().getPhotos();
        assertEquals(2, photos.size());
        // The first local photo carries the URL of the first entry in the backend's photo array,
        // so the order is kept.
        assertEquals(AppHost.backend().user("20000000001").get("photo").getAsJsonArray().get(0).getAsJsonObject()
                .get("imageUrl").getAsString(), photos.get(0).getImageUrl());
        assertTrue(new MatchMigration().getMatches().stream().anyMatch(m -> m.getFirstName().equals("Rohan")));
        assertEquals("Arjun", new MatchMigration().getHistory().get(0).getFirstName());
        // A user at step 5 lands on the match fragment.
        assertTrue(host.current(LoggedInActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.fragment) instanceof AvailableMatchFragment);
    }

    @Test
    public void cancelledLoginShowsItsMessageAndStaysOnTheExplainer() {
        // An empty user id makes the login end as cancelled, as the toast below shows.
        System.setProperty("koo.facebook.userId", "");
        host.launch(MainActivity.class);
        View button = host.current().findViewById(R.id.getstarted);
        // Two taps, as in the first test: one to reach the last page, one to log in.
        button.performClick();
        host.settle();
        button.performClick();
        host.settle();

        assertEquals("Facebook Login Cancelled :(", ShadowToast.getTextOfLatestToast());
        host.current(AppExplainerActivity.class);
        // -1 is what is read when no user has been stored.
        assertEquals(-1, new UserMigration().getOnboardingStep());
    }
}
