/*
 * Runs the coin store screen, where the user can earn or buy coins. On creation it hides social
 * cards the stored user has already completed and asks PaymentService for the payment options;
 * getPaymentOptionFinished then fills the labels by product ID. Tapping a pack runs payUs, then
 * getInstamojoAuthFinished builds and submits an Order and opens the SDK payment screen.
 * onActivityResult posts a finished payment or an ad reward, whose callbacks update the stored
 * balance. The fields amount, name, email and phone carry state between these steps, so payUs and
 * its dialog must finish first.
 */
package com.tormevia.koo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.instamojo.android.activities.PaymentDetailsActivity;
import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;
import com.instamojo.android.network.Request;
import com.tormevia.koo.R;
import com.tormevia.koo.interfaces.AdServiceInterface;
import com.tormevia.koo.interfaces.PaymentServiceInterface;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.responses.AdResponse;
import com.tormevia.koo.responses.PaymentPurchaseResponse;
import com.tormevia.koo.responses.PaymentResponse;
import com.tormevia.koo.responses.PaymentSocialResponse;
import com.tormevia.koo.services.AdService;
import com.tormevia.koo.services.ApiClient;
import com.tormevia.koo.services.PaymentService;
import com.tormevia.koo.utils.Config;

import java.util.ArrayList;
import java.util.UUID;

import okhttp3.HttpUrl;

/**
 * Implements the service callback interfaces so PaymentService and AdService, given this activity,
 * can report their results back to it.
 */
public class PaymentActivity extends AppCompatActivity implements View.OnClickListener, AdServiceInterface, PaymentServiceInterface {
    private TextView fbCoinsText, instaCoinsText, playstoreCoinsText, inviteCoinsText;
    private TextView playstoreReviewText, fbLikeText, instaLikeText, inviteFriendText;
    private CardView fbLikeCard, instaLikeCard, inviteCard, storeReviewCard;
    private FrameLayout playstoreLayout, instagramLayout, fbLayout, inviteLayout;
    private TextView payAmount1Text, payAmount2Text, payAmount3Text;
    private TextView firstCoinsText, secondCoinsText, thirdCoinsText;
    private TextView firstSaveText, secondSaveText, thirdSaveText;
    /**
     * Payable price of the chosen pack as text; set by payUs and read when the Order is built.
     */
    public String amount;
    /**
     * Filled by getPaymentOptionFinished; payUs indexes it, so the options reply must arrive
     * before any pack is tapped.
     */
    public ArrayList<PaymentPurchaseResponse> purchase;
    public ArrayList<PaymentSocialResponse> social;
    /**
     * Taken from the confirmation dialog; used both in the Order and in the payment report sent
     * from onActivityResult.
     */
    public String email, phone;
    public String name;
    /**
     * Request code that marks results from ShowAdActivity, kept apart from the payment screen's
     * code 9.
     */
    public final int ADS_CODE = 123;
    private String logTag = "PaymentActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // The four social tiles share one listener, onClick below, which dispatches on view ID.
        playstoreLayout = findViewById(R.id.playstore);
        instagramLayout = findViewById(R.id.instagram);
        fbLayout = findViewById(R.id.fb);
        inviteLayout = findViewById(R.id.invite);
        playstoreLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        fbLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);

        payAmount1Text = findViewById(R.id.payAmount1);
        payAmount2Text = findViewById(R.id.payAmount2);
        payAmount3Text = findViewById(R.id.payAmount3);
        firstCoinsText = findViewById(R.id.firstcoin);
        secondCoinsText = findViewById(R.id.seccoins);
        thirdCoinsText = findViewById(R.id.thirdcoins);
        firstSaveText = findViewById(R.id.firstsave);
        secondSaveText = findViewById(R.id.secsave);
        thirdSaveText = findViewById(R.id.thirdsave);
        fbCoinsText = findViewById(R.id.fbcoins);
        instaCoinsText = findViewById(R.id.instacoins);
        playstoreCoinsText = findViewById(R.id.playstorecoins);
        inviteCoinsText = findViewById(R.id.invitecoins);
        fbLikeCard = findViewById(R.id.fbview);
        instaLikeCard = findViewById(R.id.instaview);
        inviteCard = findViewById(R.id.inviteview);
        storeReviewCard = findViewById(R.id.storeview);
        fbLikeText = findViewById(R.id.fbText);
        instaLikeText = findViewById(R.id.instagramText);
        playstoreReviewText = findViewById(R.id.playstoreText);
        inviteFriendText = findViewById(R.id.inviteText);
        // A card is hidden only when its stored flag is exactly "1"; any other value leaves it
        // visible.
        UserMigration userMigration = new UserMigration();
        if (userMigration.getInstagramLike().compareTo("1") == 0)
            instaLikeCard.setVisibility(View.GONE);
        if (userMigration.getPlaystoreReview().compareTo("1") == 0)
            storeReviewCard.setVisibility(View.GONE);
        if (userMigration.getFacebookLike().compareTo("1") == 0)
            fbLikeCard.setVisibility(View.GONE);
        // The reply arrives through getPaymentOptionFinished, which fills the price, coin and
        // button labels.
        new PaymentService(this).getPaymentOptions();
    }

    /**
     * The pack charged is picked by list position, while the labels are matched by product ID, so
     * the two agree only when the server lists packs in the same order as these buttons.
     */
    public void payAmount0Click(View view) {
        payUs(0);
    }

    public void payAmount1Click(View view) {
        payUs(1);
    }

    public void payAmount2Click(View view) {
        payUs(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Log.e("errorE", id + "");
        // Each social tile sends its product ID, the same IDs getPaymentOptionFinished matches;
        // the invite tile shares a link instead.
        if (id == R.id.playstore) {
            openLikeUrl("playstoreReview");
        } else if (id == R.id.instagram) {
            openLikeUrl("instagramLike");
        } else if (id == R.id.fb) {
            openLikeUrl("facebookLike");
        } else if (id == R.id.invite) {
            shareInvite();
        }
    }

    @Override
    public void getPaymentOptionFinished(PaymentResponse paymentResponses) {
        // Both lists are kept so payUs can read prices later.
        purchase = paymentResponses.getPurchase();
        social = paymentResponses.getSocial();
        String productId;
        // Entries with an unknown product ID are skipped; a repeated ID overwrites the labels with
        // the later entry.
        for (int i = 0; i < social.size(); i++) {
            PaymentSocialResponse socialResponse = social.get(i);
            productId = socialResponse.getProductId();
            if (productId.compareTo("inviteFriend") == 0) {
                inviteFriendText.setText(socialResponse.getBtnText());
                inviteCoinsText.setText(String.valueOf(socialResponse.getCoin()));
            } else if (productId.compareTo("playstoreReview") == 0) {
                playstoreReviewText.setText(socialResponse.getBtnText());
                playstoreCoinsText.setText(String.valueOf(socialResponse.getCoin()));
            } else if (productId.compareTo("facebookLike") == 0) {
                fbLikeText.setText(socialResponse.getBtnText());
                fbCoinsText.setText(String.valueOf(socialResponse.getCoin()));
            } else if (productId.compareTo("instagramLike") == 0) {
                instaLikeText.setText(socialResponse.getBtnText());
                instaCoinsText.setText(String.valueOf(socialResponse.getCoin()));
            }
        }
        for (int i = 0; i < purchase.size(); i++) {
            PaymentPurchaseResponse purchaseResponse = purchase.get(i);
            productId = purchaseResponse.getProductId();
            if (productId.compareTo("coin_200") == 0) {
                // Example: a discount of 20 gives "Save 20%", a coin count of 200 gives "200", and
                // a payable price of 149 gives "Rs. 149".
                firstSaveText.setText("Save ".concat(String.valueOf(purchaseResponse.getDiscount()).concat("%")));
                firstCoinsText.setText(String.valueOf(purchaseResponse.getCoin()));
                payAmount1Text.setText("Rs. ".concat(String.valueOf(purchaseResponse.getPayablePrice())));
            } else if (productId.compareTo("coin_500") == 0) {
                secondSaveText.setText("Save ".concat(String.valueOf(purchaseResponse.getDiscount()).concat("%")));
                secondCoinsText.setText(String.valueOf(purchaseResponse.getCoin()));
                payAmount2Text.setText("Rs. ".concat(String.valueOf(purchaseResponse.getPayablePrice())));
            } else if (productId.compareTo("coin_1000") == 0) {
                thirdSaveText.setText("Save ".concat(String.valueOf(purchaseResponse.getDiscount()).concat("%")));
                thirdCoinsText.setText(String.valueOf(purchaseResponse.getCoin()));
                payAmount3Text.setText("Rs. ".concat(String.valueOf(purchaseResponse.getPayablePrice())));
            }
        }
    }

    /**
     * Builds the likeUs path on the API base with the product ID and the stored API token as query
     * parameters, then opens it with ACTION_VIEW so the server can record the action; the toast
     * shows as soon as the intent starts.
     */
    private void openLikeUrl(String fields) {
        try {
            HttpUrl.Builder likeUrl = HttpUrl.parse("https://app.example/api/v1/").newBuilder();
            likeUrl.addPathSegment("likeUs");
            likeUrl.addQueryParameter("fields", fields);
            likeUrl.addQueryParameter("api_token", UserMigration.getApi_Token());
            String urlString = likeUrl.build().toString();
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse(urlString));
            startActivity(sendIntent);
            Config.toastShortMessage(this.getApplicationContext(), "Thanks for your love. We are processing it. It will be done in few minutes.");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void shareInvite() {
        try {
            UserMigration user = new UserMigration();
            // The link is the base followed by /invite/ and the referral code; addPathSegment
            // encodes the code, so a '/' in it cannot add segments.
            HttpUrl.Builder shareUrl = HttpUrl.parse("http://app.example").newBuilder();
            shareUrl.addPathSegment("invite");
            shareUrl.addPathSegment(user.getReferralCode());
            String shareText = shareUrl.build().toString();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I have found my match in Koo");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Koo - chat and meet interesting singles. \n" + shareText);
            // createChooser shows the app picker titled "Invite via" every time, not a remembered
            // default.
            startActivity(Intent.createChooser(shareIntent, "Invite via"));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the chosen price and first name, then shows a dialog prefilled with the stored email
     * and phone. Only Done continues: it saves the edited values and requests the access token
     * whose reply comes to getInstamojoAuthFinished.
     */
    public void payUs(int i) {
        final UserMigration currentUser = new UserMigration();
        final PaymentService paymentService = new PaymentService(this);
        // Example: with three packs listed, payUs(2) charges the third; an index past the list
        // size throws IndexOutOfBoundsException.
        amount = String.valueOf(purchase.get(i).getPayablePrice());
        name = currentUser.getFirstName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        // A null parent is passed because the dialog supplies its own container for the view.
        View view = li.inflate(R.layout.adapter_dialogue_payment_confirmation, null);
        builder.setView(view);
        final AppCompatEditText emailEditText = (AppCompatEditText) view.findViewById(R.id.email);
        final AppCompatEditText phoneEditText = (AppCompatEditText) view.findViewById(R.id.phonenumber);
        String title = "<font color = '#1E9CFD'> Confirm Details</font>";
        builder.setTitle(Html.fromHtml(title));
        emailEditText.setText(currentUser.getEmail());
        phoneEditText.setText(currentUser.getPhone());
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                email = emailEditText.getText().toString();
                phone = phoneEditText.getText().toString();
                // The edited values are saved to the stored user before the token request, so they
                // also prefill the next dialog.
                currentUser.setEmailAndPhone(email, phone);
                dialog.dismiss();
                paymentService.getInstamojoAuth();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only once the dialog is shown, so the colors are applied
        // after show().
        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.most_used));
        Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.most_used));
    }

    @Override
    public void getInstamojoAuthFinished(JsonObject response) {
        // Expects an access_token string in the reply; without that key, get returns null and the
        // call throws.
        final String auth = response.get("access_token").getAsString();
        // A fresh random UUID per order meets the uniqueness the server checks, as the
        // ValidationError branch below reports.
        String transaction_id = UUID.randomUUID().toString();
        final Order order = new Order(auth, transaction_id, name, email, phone, amount, "pay");
        // Local checks show one toast per failing field and return before any network request.
        if (!order.isValid()) {
            if (!order.isValidName()) {
                Config.toastShortMessage(this, "Name is invalid");
            }
            if (!order.isValidEmail()) {
                Config.toastShortMessage(this, "Email is invalid");
            }
            if (!order.isValidPhone()) {
                Config.toastShortMessage(this, "Phone is invalid");
            }
            if (!order.isValidAmount()) {
                Config.toastShortMessage(this, "Amount is invalid");
            }
            if (!order.isValidDescription()) {
                Config.toastShortMessage(this, "Description is invalid");
            }
            if (!order.isValidTransactionID()) {
                Config.toastShortMessage(this, "Transaction Id is invalid");
            }
            if (!order.isValidRedirectURL()) {
                Config.toastShortMessage(this, "Redirection Url is invalid");
            }
            return;
        }
        // On success it opens the SDK's PaymentDetailsActivity with the order under request code
        // 9, which onActivityResult matches.
        OrderRequestCallBack callback = new OrderRequestCallBack() {
            @Override
            public void onFinish(final Order order, final Exception error) {
                if (error != null) {
                    // Known error subtypes each get their own toast; any other exception shows its
                    // raw message.
                    if (error instanceof Errors.ConnectionError) {
                        Config.toastShortMessage(getApplicationContext(), "No Internet. Kindly check it");
                    } else if (error instanceof Errors.ServerError) {
                        Config.toastShortMessage(getApplicationContext(), "Server Error. Try again");
                    } else if (error instanceof Errors.AuthenticationError) {
                        Config.toastShortMessage(getApplicationContext(), "Access token is invalid or expired. Try again");
                    } else if (error instanceof Errors.ValidationError) {
                        // A validation error can flag several fields at once, so each check is
                        // separate and toasts may stack.
                        Errors.ValidationError validationError = (Errors.ValidationError) error;
                        if (!validationError.isValidTransactionID()) {
                            Config.toastShortMessage(getApplicationContext(), "Transaction ID is not Unique. Try again");
                        }
                        if (!validationError.isValidRedirectURL()) {
                            Config.toastShortMessage(getApplicationContext(), "Redirect url is invalid");
                        }
                        if (!validationError.isValidWebhook()) {
                            Config.toastShortMessage(getApplicationContext(), "Webhook url is invalid");
                        }
                        if (!validationError.isValidPhone()) {
                            Config.toastShortMessage(getApplicationContext(), "Phone Number is invalid/empty");
                        }
                        if (!validationError.isValidEmail()) {
                            Config.toastShortMessage(getApplicationContext(), "Email is invalid/empty");
                        }
                        if (!validationError.isValidAmount()) {
                            Config.toastShortMessage(getApplicationContext(), "Amount is less than Rs. 9 or has more than two decimal");
                        }
                        if (!validationError.isValidName()) {
                            Config.toastShortMessage(getApplicationContext(), "Name is invalid/empty");
                        }
                    } else {
                        Config.toastShortMessage(getApplicationContext(), error.getMessage());
                    }
                    return;
                }
                Intent intent1 = new Intent(getBaseContext(), PaymentDetailsActivity.class);
                intent1.putExtra("order", order);
                startActivityForResult(intent1, 9);
            }
        };
        (new Request(order, callback)).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 9 is the payment screen started above; a result without data is ignored.
        if (requestCode == 9 && data != null) {
            String orderID = data.getStringExtra("orderId");
            String transactionID = data.getStringExtra("transactionID");
            String paymentID = data.getStringExtra("paymentID");
            // Either ID counts as a finished payment; when both are null, the payment is treated
            // as cancelled. Only paymentId is sent, with the gateway name and the email and phone
            // kept from the dialog.
            if (transactionID != null || paymentID != null) {
                Log.e("app", transactionID + orderID);
                String[] keys = {"paymentGateway", "phone", "email","paymentId"};
                Object[] values = {"instamojo", phone, email, paymentID};
                // Keys and values are paired by position, so the two arrays must stay in the same
                // order.
                JsonObject paymentInfo = new ApiClient().convertArrayToJsonObject(keys, values);
                PaymentService paymentService = new PaymentService(this);
                paymentService.postPayment(paymentInfo);
            } else {
                Log.e("app", "Oops!! Payment cancelled");
                Config.toastShortMessage(getApplicationContext(), "Oops!! Payment was cancelled");
            }
        } else if (requestCode == ADS_CODE) {
            // If coins come back, the reward is posted; with no coins, a toast shows unless the ad
            // was clicked.
            if (resultCode == RESULT_OK) {
                String coins = data.getStringExtra("coins");
                if (coins != null) {
                    String company = data.getStringExtra("company");
                    String adType = data.getStringExtra("adType");
                    // Integer.parseInt throws NumberFormatException if coins is not a plain
                    // integer.
                    new AdService(this).postAds(this, Integer.parseInt(coins), company, adType);
                } else {
                    if (!data.getBooleanExtra("isClicked", false))
                        Config.toastLongMessage(getApplicationContext(), "Oops!!  You haven't received coins. Try Again");
                }
            }
            // A cancelled ad always shows the retry toast.
            if (resultCode == RESULT_CANCELED) {
                Log.d(logTag, "onActivityResult: cancel ");
                Config.toastLongMessage(getApplicationContext(), "Oops!! You haven't received coins. Try Again.");
            }

        }
    }

    @Override
    public void postPaymentFinished(JsonObject paymentInfo) {
        // The reply nests the new balance under a response object; updateCoinLeft applies it to
        // the stored user before the counter is refreshed.
        JsonObject response = paymentInfo.get("response").getAsJsonObject();
        UserMigration currentUser = new UserMigration();
        currentUser.updateCoinLeft(response);
        // Writes to a static view held by LoggedInActivity, so that view must have been created
        // before this runs.
        LoggedInActivity.coinsLeft.setText(String.valueOf(currentUser.getCoinLeft()));
        Config.toastShortMessage(this, "Payment done. Coins are credited. Have fun :)");
    }

    /**
     * These three handlers differ only in the adType extra that ShowAdActivity receives.
     */
    public void videoAds(View view) {
        sendAdIntent("video");
    }

    public void wallAds(View view) {
        sendAdIntent("wall");

    }

    public void bannerAds(View view) {
        sendAdIntent("banner");
    }

    /**
     * The result returns to onActivityResult under ADS_CODE.
     */
    public void sendAdIntent(String adType) {
        Intent intent = new Intent(this, ShowAdActivity.class);
        intent.putExtra("adType", adType);
        startActivityForResult(intent, ADS_CODE);
    }


    @Override
    public void postAdFinished(JsonObject response, AdResponse adResponses) {
        // Wraps the balance in a coinLeft property so the same updateCoinLeft used for payments
        // can apply it.
        JsonObject responseJson = new JsonObject();
        responseJson.addProperty("coinLeft", Integer.valueOf(adResponses.coinLeft));
        UserMigration currentUser = new UserMigration();
        currentUser.updateCoinLeft(responseJson);
        LoggedInActivity.coinsLeft.setText(String.valueOf(currentUser.getCoinLeft()));
        // The JsonElement is joined into the text in its JSON form.
        Config.toastShortMessage(this, "You have awarded " + response.get("coins") + " coins");
    }

    /**
     * Bound to the on-screen back control so it acts like the system back key.
     */
    public void backActivity(View view) {
        onBackPressed();
    }
}
