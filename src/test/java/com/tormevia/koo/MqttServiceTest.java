/*
 * Tests the app's MQTT service against the test backend's broker, with a ChatPeer acting as the
 * other user's client. login waits for connected matches and for the app to be online before
 * anything is sent. The peer then publishes messages, questions, answers or comments and waits for
 * the status acknowledgements the app publishes back. Results are checked in the local migrations,
 * in the active notifications and the intents their taps would start, and, in the connection
 * tests, in fields of the Paho client read by reflection.
 */
package com.tormevia.koo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tormevia.koo.activities.ConnectedChatActivity;
import com.tormevia.koo.activities.ConnectedQnAActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.activities.MainActivity;
import com.tormevia.koo.migrations.ChatMigration;
import com.tormevia.koo.migrations.CommentMigration;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.QnAMigration;
import com.tormevia.koo.models.QnAModel;
import com.tormevia.koo.services.MqttMessageService;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import static com.tormevia.koo.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6.4: MqttMessageService, the app's one MQTT connection. */
@RunWith(KooTestRunner.class)
public class MqttServiceTest {
    /**
     * In the payloads below ARJUN is local user 4 and ROHAN user 5; the app's own user is 1 for
     * PRIYA and 2 for ANANYA.
     */
    private static final String PRIYA = "20000000001";
    private static final String ANANYA = "20000000002";
    private static final String ARJUN = "20000000004";
    private static final String ROHAN = "20000000005";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void whatArrivesIsStoredNotifiedAndAcknowledged() throws Exception {
        // try-with-resources closes the peer even when an assertion fails.
        try (ChatPeer arjun = new ChatPeer(ARJUN)) {
            login(PRIYA);
            // The payload is given as alternating keys and values; "fields" names the kind of item
            // and uniqueKey is what the acknowledgement refers back to.
            arjun.send(1, "fields", "message", "uniqueKey", "m-1", "userAId", 4, "userBId", 1,
                    "message", "Good morning!", "status", 1);
            arjun.send(1, "fields", "question", "uniqueKey", "q-1", "userAId", 4, "userBId", 1,
                    "question", "Early bird or night owl?", "statusQ", 1, "questionId", 3);
            // conversationUniqueKey attaches the comment to a Q&A that must already be stored
            // after login.
            arjun.send(1, "fields", "comment", "uniqueKey", "c-1", "userAId", 4, "userBId", 1,
                    "comment", "Coffee it is", "status", 1, "conversationUniqueKey", "seed-qna-1");

            // The app acknowledges with status 2 and swaps userAId and userBId, so the
            // acknowledgement goes from user 1 back to user 4.
            arjun.awaitReceived(host, "messageStatus", "m-1", "status", 2, "userAId", 1, "userBId", 4);
            arjun.awaitReceived(host, "questionStatus", "q-1", "statusQ", 2, "userAId", 1, "userBId", 4);
            // No acknowledgement is checked for the comment, so its storing is waited for
            // directly.
            host.waitFor("the comment stored", () -> new CommentMigration().isPresent("c-1"));
            assertEquals(2, new ChatMigration().getStatus("m-1"));
            assertEquals("Early bird or night owl?", last(new QnAMigration().getQnAs(4)).getQuestion());
            assertEquals("Coffee it is", new CommentMigration().getComments(4).get(0).getComment());

            // Three notifications: the message and the question are titled by their text and open
            // the conversation with user 4, while the comment's generic title opens MainActivity.
            assertEquals(3, notifications().length);
            assertEquals(4, opens("Good morning!", ConnectedChatActivity.class).getIntExtra("userId", -1));
            assertEquals(4, opens("Early bird or night owl?", ConnectedQnAActivity.class).getIntExtra("userId", -1));
            opens("You have a new message", MainActivity.class);
        }
    }

    @Test
    public void anAnswerThatArrivesIsStoredNotifiedAndMarkedReadOnOpening() throws Exception {
        try (ChatPeer rohan = new ChatPeer(ROHAN)) {
            login(ANANYA);
            // Both Q&As with user 5 must be stored so that seed-qna-3 exists before its answer
            // arrives.
            host.waitFor("the stored Q&As", () -> new QnAMigration().getQnAs(5).size() == 2);
            rohan.send(2, "fields", "answer", "uniqueKey", "seed-qna-3", "userAId", 5, "userBId", 2,
                    "answer", "Mountains", "statusA", 1);
            // statusA 2 acknowledges receipt of the answer.
            rohan.awaitReceived(host, "answerStatus", "seed-qna-3", "statusA", 2, "userAId", 2, "userBId", 5);
            QnAModel stored = last(new QnAMigration().getQnAs(5));
            assertEquals("Mountains", stored.getAnswer());
            assertFalse(stored.getDateA().isEmpty());

            // Starts the intent held by the notification, as a tap would.
            host.launch(opens("Mountains", ConnectedQnAActivity.class));
            RecyclerView thread = host.current(ConnectedQnAActivity.class).findViewById(R.id.recyclerView);
            assertEquals("Mountains", text(thread, 1, R.id.answer));
            // Opening the thread sends a second acknowledgement with statusA 3.
            rohan.awaitReceived(host, "answerStatus", "seed-qna-3", "statusA", 3);
        }
    }

    @Test
    public void aMessageDeliveredTwiceIsStoredOnce() throws Exception {
        try (ChatPeer arjun = new ChatPeer(ARJUN)) {
            login(PRIYA);
            // m-2 is sent twice; m-3 goes last, so its acknowledgement is awaited before the
            // counts are read.
            for (int i = 0; i < 2; i++) {
                arjun.send(1, "fields", "message", "uniqueKey", "m-2", "userAId", 4, "userBId", 1,
                        "message", "Again?", "status", 1);
            }
            arjun.send(1, "fields", "message", "uniqueKey", "m-3", "userAId", 4, "userBId", 1,
                    "message", "Last one", "status", 1);
            arjun.awaitReceived(host, "messageStatus", "m-3");
            // After login there are 2 chats with user 4; adding one copy of m-2 and m-3 gives 4,
            // whereas a stored duplicate would give 5.
            assertEquals(4, new ChatMigration().getChats(4).size());
            // The duplicate is acknowledged only once.
            assertEquals(1, arjun.received("messageStatus").stream()
                    .filter(ack -> ack.get("uniqueKey").getAsString().equals("m-2")).count());
        }
    }

    @Test
    public void eachChatNotificationOpensItsOwnConversation() throws Exception {
        try (ChatPeer arjun = new ChatPeer(ARJUN)) {
            login(PRIYA);
            // The help desk (user 0) has no client of its own in the stand-in; its message goes
            // through the broker like any other.
            arjun.send(1, "fields", "message", "uniqueKey", "help-1", "userAId", 0, "userBId", 1,
                    "message", "Welcome to Koo!", "status", 1);
            arjun.send(1, "fields", "message", "uniqueKey", "m-4", "userAId", 4, "userBId", 1,
                    "message", "Hi again", "status", 1);
            arjun.awaitReceived(host, "messageStatus", "m-4");
            host.waitFor("the help desk's message stored", () -> new ChatMigration().isPresent("help-1"));
            // Each notification opens its own sender's conversation: user 0 for the first, 4 for
            // the second, not the last sender for both.
            assertEquals(0, opens("Welcome to Koo!", ConnectedChatActivity.class).getIntExtra("userId", -1));
            assertEquals(4, opens("Hi again", ConnectedChatActivity.class).getIntExtra("userId", -1));
        }
    }

    @Test
    public void whatWasLeftUnsentGoesOutOnReconnecting() throws Exception {
        try (ChatPeer arjun = new ChatPeer(ARJUN)) {
            login(PRIYA);
            // Tab 1 lists the chats; row 0 opens the first conversation.
            LoggedInActivity.bottomNavigation.setCurrentItem(1);
            host.settle();
            RecyclerView chats = host.current().findViewById(R.id.chats);
            row(chats, 0).performClick();
            host.settle();
            ConnectedChatActivity chat = host.current(ConnectedChatActivity.class);

            // Another client logs in with the app's client id (keeping its session): the broker
            // drops the app's connection until the app's client reconnects on its own (after 1 s).
            MqttClient intruder = new MqttClient("ssl://" + AppHost.backend().brokerHost() + ":"
                    + AppHost.backend().brokerPort(), "1", new MemoryPersistence());
            MqttConnectOptions options = ChatPeer.credentials(PRIYA);
            options.setCleanSession(false);
            intruder.connect(options);
            // Waits for the drop before typing, so the message is sent while offline.
            host.waitFor("the app offline", () -> !host.mqttService().mClient.isConnected());
            ((EditText) chat.findViewById(R.id.editTextMessage)).setText("Still there?");
            chat.findViewById(R.id.buttonMessage).performClick();
            host.settle();
            // The message typed offline is kept as unsent.
            assertEquals(1, new ChatMigration().getUnsentChats(1).size());
            // The intruder is closed only once it has been disconnected, which happens when the
            // app's client reconnects.
            host.waitFor("the app back online", () -> !intruder.isConnected());
            intruder.close();

            // null as the key accepts any uniqueKey; the key received is then used to find the
            // local row.
            String key = arjun.awaitReceived(host, "message", null, "status", 1).get("uniqueKey").getAsString();
            assertEquals("Still there?", arjun.received("message").get(0).get("message").getAsString());
            // Local status 1 once the resend has gone out.
            host.waitFor("the message sent", () -> new ChatMigration().getStatus(key) == 1);
        }
    }

    @Test
    public void theStopActionDisconnectsForGoodAndStartsReuseTheClient() {
        login(PRIYA);
        MqttMessageService service = host.mqttService();
        MqttAndroidClient client = service.mClient;
        // Read before stopping; the same object afterwards shows that no new connect was started.
        Object connecting = ReflectionHelpers.getField(client, "connectToken");
        MqttMessageService.actionStop(host.app);
        // Waits until the client's clientHandle field is cleared.
        host.waitFor("the app offline", () -> ReflectionHelpers.getField(client, "clientHandle") == null);
        assertSame("no new connection after stopping", connecting, ReflectionHelpers.getField(service.mClient, "connectToken"));

        // started again, twice before it is back online
        MqttMessageService.actionStart(host.app);
        MqttMessageService.actionStart(host.app);
        host.waitFor("the app back online", client::isConnected);
        assertSame(client, service.mClient);
    }

    /**
     * Nothing is sent until the matches are stored and the app is connected.
     */
    private void login(String facebookId) {
        host.loginAs(facebookId);
        host.waitFor("the connected matches", () -> new MatchMigration().getNumberOfConnectedMatches() > 0);
        ChatPeer.awaitAppOnline(host);
    }

    private StatusBarNotification[] notifications() {
        return ((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /** The intent that tapping the notification with this title starts; it must be for that screen. */
    private Intent opens(String title, Class<?> screen) {
        // Matches on EXTRA_TITLE and takes the first match; it fails if that intent targets
        // another activity.
        for (StatusBarNotification shown : notifications()) {
            Notification notification = shown.getNotification();
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                // The Robolectric shadow of the PendingIntent gives back the Intent it wraps.
                Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
                assertEquals(screen.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private static <T> T last(java.util.List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }
}
