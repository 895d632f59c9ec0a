/*
 * Robolectric tests of the logged-in home screen: the profile tab (stored profile, photo pager,
 * step-by-step editing) and the shell around it (bottom tabs, badges, coin counter, menu entries
 * and Back). Each test logs in a seeded user through the AppHost rule and drives views by
 * clicking. It then calls host.settle() or host.waitFor(...) before asserting, so that queued UI
 * and storage work has run. Tab switching, the current fragment and badge text come from the
 * statically imported Screens helpers. backStack() and text(id) read the LoggedInActivity fragment
 * manager and the current activity's TextViews.
 */
package com.tormevia.koo;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevia.koo.activities.BasicProfileActivity;
import com.tormevia.koo.activities.ConnectedChatActivity;
import com.tormevia.koo.activities.FAQActivity;
import com.tormevia.koo.activities.FullScreenPhotoActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.activities.PaymentActivity;
import com.tormevia.koo.activities.SettingActivity;
import com.tormevia.koo.fragments.AvailableConnectedFragment;
import com.tormevia.koo.fragments.AvailableHistoryFragment;
import com.tormevia.koo.fragments.AvailableMatchFragment;
import com.tormevia.koo.fragments.EducationProfileFragment;
import com.tormevia.koo.fragments.InterestsProfileFragment;
import com.tormevia.koo.fragments.MyCompleteProfileFragment;
import com.tormevia.koo.fragments.MyIncompleteProfileFragment;
import com.tormevia.koo.fragments.PhotoProfileFragment;
import com.tormevia.koo.fragments.WorkProfileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static com.tormevia.koo.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5.3 (the profile tab) and 5.4 (the logged-in shell: tabs, badges, coins, menu and Back). */
@RunWith(KooTestRunner.class)
public class ProfileShellTest {
    /**
     * Login ids of two seeded users: Priya has a complete stored profile and Ravi does not, as the
     * tests below assert.
     */
    private static final String PRIYA = "20000000001";
    private static final String RAVI = "10000000001";
    /**
     * Positions of the bottom navigation items, compared with
     * LoggedInActivity.bottomNavigation.getCurrentItem() and passed to the tab and badge helpers.
     */
    private static final int MATCH_TAB = 0, CHAT_TAB = 1, PROFILE_TAB = 2, HISTORY_TAB = 3;

    /**
     * A new host for each test, so every test logs in on its own.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theProfileTabShowsTheStoredProfileAndSavesAnEdit() {
        host.loginAs(PRIYA);
        tab(host, PROFILE_TAB);

        assertTrue(fragment(host) instanceof MyCompleteProfileFragment);
        // Basic info puts age, height, gender and religion on one line and the city on the next.
        assertEquals("26, 5'4\" Female, Hindu\nMumbai", text(R.id.userinfotext));
        assertEquals("B.A., St. Xavier's College", text(R.id.educinfotext));
        assertEquals("UI Designer, Pixel Works\n8-10 LPA", text(R.id.workinfotext));
        RecyclerView interests = host.current().findViewById(R.id.interestedinfotext);
        assertEquals(3, interests.getAdapter().getItemCount());
        assertEquals("Traveling", ((TextView) interests.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.title)).getText().toString());

        // the second photo, its dot lit, opens full screen at 2/2
        ViewPager photos = host.current().findViewById(R.id.viewPagerd);
        // The seeded profile has two photos, so the pager adapter and the dot row each hold two
        // entries.
        assertEquals(2, photos.getAdapter().getCount());
        photos.setCurrentItem(1);
        host.settle();
        ViewGroup dots = host.current().findViewById(R.id.layoutDots);
        assertEquals(2, dots.getChildCount());
        // After moving to page 1, dot 1 carries the highlight color and dot 0 the plain one.
        assertEquals(0xFF1E9CFD, ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xFFBDBDBD, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        // Clicking the visible photo opens it full screen at the same index, shown as "2/2".
        // Paging back to 0 changes the counter to "1/2".
        photos.getChildAt(1).performClick();
        host.settle();
        FullScreenPhotoActivity full = host.current(FullScreenPhotoActivity.class);
        assertEquals("2/2", text(R.id.pages));
        ((ViewPager) full.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals("1/2", text(R.id.pages));
        // Cancel closes the full-screen view, so LoggedInActivity is current again for the edits
        // below.
        full.findViewById(R.id.cancel).performClick();
        host.settle();

        // education is edited in its step screen over the summary, then saved over the stored values
        host.current(LoggedInActivity.class).findViewById(R.id.educinfoedit).performClick();
        host.settle();
        assertTrue(fragment(host) instanceof EducationProfileFragment);
        // The step fragment is pushed onto the back stack as one entry above the summary. Next
        // later brings the count back to zero.
        assertEquals(1, backStack());
        ((EditText) host.current().findViewById(R.id.college)).setText("IIT Bombay");
        host.current().findViewById(R.id.degree).performClick();
        host.settle();
        ListView degrees = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the entry at position 1 of the degree dialog's list, which the assertions below
        // expect to be "Masters".
        degrees.performItemClick(degrees.getAdapter().getView(1, null, degrees), 1, 1);
        host.current().findViewById(R.id.next).performClick();
        // Saving finishes asynchronously, so this waits until the summary fragment is back instead
        // of settling once.
        host.waitFor("the profile summary", () -> fragment(host) instanceof MyCompleteProfileFragment);
        assertEquals("Masters, IIT Bombay", text(R.id.educinfotext));
        assertEquals(0, backStack());
        // The backend user record holds the new college and degree, not only the screen.
        assertEquals("IIT Bombay", AppHost.backend().user(PRIYA).get("college").getAsString());
        assertEquals("Masters", AppHost.backend().user(PRIYA).get("degree").getAsString());

        // Basic information is edited in its own activity rather than in a fragment step.
        host.current().findViewById(R.id.userinfoedit).performClick();
        host.settle();
        host.current(BasicProfileActivity.class);
    }

    @Test
    public void anIncompleteProfileAsksToBeCompletedAndGoesOnWithTheNextStep() {
        // Ravi is taken past the basic information step, after which the shell opens on the
        // profile tab.
        pastBasicInformation(host, RAVI);

        assertEquals(PROFILE_TAB, LoggedInActivity.bottomNavigation.getCurrentItem());
        assertTrue(fragment(host) instanceof MyIncompleteProfileFragment);
        // An incomplete profile marks the profile tab badge with "!". Priya's complete profile
        // leaves it empty in the shell test.
        assertEquals("!", badge(PROFILE_TAB));
        // Update now continues at the photo step.
        host.current().findViewById(R.id.updatenow).performClick();
        host.settle();
        assertTrue(fragment(host) instanceof PhotoProfileFragment);
    }

    @Test
    public void theShellOpensOnTheMatchTabWithBadgesCoinsTabsAndMenu() {
        LoggedInActivity home = (LoggedInActivity) host.loginAs(PRIYA);

        assertEquals(MATCH_TAB, LoggedInActivity.bottomNavigation.getCurrentItem());
        assertTrue(fragment(host) instanceof AvailableMatchFragment);
        // Priya's seeded data gives a match badge of "1", and the coin counter shows her stored
        // balance of 500.
        assertEquals("1", badge(MATCH_TAB));
        assertEquals("", badge(PROFILE_TAB));
        assertEquals("500", LoggedInActivity.coinsLeft.getText().toString());

        tab(host, CHAT_TAB);
        assertTrue(fragment(host) instanceof AvailableConnectedFragment);
        tab(host, HISTORY_TAB);
        assertTrue(fragment(host) instanceof AvailableHistoryFragment);
        tab(host, PROFILE_TAB);
        assertTrue(fragment(host) instanceof MyCompleteProfileFragment);
        tab(host, MATCH_TAB);
        assertTrue(fragment(host) instanceof AvailableMatchFragment);

        // Both the coin count and the coin icon open the payment screen, and Back returns home
        // each time.
        LoggedInActivity.coinsLeft.performClick();
        host.settle();
        host.current(PaymentActivity.class);
        host.pressBack();
        home.findViewById(R.id.coinsico).performClick();
        host.settle();
        host.current(PaymentActivity.class);
        host.pressBack();

        // Each menu entry opens its own activity, and Back returns home before the next click.
        shadowOf(home).clickMenuItem(R.id.settings);
        host.settle();
        host.current(SettingActivity.class);
        host.pressBack();
        shadowOf(home).clickMenuItem(R.id.faq);
        host.settle();
        host.current(FAQActivity.class);
        host.pressBack();
        shadowOf(home).clickMenuItem(R.id.help_chat);
        host.settle();
        // The help chat opens the chat screen with userId 0. The -1 default would show if the
        // extra were absent.
        assertEquals(0, host.current(ConnectedChatActivity.class).getIntent().getIntExtra("userId", -1));
    }

    @Test
    public void theShellStartedWithoutExtrasOpensOnTheMatchTab() {
        host.loginAs(PRIYA);
        // Launching LoggedInActivity again with no intent extras must still select the match tab.
        host.launch(LoggedInActivity.class);

        assertEquals(MATCH_TAB, LoggedInActivity.bottomNavigation.getCurrentItem());
        assertTrue(fragment(host) instanceof AvailableMatchFragment);
    }

    @Test
    public void backLeavesAnEditUnsavedThenAsksBeforeLeaving() {
        LoggedInActivity home = (LoggedInActivity) host.loginAs(PRIYA);
        tab(host, PROFILE_TAB);

        // edits and steps are parallel arrays: each edit button must open the step fragment at the
        // same index.
        int[] edits = {R.id.workinfoedit, R.id.editphoto, R.id.interestedinfoedit};
        Class<?>[] steps = {WorkProfileFragment.class, PhotoProfileFragment.class, InterestsProfileFragment.class};
        for (int i = 0; i < edits.length; i++) {
            home.findViewById(edits[i]).performClick();
            host.settle();
            assertTrue(steps[i].isInstance(fragment(host)));
            // Back from a step pops it without saving, which leaves the back stack empty and the
            // summary current.
            host.pressBack();
            assertTrue(fragment(host) instanceof MyCompleteProfileFragment);
            assertEquals(0, backStack());
        }
        // The work text still shows the stored value, so nothing from the abandoned steps was
        // saved.
        assertEquals("UI Designer, Pixel Works\n8-10 LPA", text(R.id.workinfotext));

        // Back on the bare summary asks whether to exit. The negative button closes the dialog and
        // leaves home showing the summary.
        host.pressBack();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Would you like to exit ?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertFalse(exit.isShowing());
        assertTrue(host.current() == home && fragment(host) instanceof MyCompleteProfileFragment);
    }

    /**
     * Counts back stack entries in the current LoggedInActivity's fragment manager. The count is
     * zero when the profile summary is shown on its own.
     */
    private int backStack() {
        return host.current(LoggedInActivity.class).getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Reads a TextView by id from whichever activity is current, so the id must exist in that
     * activity.
     */
    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }
}
