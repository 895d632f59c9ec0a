/*
 * Holds one chat message as plain public fields with matching getters and setters. Gson fills it
 * by field name from the JSON keys in the @SerializedName annotations. Other code can use the full
 * constructor or the empty one followed by the setters. The class is Serializable, so a message
 * can be put whole into an Intent extra or a Bundle.
 */
package com.tormevia.koo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One chat message (a GET myChats element, a chats row, an MQTT "message"). status: 0 pending,
 * 1 sent, 2 delivered, 3 read; date is "yyyy-MM-dd HH:mm:ss".
 */
public class ChatModel implements Serializable {

    @Expose
    @SerializedName("uniqueKey")
    public String uniqueKey;

    /**
     * userAId and userBId are the two user ids of the conversation; which one sent the message is
     * not encoded in this class.
     */
    @Expose
    @SerializedName("userAId")
    public int userAId;

    @Expose
    @SerializedName("userBId")
    public int userBId;

    @Expose
    @SerializedName("message")
    public String message;

    /**
     * Kept as a plain int, with no check on the range listed above, so any value read from JSON is
     * stored as is.
     */
    @Expose
    @SerializedName("status")
    public int status;

    /**
     * Kept as text in the format above; nothing here parses it.
     */
    @Expose
    @SerializedName("date")
    public String date;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public int getUserAId() {
        return userAId;
    }

    public void setUserAId(int userAId) {
        this.userAId = userAId;
    }

    public int getUserBId() {
        return userBId;
    }

    public void setUserBId(int userBId) {
        this.userBId = userBId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Sets all six fields in one call, in the same order as they are declared.
     */
    public ChatModel(String uniqueKey, int userAId, int userBId, String message, int status, String date) {
        this.uniqueKey = uniqueKey;
        this.userAId = userAId;
        this.userBId = userBId;
        this.message = message;
        this.status = status;
        this.date = date;
    }

    /**
     * Needed by Gson and by the migrations, which fill it through the setters.
     */
    public ChatModel() {

    }
}
