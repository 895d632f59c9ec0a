package com.tormevia.koo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A suggested QnA question (a GET chatQuestions element, a questions row), grouped by section.
 */
public class QuestionModel implements Serializable {

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("question")
    public String question;

    @Expose
    @SerializedName("section")
    public String section;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public QuestionModel(int id, String question, String section) {
        this.id = id;
        this.question = question;
        this.section = section;
    }

    /**
     * Needed by Gson and by the migrations, which fill it through the setters.
     */
    public QuestionModel() {

    }
}
