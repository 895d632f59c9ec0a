package com.tormevia.koo.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The gift sent with a like, as carried in a match's giftSentByMe and giftSentToMe; giftId 0
 * means no gift.
 */
public class GiftSentResponse implements Serializable {

    @Expose
    @SerializedName("giftId")
    public int giftId;

    @Expose
    @SerializedName("imageUrl")
    public String imageUrl;

    public int getGiftId() {
        return giftId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Needed by Gson.
     */
    public GiftSentResponse() {

    }
}
