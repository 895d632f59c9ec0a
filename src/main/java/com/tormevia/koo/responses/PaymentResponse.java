/*
 * Groups two parsed lists from one JSON reply: "purchase" entries and "social" entries.
 * PaymentSocialResponse describes each social entry by product id, coin count and button text.
 */
package com.tormevia.koo.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentResponse implements Serializable {

    @Expose
    @SerializedName("purchase")
    public ArrayList<PaymentPurchaseResponse> purchase;

    @Expose
    @SerializedName("social")
    public ArrayList<PaymentSocialResponse> social;

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this object. It is
     * null when the key was absent.
     */
    public ArrayList<PaymentPurchaseResponse> getPurchase() {
        return purchase;
    }

    public void setPurchase(ArrayList<PaymentPurchaseResponse> purchase) {
        this.purchase = purchase;
    }

    public ArrayList<PaymentSocialResponse> getSocial() {
        return social;
    }

    public void setSocial(ArrayList<PaymentSocialResponse> social) {
        this.social = social;
    }

    /**
     * Stores both list references as given, without copying or null checks.
     */
    public PaymentResponse(ArrayList<PaymentPurchaseResponse> purchase, ArrayList<PaymentSocialResponse> social) {
        this.purchase = purchase;
        this.social = social;
    }

    public PaymentResponse() {

    }
}
