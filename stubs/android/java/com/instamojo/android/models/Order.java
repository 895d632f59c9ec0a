/*
 * Stand-in for the Instamojo SDK's order (com.instamojo.android.models), which is not served:
 * written from the app's callers only. The SDK's own checks: name, email, phone, description and
 * transaction id non-empty; amount a number of at least 9 with at most two decimals; redirect URL
 * (the system property koo.instamojo.url, default https://www.instamojo.com/, plus "redirect/") a
 * web URL. Whether email and phone are real is the gateway's check (Request). Request gives the
 * order its id.
 */
package com.instamojo.android.models;

import android.util.Patterns;

import java.io.Serializable;

public class Order implements Serializable {

    private final String authToken;
    private final String transactionID;
    private final String buyerName;
    private final String buyerEmail;
    private final String buyerPhone;
    private final String amount;
    private final String description;
    private final String redirectionUrl;
    private String id;

    public Order(String authToken, String transactionID, String buyerName, String buyerEmail,
                 String buyerPhone, String amount, String description) {
        this.authToken = authToken;
        this.transactionID = transactionID;
        this.buyerName = buyerName;
        this.buyerEmail = buyerEmail;
        this.buyerPhone = buyerPhone;
        this.amount = amount;
        this.description = description;
        this.redirectionUrl = System.getProperty("koo.instamojo.url", "https://www.instamojo.com/") + "redirect/";
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isValid() {
        return isValidName() && isValidEmail() && isValidPhone() && isValidAmount()
                && isValidDescription() && isValidTransactionID() && isValidRedirectURL();
    }

    public boolean isValidName() {
        return notEmpty(buyerName);
    }

    public boolean isValidEmail() {
        return notEmpty(buyerEmail);
    }

    public boolean isValidPhone() {
        return notEmpty(buyerPhone);
    }

    public boolean isValidAmount() {
        return amount != null && amount.trim().matches("[0-9]+(\\.[0-9]{1,2})?")
                && Double.parseDouble(amount.trim()) >= 9;
    }

    public boolean isValidDescription() {
        return notEmpty(description);
    }

    public boolean isValidTransactionID() {
        return notEmpty(transactionID);
    }

    public boolean isValidRedirectURL() {
        return Patterns.WEB_URL.matcher(redirectionUrl).matches();
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
