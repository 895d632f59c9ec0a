/*
 * Exercises the match tab: the card shown for each of today's matches, the like, pass and gift
 * answers, the coin count, and the countdowns per match and until the next day's matches. Most
 * tests start from raviOnMatchTab, where RAVI is at onboarding step 1; the PRIYA tests use a
 * complete profile, which changes what the card unlocks. Each answer is checked in three places:
 * on screen, in MatchMigration's isInterested value for the match, and in the test backend's coin
 * count. stopsOnceLeft moves the main looper's clock forward to check that a countdown stops
 * updating once its screen is left.
 */
package com.tormevia.koo;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.activities.MainActivity;
import com.tormevia.koo.fragments.AvailableMatchFragment;
import com.tormevia.koo.fragments.UnavailableMatchFragment;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.UserMigration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;

import static com.tormevia.koo.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5.1: today's matches on the match tab, answered with a like, a pass or a gift. */
@RunWith(KooTestRunner.class)
public class MatchesTest {
    private static final String PRIYA = "20000000001";
    private static final String RAVI = "10000000001";
    /**
     * Local match row ids, as read through MatchMigration.getMatch.
     */
    private static final int PRIYA_ID = 1, ANANYA_ID = 2, ROHAN_ID = 5;
    /**
     * Rows in the gift dialog's list; ROSE costs 10 coins (100 to 90 in the first test) and RING
     * costs all 100.
     */
    private static final int ROSE = 0, RING = 4;

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void todaysMatchesAreAnsweredOneByOneUntilNoneIsLeft() {
        raviOnMatchTab();

        // Priya, who liked Ravi with a rose: photos with their dots, information, interests, her gift,
        // education and work locked at Ravi's own step, and 24 hours to answer from her being seen
        assertEquals("2", badge(0));
        assertEquals("Priya Sharma\n26, 5'4\" Hindu\nMumbai", text(R.id.userinfotext));
        assertEquals("Complete your profile to unlock education", text(R.id.educinfotext));
        assertEquals("Complete your profile to unlock work", text(R.id.workinfotext));
        // Two photos give two pager pages and two dots under them.
        assertEquals(2, ((ViewPager) view(R.id.viewPagerd)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) view(R.id.layoutDots)).getChildCount());
        assertEquals("Dancing", interest(0));
        assertEquals(3, ((RecyclerView) view(R.id.interestedinfoholder)).getAdapter().getItemCount());
        ImageView gift = (ImageView) view(R.id.giftsent);
        // The gift image and the timer fill in after the card is drawn, so both are waited for
        // instead of read at once.
        host.waitFor("Priya's rose", () -> gift.getDrawable() != null);
        host.waitFor("the countdown", () -> text(R.id.timer).startsWith("23:59:"));
        // 0 means unanswered; the answers below give 1 for a pass and 3 for a returned like, and a
        // later test gives 2 for an unreturned like.
        assertEquals(0, new MatchMigration().getMatch(PRIYA_ID).getIsInterested());

        view(R.id.pass).performClick();
        host.waitFor("the next match", () -> text(R.id.userinfotext).startsWith("Ananya Iyer"));
        assertEquals("1", badge(0));
        assertNull("Ananya sent no gift", gift.getDrawable());

        // a rose with a like; Ananya liked Ravi too, so they are connected
        seen(host);
        sendGift(ROSE);
        host.waitFor("no match left", () -> fragment(host) instanceof UnavailableMatchFragment);
        // The rose takes 10 of RAVI's 100 coins, both on screen and on the backend.
        assertEquals("90", LoggedInActivity.coinsLeft.getText().toString());
        assertEquals(90, AppHost.backend().user(RAVI).get("coinLeft").getAsInt());
        assertEquals(1, new MatchMigration().getMatch(PRIYA_ID).getIsInterested());
        assertEquals(3, new MatchMigration().getMatch(ANANYA_ID).getIsInterested());
        // With no match left the badge is empty, not 0.
        assertEquals("", badge(0));

        // counts down to the next matches, tomorrow at midnight
        host.waitFor("the countdown", () -> text(R.id.timer).startsWith("Come Back in "));
        // Turns "Come Back in HH:MM:SS" into seconds; for example 05:30:15 gives 5*3600 + 30*60 +
        // 15 = 19815.
        String[] left = text(R.id.timer).substring("Come Back in ".length()).split(":");
        long seconds = Long.parseLong(left[0]) * 3600 + Long.parseLong(left[1]) * 60 + Long.parseLong(left[2]);
        // Seconds from now to the next local midnight; the 10-second tolerance absorbs the time
        // between the text being drawn and this check.
        long expected = Duration.between(LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).getSeconds();
        assertTrue(text(R.id.timer), Math.abs(expected - seconds) < 10);
    }

    @Test
    public void aGiftNeedsAPickAndEnoughCoins() {
        raviOnMatchTab();

        LoggedInActivity.floatingActionButton.performClick();
        host.settle();
        AlertDialog gifts = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Send with no gift picked only shows a toast and leaves the dialog open.
        gifts.findViewById(R.id.send).performClick();
        host.settle();
        assertEquals("Please select one gift :)", ShadowToast.getTextOfLatestToast());
        assertTrue(gifts.isShowing());
        // Closed so that sendGift below opens and reads a fresh dialog.
        gifts.findViewById(R.id.cancel).performClick();

        // the ring takes all of Ravi's 100 coins
        seen(host);
        sendGift(RING);
        // Like any sent gift, the ring answers the shown match and moves on to the next one.
        host.waitFor("the next match", () -> text(R.id.userinfotext).startsWith("Ananya Iyer"));
        seen(host);
        // 100 coins minus the ring's 100 leaves 0.
        assertEquals("0", LoggedInActivity.coinsLeft.getText().toString());

        // With 0 coins the phone refuses the rose itself: toast, dialog still open, no coins
        // taken, and the match still unanswered and on screen.
        sendGift(ROSE);
        assertEquals("You are running out of coins. Get more coin by clicking the coin icon :). You can earn coin by watching the ads as well.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, AppHost.backend().user(RAVI).get("coinLeft").getAsInt());
        assertEquals(0, new MatchMigration().getMatch(ANANYA_ID).getIsInterested());
        assertTrue(fragment(host) instanceof AvailableMatchFragment);

        // coins the phone still counts but the server no longer has: the server's refusal is shown
        JsonObject stale = new JsonObject();
        // Sets the local count to 10 while the backend still holds 0, so the phone lets the rose
        // through and only the server can refuse it.
        stale.addProperty("coinLeft", 10);
        new UserMigration().updateCoinLeft(stale);
        sendGift(ROSE);
        // String.valueOf turns a missing toast into "null" rather than throwing while the request
        // is still running.
        host.waitFor("the server's refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Not enough coins: 0 left, 10 needed"));
    }

    @Test
    public void aCompleteProfileSeesEducationAndWorkAndAnUnreturnedLikeStaysALike() {
        // PRIYA's complete profile unlocks education and work on the card.
        host.loginAs(PRIYA);

        assertEquals("Rohan Das\n27, 5'9\" Hindu\nKolkata", text(R.id.userinfotext));
        assertEquals("B.Sc, Jadavpur University", text(R.id.educinfotext));
        assertEquals("Sous Chef, Spice Route\n5-7 LPA", text(R.id.workinfotext));

        seen(host);
        view(R.id.like).performClick();
        host.waitFor("no match left", () -> fragment(host) instanceof UnavailableMatchFragment);
        // An unreturned like stores 2, the connected count reads 1, and a plain like leaves the
        // 500 coins untouched.
        assertEquals(2, new MatchMigration().getMatch(ROHAN_ID).getIsInterested());
        assertEquals(1, new MatchMigration().getNumberOfConnectedMatches());
        assertEquals("500", LoggedInActivity.coinsLeft.getText().toString());
    }

    @Test
    public void aMatchSeenBeforeCountsDownToItsStoredExpiry() {
        host.loginAs(PRIYA);
        // The first run sets the match's 24-hour countdown when the card is shown.
        host.waitFor("the countdown", () -> text(R.id.timer).startsWith("23:59:"));
        assertEquals(0, new MatchMigration().getMatch(ROHAN_ID).getIsInterested());

        // the app started again: Rohan, seen already, counts down from the expiry stored with him
        host.launch(MainActivity.class);
        host.current(LoggedInActivity.class);
        // Waits past the 00:00:00 shown before the first update; a value still starting 23:59
        // shows the countdown resumed near the full 24 hours rather than from zero.
        host.waitFor("the countdown", () -> !text(R.id.timer).equals("00:00:00"));
        assertTrue(text(R.id.timer), text(R.id.timer).startsWith("23:59:"));
    }

    @Test
    public void aCountdownStopsWithItsMatchAndWithItsScreen() {
        raviOnMatchTab();
        seen(host);
        view(R.id.pass).performClick();
        host.waitFor("the next match", () -> text(R.id.userinfotext).startsWith("Ananya Iyer"));
        seen(host);
        stopsOnceLeft();  // Priya's countdown and Ananya's

        // Back to the match tab to answer the last match with a like.
        tab(host, 0);
        view(R.id.like).performClick();
        host.waitFor("no match left", () -> fragment(host) instanceof UnavailableMatchFragment);
        host.waitFor("the countdown", () -> text(R.id.timer).startsWith("Come Back in "));
        stopsOnceLeft();  // the countdown to the next matches
    }

    /** Ravi goes to the history tab: the countdown of the screen he left shows no more ticks. */
    private void stopsOnceLeft() {
        // Captured before switching tabs, so that the same TextView is compared afterwards.
        TextView timer = (TextView) view(R.id.timer);
        tab(host, 3);
        String shown = timer.getText().toString();
        // Three seconds on the main looper's clock is enough for a per-second countdown to change
        // the text if it were still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, timer.getText().toString());
    }

    /** Ravi signs in, saves his basic information (onboarding step 1) and taps the match tab. */
    private void raviOnMatchTab() {
        pastBasicInformation(host, RAVI);
        tab(host, 0);
        // Step 1 is enough for the available-match fragment.
        assertTrue(fragment(host) instanceof AvailableMatchFragment);
    }

    /** Picks the gift at this position in the gift dialog and sends it. */
    private void sendGift(int position) {
        LoggedInActivity.floatingActionButton.performClick();
        // Lets the dialog show so it is the latest alert dialog when read.
        host.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView gifts = dialog.findViewById(R.id.recyclerView);
        row(gifts, position).performClick();
        dialog.findViewById(R.id.send).performClick();
        host.settle();
    }

    private String interest(int position) {
        RecyclerView interests = (RecyclerView) view(R.id.interestedinfoholder);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows on screen can be read.
        return ((TextView) interests.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    private View view(int id) {
        // Looks in the current activity, so ids resolve in whichever fragment it shows now.
        return host.current().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
