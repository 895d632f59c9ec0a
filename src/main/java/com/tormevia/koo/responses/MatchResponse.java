/*
 * Wraps a "success" string and a "response" object kept as a raw Gson JsonObject tree. Callers
 * read members of the tree by key rather than through typed fields.
 */
package com.tormevia.koo.responses;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MatchResponse implements Serializable {

    @Expose
    @SerializedName("success")
    public String success;

    @Expose
    @SerializedName("response")
    public JsonObject response;

    /**
     * This constructor is package-private. Gson still reaches it through reflection when parsing.
     */
    MatchResponse() {

    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public JsonObject getResponse() {
        return response;
    }

    public void setResponse(JsonObject response) {
        this.response = response;
    }
}
