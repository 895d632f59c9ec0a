package com.tormevia.koo;

import android.content.Intent;
import android.widget.TextView;

import com.tormevia.koo.activities.BlockedProfileActivity;
import com.tormevia.koo.activities.DisapprovedProfileActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.activities.MainActivity;
import com.tormevia.koo.fragments.MyCompleteProfileFragment;
import com.tormevia.koo.migrations.UserMigration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 4.5 and 4.6: blocked and disapproved accounts, and the install referrer. */
@RunWith(KooTestRunner.class)
public class AccountStateTest {
    /**
     * The Facebook id shared by three tests; loginAs sets it as the signed-in user's id.
     */
    private static final String PRIYA = "20000000001";

    /**
     * A new host per test restarts the backend from its seed and, once the test ends, pauses the
     * top screen and closes MQTT.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aBlockedUserLandsOnTheBlockedScreenAndCanMailSupport() {
        // The cast holds only if routing puts BlockedProfileActivity on top for this seeded
        // account.
        BlockedProfileActivity blocked = (BlockedProfileActivity) host.loginAs("20000000006");
        blocked.findViewById(R.id.contactus).performClick();
        host.settle();

        // The chooser is not an activity of the app, so the host records it in external instead of
        // launching it.
        Intent chooser = host.external.get(0).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"help@support.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Blocked Profile Query", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aDisapprovedUserSeesTheReasonAndResumesFromTheButton() {
        DisapprovedProfileActivity disapproved = (DisapprovedProfileActivity) host.loginAs("20000000003");
        assertEquals("Your photos do not show your face.", ((TextView) disapproved.findViewById(R.id.text)).getText().toString());

        // The update button routes again with DisapprovedProfileActivity as caller, so the
        // disapproved branch is skipped; with onboarding complete this reaches the profile tab.
        disapproved.findViewById(R.id.update).performClick();
        host.settle();
        assertTrue(host.current(LoggedInActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.fragment) instanceof MyCompleteProfileFragment);
    }

    @Test
    public void aDisapprovedUserWithoutAStoredReasonSeesTheGenericText() {
        host.loginAs(PRIYA);
        // Overwrites the stored state with step 5, status 2 and not blocked, and gives no reason,
        // so the screen falls back to its generic text.
        new UserMigration().setOnboardingStepVerificationStatusIsBlockedAndDisapproveReason(5, 2, 0, "");
        host.launch(MainActivity.class);

        assertEquals("There is problem with your account information. Kindly update it",
                ((TextView) host.current(DisapprovedProfileActivity.class).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aReferrerHeardWhileLoggedInIsStoredAndPosted() {
        host.loginAs(PRIYA);
        referrer("utm_source=college_fest&utm_medium=poster");

        assertEquals("college_fest", new UserMigration().getUtmSource());
        // Posting the referral is asynchronous, so this polls the backend until it is recorded,
        // for up to 15 seconds.
        host.waitFor("the referral", () -> "college_fest".equals(AppHost.backend().referredBy(PRIYA)));
    }

    @Test
    public void anEncodedReferrerIsStoredForTheNextLogin() {
        host.launch(MainActivity.class);
        // No login has happened; the URL-encoded referrer is still parsed and stored locally.
        referrer("utm_source%3Dflyer%26utm_medium%3Dposter");

        assertEquals("flyer", new UserMigration().getUtmSource());
    }

    /** The Play Store's INSTALL_REFERRER broadcast to this app. */
    private void referrer(String referrer) {
        host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(host.app.getPackageName()).putExtra("referrer", referrer));
        // Runs the queued broadcast delivery on the main looper before the assertions read its
        // effects.
        ShadowLooper.idleMainLooper();
    }
}
