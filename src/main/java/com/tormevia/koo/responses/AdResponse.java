/*
 * Carries the single coinLeft value from a JSON reply; an absent key leaves 0.
 */
package com.tormevia.koo.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdResponse implements Serializable {

    @Expose
    @SerializedName("coinLeft")
    public int coinLeft;
}
