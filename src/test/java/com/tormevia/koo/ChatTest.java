/*
 * Drives the chat between Priya and Arjun through the app on one side and a ChatPeer speaking as
 * Arjun on the broker on the other. Most tests go through loginAsPriya, which waits until the
 * local store holds the one connected chat and its two messages and the app's MQTT service has
 * subscribed, so the peer's publishes come after the app listens. Payloads carry a fields value of
 * message or messageStatus; in a messageStatus sent back by Arjun, status 2 and 3 move the row's
 * tick to delivered and read.
 */
package com.tormevia.koo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevia.koo.activities.ConnectedChatActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.migrations.ChatMigration;
import com.tormevia.koo.migrations.MatchMigration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.tormevia.koo.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6.3: the chat with a match whose chat was started (Priya and Arjun), over MQTT. */
@RunWith(KooTestRunner.class)
public class ChatTest {
    /**
     * Facebook ids of the backend users; in the payloads Priya is user 1 and Arjun user 4.
     */
    private static final String PRIYA = "20000000001";
    private static final String ARJUN = "20000000004";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void chatShowsTheConversationAndAMessageSentGetsItsTicks() throws Exception {
        // Try-with-resources closes the peer's MQTT connection even when an assertion fails.
        try (ChatPeer arjun = new ChatPeer(ARJUN)) {
            ConnectedChatActivity chat = openChatWithArjun();
            RecyclerView list = chat.findViewById(R.id.recyclerView);
            // Rows 0 and 1 are the two messages already stored for the chat, which loginAsPriya
            // waits for.
            assertEquals("Hi Arjun!", text(list, 0, R.id.tv_message));
            assertEquals("Hey Priya, how are you?", text(list, 1, R.id.tv_message));

            ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Dinner on Friday?");
            chat.findViewById(R.id.buttonMessage).performClick();
            assertEquals("Dinner on Friday?", text(list, 2, R.id.tv_message));
            // Right after the click the new row shows the pending tick, before anything comes back
            // from the broker.
            assertEquals(R.drawable.pending, tick(list, 2));

            // Arjun's copy of the outgoing message holds the uniqueKey the app gave it; the status
            // replies quote that key so they reach the same row.
            String key = arjun.awaitReceived(host, "message", null).get("uniqueKey").getAsString();
            host.waitFor("the sent tick", () -> tick(list, 2) == R.drawable.sent);
            // Arjun reports status 2 for that key, with userAId 4 and userBId 1 as in his other
            // payloads.
            arjun.send(1, "fields", "messageStatus", "uniqueKey", key, "userAId", 4, "userBId", 1, "status", 2);
            host.waitFor("the delivered tick", () -> tick(list, 2) == R.drawable.delivered);
            arjun.send(1, "fields", "messageStatus", "uniqueKey", key, "userAId", 4, "userBId", 1, "status", 3);
            host.waitFor("the read tick", () -> tick(list, 2) == R.drawable.read);
            // The read status 3 is also kept in the local chat store, not only on screen.
            assertEquals(3, new ChatMigration().getStatus(key));
        }
    }

    @Test
    public void aMessageArrivingWhileTheChatIsOpenShowsAndIsMarkedRead() throws Exception {
        try (ChatPeer arjun = new ChatPeer(ARJUN)) {
            RecyclerView list = openChatWithArjun().findViewById(R.id.recyclerView);
            arjun.send(1, "fields", "message", "uniqueKey", "arjun-1", "userAId", 4, "userBId", 1,
                    "message", "Sure, 8 pm?", "status", 1);
            // The list grows from the two stored messages to three once Arjun's message is added.
            host.waitFor("the message on screen", () -> list.getAdapter().getItemCount() == 3);
            assertEquals("Sure, 8 pm?", text(list, 2, R.id.tv_message));
            // With the chat open, the app answers at once with status 3 for arjun-1, and no
            // notification is posted.
            arjun.awaitReceived(host, "messageStatus", "arjun-1", "status", 3);
            assertEquals(0, notifications().length);
        }
    }

    @Test
    public void aMessageArrivingWhileTheChatIsClosedIsNotifiedAndTheNotificationOpensTheChat() throws Exception {
        try (ChatPeer arjun = new ChatPeer(ARJUN)) {
            loginAsPriya();
            arjun.send(1, "fields", "message", "uniqueKey", "arjun-2", "userAId", 4, "userBId", 1,
                    "message", "Are you free tonight?", "status", 1);
            // With the chat closed, the app answers only status 2, and posts one notification
            // whose title is the message text.
            arjun.awaitReceived(host, "messageStatus", "arjun-2", "status", 2);
            assertEquals(1, notifications().length);
            assertEquals("Are you free tonight?", notifications()[0].getNotification().extras.getString("android.title"));

            // Launching the notification's saved content intent does what tapping it would.
            host.launch(shadowOf(notifications()[0].getNotification().contentIntent).getSavedIntent());
            RecyclerView list = host.current(ConnectedChatActivity.class).findViewById(R.id.recyclerView);
            laidOut(list);
            assertEquals("Are you free tonight?", text(list, 2, R.id.tv_message));
            // Opening the chat from the notification then sends status 3 for the same message.
            arjun.awaitReceived(host, "messageStatus", "arjun-2", "status", 3);
        }
    }

    @Test
    public void theHelpChatOpensFromTheMenu() {
        LoggedInActivity home = (LoggedInActivity) loginAsPriya();
        shadowOf(home).clickMenuItem(R.id.help_chat);
        host.settle();
        ConnectedChatActivity chat = host.current(ConnectedChatActivity.class);
        // The help chat opens with userId 0; the default -1 tells a missing extra apart from it.
        assertEquals(0, chat.getIntent().getIntExtra("userId", -1));
        assertTrue(((TextView) chat.findViewById(R.id.exchangeContacts)).getText().toString().startsWith("Hello, I am Asha."));
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ConnectedChatActivity chat = openChatWithArjun();
        chat.findViewById(R.id.buttonMessage).performClick();
        host.settle();
        // With empty text the click adds nothing, on screen or in the store, which stay at two
        // messages.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(2, new ChatMigration().getChats(4).size());
    }

    private Activity loginAsPriya() {
        Activity home = host.loginAs(PRIYA);
        // Both the connected chat and Arjun's two messages must be in the local store before any
        // test goes on.
        host.waitFor("the chat and its messages", () -> new MatchMigration().getConnectedChat().size() == 1
                && new ChatMigration().getChats(4).size() == 2);
        ChatPeer.awaitAppOnline(host);
        return home;
    }

    /** Chat tab, then Arjun's cell in the chats grid. */
    private ConnectedChatActivity openChatWithArjun() {
        loginAsPriya();
        // Item 1 of the bottom navigation is the Chat tab.
        LoggedInActivity.bottomNavigation.setCurrentItem(1);
        host.settle();
        RecyclerView chats = host.current().findViewById(R.id.chats);
        // Arjun's chat is the only connected chat, so it is row 0 of the grid.
        row(chats, 0).performClick();
        host.settle();
        ConnectedChatActivity chat = host.current(ConnectedChatActivity.class);
        laidOut(chat.findViewById(R.id.recyclerView));
        return chat;
    }

    /** The drawable resource of a row's delivery tick. */
    private static int tick(RecyclerView list, int position) {
        // The tick is told apart by the resource id its background drawable was created from.
        return shadowOf(row(list, position).findViewById(R.id.status).getBackground()).getCreatedFromResId();
    }

    private StatusBarNotification[] notifications() {
        // Active notifications are read from the app's NotificationManager.
        return ((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }
}
