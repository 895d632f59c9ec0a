/*
 * Checks the Chat tab of LoggedInActivity, where connected matches are split into a Q&A grid, for
 * matches whose chat has not started, and a chats grid, each cell opening its activity with that
 * match's userId. A user with no connected matches gets UnavailableConnectedFragment in their
 * place. The last test rebinds a chats cell while a photo is still loading, to check that a late
 * load doesn't overwrite the photo of the match the cell now shows, and that a missing file shows
 * the fb_user fallback.
 */
package com.tormevia.koo;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevia.koo.activities.ConnectedChatActivity;
import com.tormevia.koo.activities.ConnectedQnAActivity;
import com.tormevia.koo.activities.DisapprovedProfileActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.fragments.UnavailableConnectedFragment;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.models.MatchModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.tormevia.koo.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 6.1: the Chat tab, with the Q&A and chat grids of the connected matches. */
@RunWith(KooTestRunner.class)
public class ConnectedTabTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void chatTabListsTheConnectedMatchesAndEachOpensItsConversation() {
        // Ananya: mutual with Rohan (chat not started) and with Vikram (chat started).
        host.loginAs("20000000002");
        // Both connected matches must be in the local store before the tab is opened, so the grids
        // are built from the full list.
        host.waitFor("the connected matches", () -> new MatchMigration().getNumberOfConnectedMatches() == 2);
        LoggedInActivity.bottomNavigation.setCurrentItem(1);
        host.settle();
        RecyclerView qna = host.current().findViewById(R.id.qna);
        RecyclerView chats = host.current().findViewById(R.id.chats);
        assertEquals(1, qna.getAdapter().getItemCount());
        assertEquals("Rohan", name(qna, 0));
        assertEquals(1, chats.getAdapter().getItemCount());
        assertEquals("Vikram", name(chats, 0));

        row(qna, 0).performClick();
        host.settle();
        // Rohan's cell opens ConnectedQnAActivity with his userId 5.
        assertEquals(5, host.current(ConnectedQnAActivity.class).getIntent().getIntExtra("userId", -1));

        host.pressBack();
        // After going back, the chats grid is looked up again on the current LoggedInActivity.
        row(host.current(LoggedInActivity.class).findViewById(R.id.chats), 0).performClick();
        host.settle();
        // Vikram's cell opens ConnectedChatActivity with his userId 6.
        assertEquals(6, host.current(ConnectedChatActivity.class).getIntent().getIntExtra("userId", -1));
    }

    @Test
    public void chatTabWithoutConnectedMatchesShowsThePlaceholder() {
        // Kavya (disapproved, no mutual likes) goes on from the disapproval screen to her profile.
        host.loginAs("20000000003");
        // Kavya lands on DisapprovedProfileActivity; its update button takes her on to
        // LoggedInActivity.
        host.current(DisapprovedProfileActivity.class).findViewById(R.id.update).performClick();
        host.settle();
        LoggedInActivity.bottomNavigation.setCurrentItem(1);
        host.settle();
        // With no connected matches the tab's container holds the placeholder fragment instead of
        // the grids.
        assertTrue(host.current(LoggedInActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.fragment) instanceof UnavailableConnectedFragment);
    }

    @Test
    public void aReboundCellShowsOnlyItsOwnPhotoOrTheFallback() {
        host.loginAs("20000000002");
        host.waitFor("the connected matches", () -> new MatchMigration().getNumberOfConnectedMatches() == 2);
        LoggedInActivity.bottomNavigation.setCurrentItem(1);
        host.settle();
        RecyclerView chats = host.current().findViewById(R.id.chats);
        // The fragment's connectedChat list is read by reflection so the cell's model can be
        // changed in place before each rebind.
        MatchModel vikram = ReflectionHelpers.<List<MatchModel>>getField(fragment(host), "connectedChat").get(0);
        String photo = vikram.getThumbnailUrl();
        // Vikram's photo is fully loaded first, so its bitmap is known.
        Bitmap vikramsPhoto = loaded(host, photo, 151);

        // The cell is bound to another photo and back to Vikram's before that photo is in.
        String other = fresh(AppHost.backend().user("20000000001").get("thumbnailUrl").getAsString());
        vikram.setThumbnailUrl(other);
        rebound(chats);
        vikram.setThumbnailUrl(photo);
        // The cell is back on Vikram's URL before the other photo has arrived.
        rebound(chats);
        loaded(host, other, 151);
        // When the other photo arrives late, the cell must still show the very same bitmap as
        // Vikram's.
        assertSame(vikramsPhoto, shown(image(chats)));

        // A URL with no file behind it leads to the fb_user fallback drawable.
        vikram.setThumbnailUrl(AppHost.backend().baseUrl() + "/files/missing.png");
        rebound(chats);
        host.waitFor("the fallback image", () -> shownResource(image(chats)) == R.drawable.fb_user);
    }

    private static ImageView image(RecyclerView grid) {
        return row(grid, 0).findViewById(R.id.img);
    }

    private static String name(RecyclerView grid, int position) {
        return ((TextView) row(grid, position).findViewById(R.id.action)).getText().toString();
    }
}
