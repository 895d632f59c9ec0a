/*
 * Carries an access_token string parsed from a JSON reply; it stays null when the key is absent.
 */
package com.tormevia.koo.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InstamojoResponse implements Serializable {

    @Expose
    @SerializedName("access_token")
    public String access_token;

}
