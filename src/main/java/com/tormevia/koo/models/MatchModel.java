/*
 * Holds one match as public fields with accessors, read by Gson from the JSON keys named in each
 * @SerializedName. Besides profile text it carries the photo list, the gift each side sent with a
 * like, and the match state as int flags and date-time strings. The class is Serializable, as are
 * its GiftSentResponse fields, so a match can be handed whole to another screen through an Intent
 * extra. Nothing here parses the dates or checks the flags; the reading code interprets them.
 */
package com.tormevia.koo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.responses.GiftSentResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One match (a GET myMatches / myHistory element and a row of the matches table). photo and the two
 * gift objects are stored as JSON text in their columns.
 */
public class MatchModel implements Serializable {

    /**
     * The other user's id; MatchService sends this value as "userId" when it updates the match.
     */
    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("firstName")
    public String firstName;

    @Expose
    @SerializedName("lastName")
    public String lastName;

    @Expose
    @SerializedName("imageUrl")
    public String imageUrl;

    @Expose
    @SerializedName("thumbnailUrl")
    public String thumbnailUrl;

    @Expose
    @SerializedName("age")
    public int age;

    /**
     * Kept as text, so any format sent by the server is shown unchanged.
     */
    @Expose
    @SerializedName("height")
    public String height;

    @Expose
    @SerializedName("religion")
    public String religion;

    @Expose
    @SerializedName("city")
    public String city;

    @Expose
    @SerializedName("company")
    public String company;

    @Expose
    @SerializedName("position")
    public String position;

    /**
     * A String, not a number, so a range or label is shown as sent.
     */
    @Expose
    @SerializedName("salary")
    public String salary;

    @Expose
    @SerializedName("college")
    public String college;

    @Expose
    @SerializedName("degree")
    public String degree;

    @Expose
    @SerializedName("job")
    public String job;

    @Expose
    @SerializedName("interests")
    public String interests;

    /**
     * Read from a JSON array; in the matches table it is one column of JSON text, per the class
     * comment.
     */
    @Expose
    @SerializedName("photo")
    public ArrayList<PhotoModel> photo;

    /**
     * Each gift object has giftId 0 when no gift went with the like, so read its giftId before
     * showing its imageUrl.
     */
    @Expose
    @SerializedName("giftSentByMe")
    public GiftSentResponse giftSentByMe;

    @Expose
    @SerializedName("giftSentToMe")
    public GiftSentResponse giftSentToMe;

    /**
     * An int flag; MatchService.updateIsInterested sends 1 for a pass and 2 for a like under the
     * same key.
     */
    @Expose
    @SerializedName("isInterested")
    public int isInterested;

    /**
     * Date-time strings in this class stay as text and are compared or formatted only by the code
     * that reads them.
     */
    @Expose
    @SerializedName("seenDateTime")
    public String seenDateTime;

    /**
     * Has a getter but no setter: Gson fills it by reflection from the reply, and other code can
     * assign the public field.
     */
    @Expose
    @SerializedName("isExpired")
    public int isExpired;

    @Expose
    @SerializedName("expiryDateTime")
    public String expiryDateTime;

    /**
     * Set on the server when MatchService.updateIsChatInitiated is sent for this user.
     */
    @Expose
    @SerializedName("isChatInitiated")
    public int isChatInitiated;

    /**
     * Like isExpired, it has a getter only; Gson writes the field directly.
     */
    @Expose
    @SerializedName("mutualLikeExpiryDate")
    public String mutualLikeExpiryDate;

    /**
     * MatchService.updateIsBlocked sends 1 under "isBlocked" for this key.
     */
    @Expose
    @SerializedName("isBlocked")
    public int isBlocked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getInterests() {
        return interests;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    /**
     * Returns the list itself, so changes made by the caller change this match.
     */
    public ArrayList<PhotoModel> getPhoto() {
        return photo;
    }

    public void setPhoto(ArrayList<PhotoModel> photo) {
        this.photo = photo;
    }

    /**
     * May be null when the reply has no "giftSentByMe" key, since Gson leaves absent fields at
     * their default.
     */
    public GiftSentResponse getGiftSentByMe() {
        return giftSentByMe;
    }

    public void setGiftSentByMe(GiftSentResponse giftSentByMe) {
        this.giftSentByMe = giftSentByMe;
    }

    public GiftSentResponse getGiftSentToMe() {
        return giftSentToMe;
    }

    public void setGiftSentToMe(GiftSentResponse giftSentToMe) {
        this.giftSentToMe = giftSentToMe;
    }

    public int getIsInterested() {
        return isInterested;
    }

    public void setIsInterested(int isInterested) {
        this.isInterested = isInterested;
    }

    public String getSeenDateTime() {
        return seenDateTime;
    }

    public void setSeenDateTime(String seenDateTime) {
        this.seenDateTime = seenDateTime;
    }

    public int getIsExpired() {
        return isExpired;
    }

    public String getExpiryDateTime() {
        return expiryDateTime;
    }

    public void setExpiryDateTime(String expiryDateTime) {
        this.expiryDateTime = expiryDateTime;
    }

    public int getIsChatInitiated() {
        return isChatInitiated;
    }

    public void setIsChatInitiated(int isChatInitiated) {
        this.isChatInitiated = isChatInitiated;
    }

    public String getMutualLikeExpiryDate() {
        return mutualLikeExpiryDate;
    }

    public int getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(int isBlocked) {
        this.isBlocked = isBlocked;
    }

    /**
     * Needed by Gson and by MatchMigration, which fills a match through the setters.
     */
    public MatchModel() {

    }
}
