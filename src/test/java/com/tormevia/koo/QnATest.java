/*
 * Robolectric tests of the Q&A thread between two matched users. The app's UI plays one side and a
 * ChatPeer plays the other user over MQTT. login() waits until the match, its two seeded Q&As and
 * the MQTT connection are ready, and the thread is then opened from the chat tab's Q&A grid. A
 * peer's send addresses a message to a user id. awaitReceived waits for an outgoing message of a
 * named type, for one unique key or any key when null, carrying the listed field values, and
 * returns it as JSON. Assertions check the rows on screen, the local store through the migration
 * classes, the backend user record, toasts and dialogs.
 */
package com.tormevia.koo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.like.LikeButton;
import com.tormevia.koo.activities.ConnectedChatActivity;
import com.tormevia.koo.activities.ConnectedQnAActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.QnAMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.CommentModel;
import com.tormevia.koo.services.MqttMessageService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.tormevia.koo.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6.2: the Q&A thread of a mutual match whose chat is not started (Ananya, female, 300 coins,
 * and Rohan, male, 150 coins; seed-qna-2 is Rohan's answered question, seed-qna-3 Ananya's open one).
 */
@RunWith(KooTestRunner.class)
public class QnATest {
    /**
     * Ananya is user 2 and Rohan user 5, as the userAId and userBId fields show. Each one's match
     * id is the other's user id.
     */
    private static final String ANANYA = "20000000002";
    private static final String ROHAN = "20000000005";
    /**
     * Toast shown when a message with contact details blocks the match, and again for each later
     * attempt to send while blocked.
     */
    private static final String BLOCKED = "Either you or the other tried to exchange contact details. You are blocked. Kindly initiate chat to send message :)";

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void threadShowsTheStoredQnAsAndSendsReadReceipts() throws Exception {
        try (ChatPeer rohan = new ChatPeer(ROHAN)) {
            RecyclerView thread = openThread(ANANYA);
            // The thread lists the two seeded Q&As in order: Rohan's answered question first, then
            // Ananya's open one.
            assertEquals(2, thread.getAdapter().getItemCount());
            assertEquals("What is your guilty pleasure?", text(thread, 0, R.id.tv_message));
            // Times show day, short month name and a 12-hour clock.
            assertEquals("01 Feb, 09:00 PM", text(thread, 0, R.id.tv_time));
            assertEquals("Dark chocolate", text(thread, 0, R.id.answer));
            assertEquals("02 Feb, 09:15 AM", text(thread, 0, R.id.ans_time));
            assertEquals("Beach or mountains?", text(thread, 1, R.id.tv_message));
            // An unanswered question hides its answer view.
            assertEquals(View.GONE, row(thread, 1).findViewById(R.id.answer).getVisibility());

            // Opening the thread marks the incoming question as read. statusQ 3 goes to Rohan with
            // Ananya as userAId, and the same status is written to the local store.
            rohan.awaitReceived(host, "questionStatus", "seed-qna-2", "statusQ", 3, "userAId", 2, "userBId", 5);
            host.waitFor("the question stored as read", () -> new QnAMigration().getStatusQ("seed-qna-2") == 3);
        }
    }

    @Test
    public void theOpenThreadHearsEachBroadcastOnce() {
        openThread(ANANYA);
        // Reads LocalBroadcastManager's private map from action to registered receivers by
        // reflection. A single entry for the Q&A action means the open thread registered once, so
        // each broadcast is handled once.
        Map<String, List<?>> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(host.app), "mActions");
        assertEquals(1, receivers.get(MqttMessageService.BROADCAST_QNA).size());
    }

    @Test
    public void aQuestionAskedFromACategoryOrTypedGoesToTheMatch() throws Exception {
        try (ChatPeer rohan = new ChatPeer(ROHAN)) {
            RecyclerView thread = openThread(ANANYA);
            AlertDialog dialog = openAskDialog();
            RecyclerView suggestions = dialog.findViewById(R.id.recyclerView);
            // Rapidfire first, without "Beach or mountains?", which was already asked.
            assertEquals("[Tea or coffee?, Early bird or night owl?]", suggestions(suggestions).toString());
            // The love category swaps the list for its own questions.
            dialog.findViewById(R.id.love).performClick();
            assertEquals("[What does a perfect first date look like to you?, What do you value most in a friend?]",
                    suggestions(suggestions).toString());
            // Tapping a suggestion copies its text into the input field. Sending then appends it
            // as row 2, after the two seeded Q&As.
            row(suggestions, 1).performClick();
            assertEquals("What do you value most in a friend?",
                    ((EditText) dialog.findViewById(R.id.inputquestion)).getText().toString());
            dialog.findViewById(R.id.button).performClick();
            host.settle();
            assertEquals("What do you value most in a friend?", text(thread, 2, R.id.tv_message));
            // A question picked from a category goes out with its questionId (5 here) and statusQ
            // 1. The key the app generated is kept so Rohan's reply can address it.
            String key = rohan.awaitReceived(host, "question", null, "questionId", 5, "statusQ", 1, "userAId", 2, "userBId", 5)
                    .get("uniqueKey").getAsString();
            // The new question is stored locally at index 2 with an empty dateA.
            assertEquals("", new QnAMigration().getQnAs(5).get(2).getDateA());
            // Rohan reports statusQ 3 for that key, and the open thread then switches the row's
            // status background to the read drawable.
            rohan.send(2, "fields", "questionStatus", "uniqueKey", key, "userAId", 5, "userBId", 2, "statusQ", 3);
            host.waitFor("the read tick", () -> tick(thread, 2, R.id.status) == R.drawable.read);

            // A typed question matches no suggestion and goes out with questionId 0.
            ask("What made you smile today?");
            assertEquals("What made you smile today?", rohan.awaitReceived(host, "question", null, "questionId", 0)
                    .get("question").getAsString());
        }
    }

    @Test
    public void questionsAreFreeUpToTheLimitThenCostFiveCoins() throws Exception {
        try (ChatPeer ananya = new ChatPeer(ANANYA)) {
            login(ROHAN, 2);
            // Eight incoming questions plus the two seeded ones make ten Q&As with this match
            // before Rohan asks.
            for (int i = 0; i < 8; i++) {
                ananya.send(5, "fields", "question", "uniqueKey", "a-" + i, "userAId", 2, "userBId", 5,
                        "question", "Question " + i, "statusQ", 1, "questionId", 0);
            }
            host.waitFor("ten Q&As", () -> new QnAMigration().getTotalQnAs(2) == 10);
            openThreadFromTheChatTab();

            // The next question, the eleventh, still goes out free: the backend balance stays at
            // 150.
            ask("Do you cook?");
            ananya.awaitReceived(host, "question", null, "question", "Do you cook?");
            assertEquals(150, AppHost.backend().user(ROHAN).get("coinLeft").getAsInt());

            // The twelfth question asks for confirmation. Accepting takes 5 coins (150 - 5 = 145)
            // in the local store, on the backend and in the shell's counter, and the question is
            // sent.
            ask("Favourite dish?");
            AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("You have exhausted free limit of QnAs. It requires 5 coins. Would you like to continue?",
                    shadowOf(limit).getMessage().toString());
            limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.waitFor("the coins spent", () -> new UserMigration().getCoinLeft() == 145);
            assertEquals(145, AppHost.backend().user(ROHAN).get("coinLeft").getAsInt());
            assertEquals("145", LoggedInActivity.coinsLeft.getText().toString());
            ananya.awaitReceived(host, "question", null, "question", "Favourite dish?");
        }
    }

    @Test
    public void femaleUsersAskPastTheLimitForFree() throws Exception {
        try (ChatPeer rohan = new ChatPeer(ROHAN)) {
            login(ANANYA, 5);
            // Nine incoming plus two seeded questions make eleven, the same count at which Rohan's
            // next question needed coins. Ananya's question still goes out and her 300 coins stay.
            for (int i = 0; i < 9; i++) {
                rohan.send(2, "fields", "question", "uniqueKey", "r-" + i, "userAId", 5, "userBId", 2,
                        "question", "Question " + i, "statusQ", 1, "questionId", 0);
            }
            host.waitFor("eleven Q&As", () -> new QnAMigration().getTotalQnAs(5) == 11);
            openThreadFromTheChatTab();
            ask("Do you dance?");
            rohan.awaitReceived(host, "question", null);
            assertEquals(300, AppHost.backend().user(ANANYA).get("coinLeft").getAsInt());
        }
    }

    @Test
    public void aQuestionWithContactDetailsBlocksTheMatch() {
        RecyclerView thread = openThread(ANANYA);
        // A phone number in the question blocks the match: the block is stored on match 5 and the
        // toast is shown.
        ask("Call me on 98765 43210");
        host.waitFor("the block stored", () -> new MatchMigration().getMatch(5).getIsBlocked() == 1);
        assertEquals(BLOCKED, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Once the match is blocked, even a harmless question is refused with the same toast.
        // Neither the thread nor the store gains a row.
        ask("Tea or coffee?");
        assertEquals(BLOCKED, ShadowToast.getTextOfLatestToast());
        assertEquals(2, thread.getAdapter().getItemCount());
        assertEquals(2, new QnAMigration().getTotalQnAs(5));
    }

    @Test
    public void anEmptyQuestionIsRefused() {
        RecyclerView thread = openThread(ANANYA);
        AlertDialog dialog = openAskDialog();
        // Sending with an empty input shows a toast, keeps the dialog open and adds no row.
        dialog.findViewById(R.id.button).performClick();
        host.settle();
        assertEquals("Please select one question :)", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(2, thread.getAdapter().getItemCount());
    }

    @Test
    public void aQuestionFromTheMatchShowsAtOnceAndIsAnswered() throws Exception {
        try (ChatPeer rohan = new ChatPeer(ROHAN)) {
            RecyclerView thread = openThread(ANANYA);
            // A question arriving while the thread is open is added as row 3 and acknowledged with
            // statusQ 3 right away.
            rohan.send(2, "fields", "question", "uniqueKey", "r-q", "userAId", 5, "userBId", 2,
                    "question", "Tea or coffee?", "statusQ", 1, "questionId", 1);
            host.waitFor("the question on screen", () -> thread.getAdapter().getItemCount() == 3);
            rohan.awaitReceived(host, "questionStatus", "r-q", "statusQ", 3);

            View row = row(thread, 2);
            // Publishing an empty answer is refused with a toast.
            row.findViewById(R.id.publishanswer).performClick();
            assertEquals("Please write answer :)", ShadowToast.getTextOfLatestToast());
            ((EditText) row.findViewById(R.id.addanswer)).setText("Coffee");
            row.findViewById(R.id.publishanswer).performClick();
            host.settle();
            assertEquals("Coffee", text(thread, 2, R.id.answer));
            // The answer shows in place, goes out with statusA 1 under the question's key, and is
            // stored locally with status 1.
            rohan.awaitReceived(host, "answer", "r-q", "statusA", 1, "userAId", 2, "userBId", 5);
            host.waitFor("the answer stored as sent", () -> new QnAMigration().getStatusA("r-q") == 1);
        }
    }

    @Test
    public void anAnswerArrivingWhileTheThreadIsOpenShowsAtOnce() throws Exception {
        try (ChatPeer rohan = new ChatPeer(ROHAN)) {
            RecyclerView thread = openThread(ANANYA);
            // Rohan's answer to seed-qna-3 fills that row's answer view while the thread is open,
            // and the app acknowledges it with statusA 3.
            rohan.send(2, "fields", "answer", "uniqueKey", "seed-qna-3", "userAId", 5, "userBId", 2,
                    "answer", "Mountains", "statusA", 1);
            host.waitFor("the answer on screen", () -> text(thread, 1, R.id.answer).equals("Mountains"));
            assertEquals(View.VISIBLE, row(thread, 1).findViewById(R.id.answer).getVisibility());
            rohan.awaitReceived(host, "answerStatus", "seed-qna-3", "statusA", 3);
        }
    }

    @Test
    public void anAnswerWithContactDetailsBlocksTheMatch() {
        // This is Rohan's side, where row 1 is Ananya's open question, answered here.
        RecyclerView thread = openThread(ROHAN);
        View row = row(thread, 1);
        ((EditText) row.findViewById(R.id.addanswer)).setText("Mail me at rohan@example.com");
        // An e-mail address in the answer blocks match 2, and the stored answer stays empty.
        row.findViewById(R.id.publishanswer).performClick();
        host.waitFor("the block stored", () -> new MatchMigration().getMatch(2).getIsBlocked() == 1);
        assertEquals(BLOCKED, ShadowToast.getTextOfLatestToast());
        assertEquals("", new QnAMigration().getQnAs(2).get(1).getAnswer());
    }

    @Test
    public void likesGoBothWays() throws Exception {
        try (ChatPeer rohan = new ChatPeer(ROHAN)) {
            RecyclerView thread = openThread(ANANYA);
            // Liking sends isLike 1 for seed-qna-2 and stores it. The peer's like and unlike on
            // seed-qna-3 below change both the heart and the store.
            row(thread, 0).findViewById(R.id.heart).performClick();
            host.settle();
            rohan.awaitReceived(host, "isLike", "seed-qna-2", "isLike", 1, "userAId", 2, "userBId", 5);
            assertEquals(1, new QnAMigration().getIsLike("seed-qna-2"));

            rohan.send(2, "fields", "isLike", "uniqueKey", "seed-qna-3", "userAId", 5, "userBId", 2, "isLike", 1);
            host.waitFor("the like on screen", () -> ((LikeButton) row(thread, 1).findViewById(R.id.heart)).isLiked());
            assertEquals(1, new QnAMigration().getIsLike("seed-qna-3"));

            rohan.send(2, "fields", "isLike", "uniqueKey", "seed-qna-3", "userAId", 5, "userBId", 2, "isLike", 0);
            host.waitFor("the unlike on screen", () -> !((LikeButton) row(thread, 1).findViewById(R.id.heart)).isLiked());
            assertEquals(0, new QnAMigration().getIsLike("seed-qna-3"));
        }
    }

    @Test
    public void commentsShowUnderTheirOwnQuestionAndStayAfterReopening() throws Exception {
        try (ChatPeer rohan = new ChatPeer(ROHAN)) {
            RecyclerView thread = openThread(ANANYA);
            View row = row(thread, 0);
            // The comment button shows the comment input for that row.
            row.findViewById(R.id.comment).performClick();
            assertEquals(View.VISIBLE, row.findViewById(R.id.addcommmentview).getVisibility());
            ((EditText) row.findViewById(R.id.addcomment)).setText("Me too!");
            row.findViewById(R.id.publishcomment).performClick();
            host.settle();
            // The comment goes out under a new key, so any key is accepted here.
            rohan.awaitReceived(host, "comment", null, "userAId", 2, "userBId", 5);
            // Rohan's comment names seed-qna-3 as its conversationUniqueKey, which puts it under
            // row 1 rather than row 0.
            rohan.send(2, "fields", "comment", "uniqueKey", "r-c", "userAId", 5, "userBId", 2,
                    "comment", "Not a fan of the sea", "status", 1, "conversationUniqueKey", "seed-qna-3");
            host.waitFor("both comments on screen", () -> comments(thread, 0).size() == 1 && comments(thread, 1).size() == 1);
            assertEquals("[Me too!]", comments(thread, 0).toString());
            assertEquals("[Not a fan of the sea]", comments(thread, 1).toString());

            // Leaving and reopening rebuilds the thread, so both comments must be read back from
            // storage.
            host.pressBack();
            RecyclerView reopened = openThreadFromTheChatTab();
            assertEquals("[Me too!]", comments(reopened, 0).toString());
            assertEquals("[Not a fan of the sea]", comments(reopened, 1).toString());
        }
    }

    @Test
    public void startingTheChatCosts200CoinsAndOpensIt() {
        openThread(ANANYA);
        // Confirming the chat start costs 200 coins. Ananya goes from 300 to 100 locally and on
        // the backend, the chat opens for user 5, and the match leaves the Q&A list.
        host.current().findViewById(R.id.topayment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the chat", () -> host.current() instanceof ConnectedChatActivity);
        assertEquals(5, host.current().getIntent().getIntExtra("userId", -1));
        assertEquals(100, AppHost.backend().user(ANANYA).get("coinLeft").getAsInt());
        assertEquals(100, new UserMigration().getCoinLeft());
        assertEquals(0, new MatchMigration().getConnectedQnA().size());
    }

    @Test
    public void startingTheChatWithTooFewCoinsIsRefused() {
        openThread(ROHAN);
        // Rohan has 150 coins, fewer than the 200 needed, so he gets a toast, the thread stays
        // open and the match stays in the Q&A list.
        host.current().findViewById(R.id.topayment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("You are running out of coins. Get more coin by clicking the coin icon :). You can earn coin by watching the ads as well.",
                ShadowToast.getTextOfLatestToast());
        host.current(ConnectedQnAActivity.class);
        assertEquals(150, AppHost.backend().user(ROHAN).get("coinLeft").getAsInt());
        assertEquals(1, new MatchMigration().getConnectedQnA().size());
    }

    /** Logs in and waits for the Q&A match, the two stored Q&As with it and the MQTT subscription. */
    private void login(String facebookId, int matchId) {
        host.loginAs(facebookId);
        host.waitFor("the Q&A match and its Q&As", () -> new MatchMigration().getConnectedQnA().size() == 1
                && new QnAMigration().getTotalQnAs(matchId) == 2);
        // The MQTT wait comes after the stored data, so a test can send peer messages as soon as
        // login returns.
        ChatPeer.awaitAppOnline(host);
    }

    private RecyclerView openThread(String facebookId) {
        // Passes the other user's id as the match id: 5 for Ananya, 2 for Rohan.
        login(facebookId, facebookId.equals(ANANYA) ? 5 : 2);
        return openThreadFromTheChatTab();
    }

    /** Chat tab, then the match's cell in the Q&A grid. */
    private RecyclerView openThreadFromTheChatTab() {
        // Index 1 is the chat tab. Its Q&A grid holds the single Q&A match in cell 0.
        LoggedInActivity.bottomNavigation.setCurrentItem(1);
        host.settle();
        row(host.current().findViewById(R.id.qna), 0).performClick();
        host.settle();
        return host.current(ConnectedQnAActivity.class).findViewById(R.id.recyclerView);
    }

    private AlertDialog openAskDialog() {
        host.current().findViewById(R.id.ask).performClick();
        host.settle();
        // After settling, the latest alert dialog is the one the ask button opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types a question in the ask dialog and sends it. */
    private void ask(String question) {
        // Each call opens a new ask dialog, so earlier input is not reused.
        AlertDialog dialog = openAskDialog();
        ((EditText) dialog.findViewById(R.id.inputquestion)).setText(question);
        dialog.findViewById(R.id.button).performClick();
        host.settle();
    }

    private static int tick(RecyclerView list, int position, int id) {
        // Robolectric's shadow of the background drawable gives the resource id it was created
        // from, so the status tick can be compared with R.drawable.read.
        return shadowOf(row(list, position).findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The questions offered in the ask dialog's list. */
    private static List<String> suggestions(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Collects the question text of each row the adapter reports, in adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(list, i, R.id.question));
        }
        return texts;
    }

    /** The comments listed under a row. */
    private static List<String> comments(RecyclerView list, int position) {
        // A row's comment list is a ListView whose items are CommentModel objects, and only their
        // text is collected.
        ListView comments = row(list, position).findViewById(R.id.comments);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            texts.add(((CommentModel) comments.getAdapter().getItem(i)).getComment());
        }
        return texts;
    }
}
