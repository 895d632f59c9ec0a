/*
 * Holds one photo entry with its id, full and thumbnail URLs, and two flags, parsed from JSON by
 * Gson through the @SerializedName keys. Fields are public and also have plain getters and
 * setters. The no-arg constructor is the one Gson uses.
 */
package com.tormevia.koo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("imageUrl")
    public String imageUrl;

    @Expose
    @SerializedName("thumbnailUrl")
    public String thumbnailUrl;

    /**
     * isDisplay is held as text while isDeleted is an int, so checks on them need string
     * comparison and numeric comparison respectively.
     */
    @Expose
    @SerializedName("isDisplay")
    public String isDisplay;

    @Expose
    @SerializedName("isDeleted")
    public int isDeleted;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getIsDisplay() {
        return isDisplay;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setIsDisplay(String isDisplay) {
        this.isDisplay = isDisplay;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Stores the five values as given, in field order, with no checks.
     */
    public PhotoModel(int id, String imageUrl, String thumbnailUrl, String isDisplay, int isDeleted) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.isDisplay = isDisplay;
        this.isDeleted = isDeleted;
    }

    public PhotoModel() {

    }
}
