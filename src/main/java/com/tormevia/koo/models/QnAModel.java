/*
 * Holds one question-and-answer record between userAId and userBId, mapped to JSON by Gson through
 * each field's @SerializedName key. The question and the answer each carry their own status int
 * and date string. isLike is a separate int. QnAResponse extends this class to add a comment list,
 * and its constructors run this class's no-arg constructor before assigning these public fields
 * directly.
 */
package com.tormevia.koo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QnAModel implements Serializable {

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
    @SerializedName("question")
    public String question;

    @Expose
    @SerializedName("answer")
    public String answer;

    /**
     * statusQ and statusA are independent values, one for the question and one for the answer.
     * Setting one does not touch the other.
     */
    @Expose
    @SerializedName("statusQ")
    public int statusQ;

    @Expose
    @SerializedName("statusA")
    public int statusA;

    @Expose
    @SerializedName("isLike")
    public int isLike;

    /**
     * Both dates are stored as unparsed strings, so ordering or comparing them depends on the text
     * format the JSON supplies.
     */
    @Expose
    @SerializedName("dateQ")
    public String dateQ;

    @Expose
    @SerializedName("dateA")
    public String dateA;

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

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getStatusQ() {
        return statusQ;
    }

    public void setStatusQ(int statusQ) {
        this.statusQ = statusQ;
    }

    public int getStatusA() {
        return statusA;
    }

    public void setStatusA(int statusA) {
        this.statusA = statusA;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public String getDateQ() {
        return dateQ;
    }

    public void setDateQ(String dateQ) {
        this.dateQ = dateQ;
    }

    public String getDateA() {
        return dateA;
    }

    public void setDateA(String dateA) {
        this.dateA = dateA;
    }

    /**
     * The ten parameters are positional and match field order. The three adjacent ints statusQ,
     * statusA and isLike share a type, so passing them in the wrong order compiles and silently
     * mixes them up.
     */
    public QnAModel(String uniqueKey, int userAId, int userBId, String question, String answer,
                    int statusQ, int statusA, int isLike, String dateQ, String dateA) {
        this.uniqueKey = uniqueKey;
        this.userAId = userAId;
        this.userBId = userBId;
        this.question = question;
        this.answer = answer;
        this.statusQ = statusQ;
        this.statusA = statusA;
        this.isLike = isLike;
        this.dateQ = dateQ;
        this.dateA = dateA;
    }

    /**
     * Gson uses this constructor when parsing, and QnAResponse's constructors invoke it
     * implicitly. Absent keys leave fields null or 0.
     */
    public QnAModel() {

    }
}
