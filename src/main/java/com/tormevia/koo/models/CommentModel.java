/*
 * Holds one comment record that Gson maps to and from JSON. Each public field is bound to the JSON
 * key named in its @SerializedName. @Expose marks the field for inclusion when Gson is built to
 * skip unannotated fields. When parsing, Gson creates the object through the no-arg constructor
 * and then fills the fields. The seven-argument constructor builds one directly in code.
 */
package com.tormevia.koo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentModel implements Serializable {

    @Expose
    @SerializedName("uniqueKey")
    public String uniqueKey;

    @Expose
    @SerializedName("userAId")
    public int userAId;

    @Expose
    @SerializedName("userBId")
    public int userBId;

    @Expose
    @SerializedName("comment")
    public String comment;

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("conversationUniqueKey")
    public String conversationUniqueKey;

    /**
     * The date is kept as plain text with no parsing, so it holds whatever format the JSON
     * carries.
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getConversationUniqueKey() {
        return conversationUniqueKey;
    }

    public void setConversationUniqueKey(String conversationUniqueKey) {
        this.conversationUniqueKey = conversationUniqueKey;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Parameters follow field order. The two ints userAId and userBId sit side by side, so
     * swapping them still compiles and silently reverses them.
     */
    public CommentModel(String uniqueKey, int userAId, int userBId, String comment, int status, String conversationUniqueKey, String date) {
        this.uniqueKey = uniqueKey;
        this.userAId = userAId;
        this.userBId = userBId;
        this.comment = comment;
        this.status = status;
        this.conversationUniqueKey = conversationUniqueKey;
        this.date = date;
    }

    /**
     * Gson uses this constructor when parsing. Any key absent from the JSON leaves its field null
     * or 0.
     */
    public CommentModel() {

    }
}
