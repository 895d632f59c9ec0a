/*
 * Callback a payment service uses to return payment options, a payment post's response and an
 * authorization response.
 */
package com.tormevia.koo.interfaces;

import com.google.gson.JsonObject;
import com.tormevia.koo.responses.PaymentResponse;

public interface PaymentServiceInterface {
    void getPaymentOptionFinished(PaymentResponse paymentResponse);
    void postPaymentFinished(JsonObject response);
    void getInstamojoAuthFinished(JsonObject response);
}
