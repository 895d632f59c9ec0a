/*
 * Covers the History tab of LoggedInActivity: matches a user has answered or let expire show in a
 * grid labelled by outcome, a dialog filters them by ALL, LIKED, CONNECTED, PASSED or EXPIRED, and
 * a tapped cell opens HistoryMatchActivity with that match's profile. Ravi's test builds his
 * history by answering his matches on the Match tab. Rohan's tests start from two history entries,
 * one connected and one expired, and add a like. One test rebuilds the fragment's view to check
 * that the filter and cell positions go back to the full list, and the last rebinds a cell while
 * photos load late.
 */
package com.tormevia.koo;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevia.koo.activities.HistoryMatchActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.fragments.AvailableHistoryFragment;
import com.tormevia.koo.fragments.UnavailableHistoryFragment;
import com.tormevia.koo.fragments.UnavailableMatchFragment;
import com.tormevia.koo.migrations.MatchMigration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.tormevia.koo.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5.2: the history tab, its filter and a past match's profile. */
@RunWith(KooTestRunner.class)
public class HistoryTest {
    /**
     * Facebook ids of the backend users Ravi and Rohan.
     */
    private static final String RAVI = "10000000001";
    private static final String ROHAN = "20000000005";
    /**
     * Positions of the Match and History items in the bottom navigation.
     */
    private static final int MATCH_TAB = 0, HISTORY_TAB = 3;

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void answeredMatchesShowInTheHistoryWithTheirOutcome() {
        pastBasicInformation(host, RAVI);
        // Before any answer the history tab shows the empty placeholder.
        tab(host, HISTORY_TAB);
        assertTrue(fragment(host) instanceof UnavailableHistoryFragment);

        // Ravi passes Priya, who liked him with a rose, and likes Ananya, who liked him too
        tab(host, MATCH_TAB);
        seen(host);
        host.current().findViewById(R.id.pass).performClick();
        // After the pass, the next match is Ananya, awaited by her name at the top of the profile
        // text.
        host.waitFor("the next match", () -> text(R.id.userinfotext).startsWith("Ananya Iyer"));
        seen(host);
        host.current().findViewById(R.id.like).performClick();
        host.waitFor("no match left", () -> fragment(host) instanceof UnavailableMatchFragment);

        tab(host, HISTORY_TAB);
        assertTrue(fragment(host) instanceof AvailableHistoryFragment);
        // Ananya's like back turns Ravi's like into Connected, and Priya shows as Passed, in that
        // order.
        assertEquals(Arrays.asList("Connected", "Passed"), labels());

        filter("PASSED");
        // The filter's label shows the chosen option.
        assertEquals("PASSED", text(R.id.texter));
        assertEquals(Collections.singletonList("Passed"), labels());
        grid().findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle();
        HistoryMatchActivity past = host.current(HistoryMatchActivity.class);
        // The profile text runs name, then age, height and religion, then city; the education line
        // asks to complete the profile instead.
        assertEquals("Priya Sharma\n26, 5'4\" Hindu\nMumbai", text(R.id.userinfotext));
        assertEquals("Complete your profile to unlock education", text(R.id.educinfotext));
        assertEquals(R.drawable.passed, icon(R.id.passorfail));
        ImageView gift = past.findViewById(R.id.giftsent);
        // Priya's rose loads into the gift image after the screen opens, so it is awaited.
        host.waitFor("Priya's rose", () -> gift.getDrawable() != null);

        past.findViewById(R.id.cancel).performClick();
        host.settle();
        // Cancel returns to the History tab with the filled grid, not the Match tab.
        assertEquals(HISTORY_TAB, LoggedInActivity.bottomNavigation.getCurrentItem());
        assertTrue(fragment(host) instanceof AvailableHistoryFragment);
    }

    @Test
    public void eachFilterShowsItsOutcomesAndOpensTheMatchTapped() {
        // Rohan is connected with Ananya, let his match with Kavya expire and now likes Priya
        host.loginAs(ROHAN);
        seen(host);
        host.current().findViewById(R.id.like).performClick();
        host.waitFor("no match left", () -> fragment(host) instanceof UnavailableMatchFragment);
        tab(host, HISTORY_TAB);

        List<String> all = labels();
        // Sorted, as this check is only about which outcomes are there, not their order.
        Collections.sort(all);
        assertEquals(Arrays.asList("Connected", "Expired", "Liked"), all);
        filter("LIKED");
        assertEquals(Collections.singletonList("Liked"), labels());
        filter("CONNECTED");
        assertEquals(Collections.singletonList("Connected"), labels());
        filter("PASSED");
        assertEquals(Collections.emptyList(), labels());
        filter("ALL");
        // ALL brings back all three entries after the empty PASSED filter.
        assertEquals(3, labels().size());
        filter("EXPIRED");
        assertEquals(Collections.singletonList("Expired"), labels());

        // Under EXPIRED only Kavya's cell is left, at position 0.
        grid().findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle();
        host.current(HistoryMatchActivity.class);
        assertEquals("Kavya Reddy\n28, 5'6\" Christian\nHyderabad", text(R.id.userinfotext));
        assertEquals("MBA, Osmania University", text(R.id.educinfotext));
        assertEquals(R.drawable.expired, icon(R.id.passorfail));
    }

    @Test
    public void aRebuiltGridShowsTheWholeHistoryOnceAndOpensTheMatchTapped() {
        host.loginAs(ROHAN);
        seen(host);
        host.current().findViewById(R.id.like).performClick();
        host.waitFor("no match left", () -> fragment(host) instanceof UnavailableMatchFragment);
        tab(host, HISTORY_TAB);
        filter("EXPIRED");

        // the fragment stays and its view is built again, as on a return from the back stack
        Fragment history = fragment(host);
        FragmentManager fragments = history.getFragmentManager();
        // Detaching and attaching with commitNow builds the fragment's view again while the
        // fragment itself stays.
        fragments.beginTransaction().detach(history).commitNow();
        fragments.beginTransaction().attach(history).commitNow();
        host.settle();

        // The rebuilt view starts over at ALL, showing all three entries, not only the expired one
        // chosen before.
        assertEquals("ALL", text(R.id.texter));
        List<String> all = labels();
        assertEquals(3, all.size());
        // Tapping the Liked cell at its place in the full list opens Priya, so cell positions
        // match the list shown.
        grid().findViewHolderForAdapterPosition(all.indexOf("Liked")).itemView.performClick();
        host.settle();
        host.current(HistoryMatchActivity.class);
        assertEquals("Priya Sharma\n26, 5'4\" Hindu\nMumbai", text(R.id.userinfotext));
    }

    @Test
    public void aReboundCellShowsOnlyItsOwnPhotoOrTheFallback() {
        host.loginAs(ROHAN);
        // Both history matches must be stored locally before the tab is opened.
        host.waitFor("the history", () -> new MatchMigration().getNumberOfHistoryMatches() == 2);
        tab(host, HISTORY_TAB);
        RecyclerView grid = laidOut(grid());
        // The fragment's thumbnailUrls list is read by reflection and changed in place, so each
        // rebind reads the new URL.
        List<String> photos = ReflectionHelpers.getField(fragment(host), "thumbnailUrls");
        String photo = photos.get(0);
        Bitmap firstPhoto = loaded(host, photo, 151);

        // The first cell is bound to another photo and back to its own before that photo is in.
        String other = fresh(AppHost.backend().user("20000000001").get("thumbnailUrl").getAsString());
        photos.set(0, other);
        rebound(grid);
        photos.set(0, photo);
        rebound(grid);
        // The other photo arrives only after the cell is back on its own URL.
        Bitmap late = loaded(host, other, 151);
        for (int i = 0; i < photos.size(); i++) {
            // The late bitmap must not land in any cell of the grid.
            assertNotSame("cell " + i, late, shown(image(i)));
        }
        assertSame(firstPhoto, shown(image(0)));

        photos.set(0, AppHost.backend().baseUrl() + "/files/missing.png");
        rebound(grid);
        // A URL with no file behind it leads to the add drawable as the fallback here.
        host.waitFor("the fallback image", () -> shownResource(image(0)) == R.drawable.add);
    }

    private ImageView image(int position) {
        return row(grid(), position).findViewById(R.id.img);
    }

    private void filter(String option) {
        host.current().findViewById(R.id.drop).performClick();
        host.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> options = Arrays.asList("ALL", "LIKED", "CONNECTED", "PASSED", "EXPIRED");
        // The dialog lists five options in that order, so an option's index in the list is its
        // position to click.
        assertEquals(options.size(), dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(options.indexOf(option));
        host.settle();
    }

    /** The status labels of the history grid, in its order. */
    private List<String> labels() {
        RecyclerView grid = laidOut(grid());
        List<String> labels = new ArrayList<>();
        // The adapter is checked on each pass, so a grid with no adapter yields an empty list.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getItemCount(); i++) {
            // Reading view holders by position needs the grid laid out, which laidOut does first.
            labels.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.action)).getText().toString());
        }
        return labels;
    }

    private RecyclerView grid() {
        return host.current().findViewById(R.id.recyclerView);
    }

    private int icon(int id) {
        // The icon is told apart by the resource id its drawable was created from.
        return shadowOf(((ImageView) host.current().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }
}
