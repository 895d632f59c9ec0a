/*
 * Extends QnAModel with the list of CommentModel entries attached to one question-and-answer
 * record. Gson fills both the inherited fields and the list from one JSON object.
 */
package com.tormevia.koo.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.models.CommentModel;
import com.tormevia.koo.models.QnAModel;

import java.io.Serializable;
import java.util.ArrayList;

public class QnAResponse extends QnAModel implements Serializable {

    /**
     * The JSON key is "comment" while the Java field is commentList. Each array element becomes
     * one CommentModel.
     */
    @Expose
    @SerializedName("comment")
    public ArrayList<CommentModel> commentList;

    public void setCommentList(ArrayList<CommentModel> commentList) {
        this.commentList = commentList;
    }

    public ArrayList<CommentModel> getCommentList() {
        return commentList;
    }

    /**
     * QnAModel's no-arg constructor runs implicitly first. The inherited public fields are then
     * assigned one by one, and the comment list is stored by reference.
     */
    public QnAResponse(String uniqueKey, int userAId, int userBId, String question, String answer, int statusQ, int statusA, int isLike, String dateQ, String dateA, ArrayList<CommentModel> commentList) {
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
        this.commentList = commentList;
    }

    public QnAResponse() {

    }

    /**
     * Returns this same object viewed as a QnAModel, not a copy, so changes through the result
     * also change the response.
     */
    public QnAModel getQnA() {
        return this;
    }
}
