/*
 * Extends UserModel with the "photo" array, so one JSON object yields both the profile fields and
 * the user's PhotoModel list. getUser and getPhotoList return views of this same object rather
 * than copies.
 */
package com.tormevia.koo.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.models.UserModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserResponse extends UserModel implements Serializable {

    @Expose
    @SerializedName("photo")
    public ArrayList<PhotoModel> photoList;

    /**
     * Returns the stored ArrayList typed as List. Changes made by the caller show up in this
     * object. It is null when the "photo" key was absent.
     */
    public List<PhotoModel> getPhotoList() {
        return photoList;
    }

    /**
     * Returns this object itself upcast to UserModel. It keeps the photo list and shares every
     * change.
     */
    public UserModel getUser() {
        return this;
    }

    /**
     * Each Integer parameter is unboxed into an int field, so passing null for any of them throws
     * NullPointerException. The constructor never sets chatUsername, chatPassword, chatUrl or
     * chatPort, so they stay null. facebookToken comes last, after photoList.
     */
    public UserResponse(Integer id, String facebookId, String firstName, String lastName,
                        String imageUrl, String thumbnailUrl, String email, String phone,
                        Integer onboardingStep, Integer verificationStatus, Integer isBlocked,
                        String disapproveReason, String api_token, String gender, Integer age,
                        String height, String religion, String city, String company,
                        String position, String salary, String college, String degree, String job,
                        String interests, Integer coinLeft, String referralCode, Integer isDiscoverable,
                        String playstoreReview, String facebookLike, String instagramLike, ArrayList<PhotoModel> photoList, String facebookToken) {
        this.id = id;
        this.facebookId = facebookId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.email = email;
        this.phone = phone;
        this.onboardingStep = onboardingStep;
        this.verificationStatus = verificationStatus;
        this.isBlocked = isBlocked;
        this.disapproveReason = disapproveReason;
        this.api_token = api_token;
        this.gender = gender;
        this.age = age;
        this.height = height;
        this.religion = religion;
        this.city = city;
        this.company = company;
        this.position = position;
        this.salary = salary;
        this.college = college;
        this.degree = degree;
        this.job = job;
        this.interests = interests;
        this.coinLeft = coinLeft;
        this.referralCode = referralCode;
        this.isDiscoverable = isDiscoverable;
        this.playstoreReview = playstoreReview;
        this.facebookLike = facebookLike;
        this.instagramLike = instagramLike;
        this.photoList = photoList;
        this.facebookToken = facebookToken;
    }

    public UserResponse() {

    }
}
