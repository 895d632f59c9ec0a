/*
 * Describes one social entry from a payment reply: a product id, a coin count and button text.
 * Gson fills it through the no-arg constructor by matching each @SerializedName key.
 */
package com.tormevia.koo.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentSocialResponse implements Serializable {

    @Expose
    @SerializedName("productId")
    public String productId;

    /**
     * coin is an int, so a missing "coin" key in the JSON leaves 0 rather than null.
     */
    @Expose
    @SerializedName("coin")
    public int coin;

    @Expose
    @SerializedName("btnText")
    public String btnText;

    public PaymentSocialResponse(){

    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    /**
     * Stores the three values as given, in field order, with no checks. This differs from the
     * no-arg constructor used during parsing.
     */
    public PaymentSocialResponse(String productId, int coin, String btnText) {
        this.productId = productId;
        this.coin = coin;
        this.btnText = btnText;
    }
}
