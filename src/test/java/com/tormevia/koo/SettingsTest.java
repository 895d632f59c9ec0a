/*
 * Tests drive Priya's settings and FAQ screens through AppHost: each logs her in, picks an item
 * from LoggedInActivity's options menu, clicks views and settles, then checks which activity is
 * current, UserMigration's stored values and the backend AppHost exposes. Logout and account
 * deletion each ask first in a Snackbar, which confirm answers. Afterwards the test launches
 * MainActivity again to check that the user stays signed out.
 */
package com.tormevia.koo;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.tormevia.koo.activities.AppExplainerActivity;
import com.tormevia.koo.activities.FAQActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.activities.MainActivity;
import com.tormevia.koo.activities.SettingActivity;
import com.tormevia.koo.migrations.UserMigration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 7, jobs 7.3 (settings, logout, account deletion) and 7.4 (FAQ), from Priya's menu. */
@RunWith(KooTestRunner.class)
public class SettingsTest {
    private static final String PRIYA = "20000000001";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void switchesAreStoredAndLogoutLeavesTheUserOut() {
        SettingActivity settings = openSettings();
        SwitchCompat sounds = settings.findViewById(R.id.sounds);
        SwitchCompat discovery = settings.findViewById(R.id.discovery);
        // Both switches start checked, so one tap each turns the stored values to 0.
        assertTrue(sounds.isChecked() && discovery.isChecked());

        sounds.performClick();
        ((SwitchCompat) settings.findViewById(R.id.notification)).performClick();
        discovery.performClick();
        // Waits until the local discoverable flag reads 0 before the backend's copy is asserted.
        host.waitFor("discoverable saved", () -> new UserMigration().getIsDiscoverable() == 0);
        assertEquals(0, AppHost.backend().user(PRIYA).get("isDiscoverable").getAsInt());
        assertEquals(0, new UserMigration().getIsSound());
        assertEquals(0, new UserMigration().getIsNotification());

        settings.findViewById(R.id.logout).performClick();
        host.settle();
        // The settings screen must still be current here, because logout only asks its question
        // until the Snackbar is answered.
        host.current(SettingActivity.class);
        confirm(settings, "Confirm Logout?");
        host.current(AppExplainerActivity.class);
        // An onboarding step of -1 is what logout leaves in local storage.
        assertEquals(-1, new UserMigration().getOnboardingStep());

        // A fresh launch of MainActivity must also route to the explainer, so the signed-out state
        // outlasts the activity that set it.
        host.launch(MainActivity.class);
        host.current(AppExplainerActivity.class);
    }

    @Test
    public void deletedAccountEndsOnTheExplainer() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.deletemyacc).performClick();
        host.settle();
        confirm(settings, "Confirm Delete Account?");
        // Unlike logout, the explainer is awaited here rather than checked right after settle.
        host.waitFor("the explainer", () -> host.current() instanceof AppExplainerActivity);
        assertTrue(AppHost.backend().isDeleted(PRIYA));
        assertEquals(-1, new UserMigration().getOnboardingStep());

        host.launch(MainActivity.class);
        host.current(AppExplainerActivity.class);
    }

    @Test
    public void faqShowsItsQuestionsAndCloses() {
        host.loginAs(PRIYA);
        host.current(LoggedInActivity.class).onOptionsItemSelected(new RoboMenuItem(R.id.faq));
        host.settle();
        FAQActivity faq = host.current(FAQActivity.class);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText fills found with views whose text matches, so get(0) fails the test if
        // the question is absent.
        faq.getWindow().getDecorView().findViewsWithText(found, "How do matches work?", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, found.get(0).getVisibility());

        faq.findViewById(R.id.cancel).performClick();
        host.settle();
        host.current(LoggedInActivity.class);
    }

    private SettingActivity openSettings() {
        host.loginAs(PRIYA);
        // The menu tap is simulated by passing a RoboMenuItem with the item's id straight to
        // onOptionsItemSelected.
        host.current(LoggedInActivity.class).onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        host.settle();
        return host.current(SettingActivity.class);
    }

    /** Answers "YES" in the Snackbar that asks the question given. */
    private void confirm(SettingActivity settings, String question) {
        View root = settings.getWindow().getDecorView();
        // Fails when the Snackbar asks anything other than the expected question, before the
        // action is clicked.
        assertEquals(question, ((TextView) root.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        host.settle();
    }
}
