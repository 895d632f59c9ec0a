/*
 * Exercises the coin shop, PaymentActivity, opened from Priya's coin counter: buying packs through
 * the payment gateway, earning coins from ads, and the social offers. Where a test plays the
 * gateway itself it keeps PaymentDetailsActivity out, reads the payment intent from host.external,
 * marks the payment paid on the backend and answers the intent with host.answer. Ad outcomes
 * follow the koo.ads.result system property, which is cleared after each test so the next one
 * starts with it unset. Priya starts with 500 coins, and credits are checked on the counter, on
 * the backend user and, for payments, in UserMigration.
 */
package com.tormevia.koo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.models.Order;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.activities.PaymentActivity;
import com.tormevia.koo.migrations.UserMigration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 7, jobs 7.1 (buying coins) and 7.2 (earning coins), from Priya's coin counter. */
@RunWith(KooTestRunner.class)
public class CoinsTest {
    /**
     * Facebook id of Priya, whose coin counter starts at 500.
     */
    private static final String PRIYA = "20000000001";

    @Rule
    public final AppHost host = new AppHost();

    @After
    public void adsPlayAgain() {
        // The property is global to the JVM, so it is cleared to keep one test's ad outcome out of
        // the next.
        System.clearProperty("koo.ads.result");
    }

    @Test
    public void boughtPackIsPaidAtTheGatewayAndCredited() {
        // The gateway's own screen is kept from running so the test can answer the payment intent
        // itself.
        host.keepOut(PaymentDetailsActivity.class);
        PaymentActivity shop = openShop();
        // These labels come from the offers openShop waits for.
        assertEquals("200", text(shop, R.id.firstcoin));
        assertEquals("Save 10%", text(shop, R.id.secsave));
        assertEquals("Rs. 199", text(shop, R.id.payAmount3));
        assertEquals("20", text(shop, R.id.fbcoins));
        assertEquals("Invite", text(shop, R.id.inviteText));

        // payAmount2 is the 500 coin pack; its confirmation dialog comes filled with Priya's email
        // and phone.
        AlertDialog confirm = buy(shop, R.id.payAmount2);
        assertEquals("priya@example.com", ((EditText) confirm.findViewById(R.id.email)).getText().toString());
        assertEquals("9000000001", ((EditText) confirm.findViewById(R.id.phonenumber)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app's payment intent shows up in host.external once the confirmation goes through.
        host.waitFor("the payment screen", () -> !host.external.isEmpty());

        // the test is the gateway: the buyer pays the order of the 500 coin pack
        ShadowActivity.IntentForResult payment = host.external.get(0);
        // The order travels in the intent's "order" extra; its id is quoted back in the result.
        Order order = (Order) payment.intent.getSerializableExtra("order");
        // The backend records payment MOJO-1 for 500 coins before the app checks it: 500 + 500
        // gives the 1000 awaited below.
        AppHost.backend().markPaid("MOJO-1", 500);
        // RESULT_OK with the orderId, transactionID and paymentID extras is what the app reads as
        // a finished payment.
        host.answer(payment, Activity.RESULT_OK, new Intent().putExtra("orderId", order.getId())
                .putExtra("transactionID", "T-1").putExtra("paymentID", "MOJO-1"));
        host.waitFor("the credited coins", () -> "1000".equals(LoggedInActivity.coinsLeft.getText().toString()));

        assertEquals("Payment done. Coins are credited. Have fun :)", ShadowToast.getTextOfLatestToast());
        // The credit lands on the backend user and in the local UserMigration alike.
        assertEquals(1000, AppHost.backend().user(PRIYA).get("coinLeft").getAsInt());
        assertEquals(1000, new UserMigration().getCoinLeft());
    }

    @Test
    public void unpaidPaymentIsCancelledAndCreditsNothing() {
        PaymentActivity shop = openShop();
        // Here the gateway screen is not kept out, and with nothing paid the flow ends in the
        // cancelled toast and no credit.
        buy(shop, R.id.payAmount1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the gateway's answer", () -> "Oops!! Payment was cancelled".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("500", LoggedInActivity.coinsLeft.getText().toString());
        assertEquals(500, AppHost.backend().user(PRIYA).get("coinLeft").getAsInt());
    }

    @Test
    public void phoneRefusedByTheGatewayStopsThePurchase() {
        host.keepOut(PaymentDetailsActivity.class);
        PaymentActivity shop = openShop();
        AlertDialog confirm = buy(shop, R.id.payAmount1);
        ((EditText) confirm.findViewById(R.id.phonenumber)).setText("12345");
        // A five-digit phone is refused with a toast and no payment intent is started.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the refusal", () -> "Phone Number is invalid/empty".equals(ShadowToast.getTextOfLatestToast()));
        // Settling after the toast lets any later start of the payment screen show up before
        // host.external is checked.
        host.settle();

        assertTrue("no payment screen", host.external.isEmpty());
        // The phone typed in the dialog is still stored locally even though the purchase stopped.
        assertEquals("12345", new UserMigration().getPhone());
    }

    @Test
    public void emptyEmailIsRefusedBeforeTheGateway() {
        host.keepOut(PaymentDetailsActivity.class);
        PaymentActivity shop = openShop();
        AlertDialog confirm = buy(shop, R.id.payAmount1);
        ((EditText) confirm.findViewById(R.id.email)).setText("");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty email is refused by its own toast before anything reaches the gateway.
        host.waitFor("the refusal", () -> "Email is invalid".equals(ShadowToast.getTextOfLatestToast()));
        host.settle();

        assertTrue("no payment screen", host.external.isEmpty());
    }

    @Test
    public void watchedVideoAdIsRewardedAndCredited() {
        PaymentActivity shop = openShop();
        // With the property unset the video is watched to its end and rewards 1 coin: 500 becomes
        // 501.
        click(shop, "Watch a video");
        host.waitFor("the reward", () -> "501".equals(LoggedInActivity.coinsLeft.getText().toString()));

        assertEquals("You have awarded 1 coins", ShadowToast.getTextOfLatestToast());
        assertEquals(501, AppHost.backend().user(PRIYA).get("coinLeft").getAsInt());
        // After the reward the shop stays on screen.
        host.current(PaymentActivity.class);
    }

    @Test
    public void videoClosedBeforeItsEndGivesNoCoins() {
        // Set before the shop opens, so the ad reports being closed early.
        System.setProperty("koo.ads.result", "closed");
        noCoinsFor("Watch a video");
    }

    @Test
    public void closedWallAdReturnsToTheShopWithNoCoins() {
        // The full-screen ad gives no coins even with the property unset.
        noCoinsFor("View a full-screen ad");
    }

    @Test
    public void failedAdGivesNoCoins() {
        System.setProperty("koo.ads.result", "failed");
        noCoinsFor("Watch a video");
    }

    @Test
    public void socialOffersOpenTheLikeLinkAndTheInviteShare() {
        PaymentActivity shop = openShop();
        // The like offer opens an ACTION_VIEW whose URL carries Priya's api_token; it is the first
        // entry of host.external, the invite the second.
        shop.findViewById(R.id.fb).performClick();
        host.settle();
        Intent like = host.external.get(0).intent;
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("https://app.example/api/v1/likeUs?fields=facebookLike&api_token="
                + AppHost.backend().user(PRIYA).get("api_token").getAsString(), like.getDataString());

        shop.findViewById(R.id.invite).performClick();
        host.settle();
        Intent chooser = host.external.get(1).intent;
        // The chooser wraps an ACTION_SEND share whose text ends with the invite link holding
        // Priya's referralCode.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "http://app.example/invite/" + AppHost.backend().user(PRIYA).get("referralCode").getAsString()));
    }

    @Test
    public void offersAlreadyDoneAreHidden() {
        host.loginAs(PRIYA);
        // the user's earlier Facebook like, as stored from the server's user
        new UserMigration().setFacebookLike();
        // The coinsico icon opens the same shop as the coinleft counter.
        host.current(LoggedInActivity.class).findViewById(R.id.coinsico).performClick();
        host.settle();
        PaymentActivity shop = host.current(PaymentActivity.class);

        assertEquals(View.GONE, shop.findViewById(R.id.fbview).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.instaview).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.storeview).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.inviteview).getVisibility());
    }

    private void noCoinsFor(String ad) {
        PaymentActivity shop = openShop();
        click(shop, ad);
        // The ad has ended once the shop is the current screen again.
        host.waitFor("the ad's end", () -> host.current() == shop);

        assertEquals("Oops!! You haven't received coins. Try Again.", ShadowToast.getTextOfLatestToast());
        assertEquals("500", LoggedInActivity.coinsLeft.getText().toString());
        assertEquals(500, AppHost.backend().user(PRIYA).get("coinLeft").getAsInt());
    }

    /** Logs Priya in and opens the coin shop from the counter, with its offers loaded. */
    private PaymentActivity openShop() {
        host.loginAs(PRIYA);
        // Tapping the coin counter opens the shop.
        host.current(LoggedInActivity.class).findViewById(R.id.coinleft).performClick();
        host.settle();
        PaymentActivity shop = host.current(PaymentActivity.class);
        // The offers have loaded once payAmount1 holds a price starting with "Rs. ".
        host.waitFor("the offers", () -> text(shop, R.id.payAmount1).startsWith("Rs. "));
        return shop;
    }

    /** Taps the pack whose price label is given and returns the confirmation dialog. */
    private AlertDialog buy(PaymentActivity shop, int priceLabel) {
        ((View) shop.findViewById(priceLabel).getParent()).performClick();
        host.settle();
        // The latest alert dialog is the confirmation the tap opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects every view whose text holds the label; the first is clicked,
        // and get(0) throws if there is none.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        host.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
