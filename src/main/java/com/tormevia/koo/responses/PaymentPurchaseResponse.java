package com.tormevia.koo.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One coin pack on sale: the product id, the coins it grants, the discount in percent and the
 * price to pay (a String, so that "99" and "99.00" both read).
 */
public class PaymentPurchaseResponse implements Serializable {

    @Expose
    @SerializedName("productId")
    public String productId;

    @Expose
    @SerializedName("coin")
    public int coin;

    @Expose
    @SerializedName("discount")
    public int discount;

    @Expose
    @SerializedName("payablePrice")
    public String payablePrice;

    public String getProductId() {
        return productId;
    }

    public int getCoin() {
        return coin;
    }

    public int getDiscount() {
        return discount;
    }

    public String getPayablePrice() {
        return payablePrice;
    }

    /**
     * Needed by Gson.
     */
    public PaymentPurchaseResponse() {

    }
}
