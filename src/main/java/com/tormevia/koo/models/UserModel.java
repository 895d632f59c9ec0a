/*
 * Holds a user's profile, account and chat settings as public fields mapped to JSON keys by Gson.
 * The class exposes only getters. Code that changes a user writes the public fields directly, as
 * UserResponse's constructor does. The two boolean checks at the end ignore this object's fields.
 * Each creates a fresh UserMigration and decides from the values it returns. Because of this,
 * their answers do not depend on which UserModel instance they are called on.
 */
package com.tormevia.koo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.migrations.UserMigration;

import java.io.Serializable;

public class UserModel implements Serializable {

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("facebookId")
    public String facebookId;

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
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("chatUsername")
    public String chatUsername;

    @Expose
    @SerializedName("chatPassword")
    public String chatPassword;

    @Expose
    @SerializedName("chatUrl")
    public String chatUrl;

    /**
     * chatPort is a boxed Integer, unlike the other numeric fields. If the key is absent it stays
     * null rather than 0, and unboxing that null into an int throws NullPointerException.
     */
    @Expose
    @SerializedName("chatPort")
    public Integer chatPort;

    @Expose
    @SerializedName("onboardingStep")
    public int onboardingStep;

    @Expose
    @SerializedName("verificationStatus")
    public int verificationStatus;

    @Expose
    @SerializedName("isBlocked")
    public int isBlocked;

    @Expose
    @SerializedName("disapproveReason")
    public String disapproveReason;

    @Expose
    @SerializedName("facebookToken")
    public String facebookToken;

    /**
     * This key uses an underscore, unlike the camelCase keys around it. The JSON must use exactly
     * "api_token" for the value to be read.
     */
    @Expose
    @SerializedName("api_token")
    public String api_token;

    @Expose
    @SerializedName("gender")
    public String gender;

    /**
     * Age is an int while height is a String, so numeric range checks apply only to age.
     */
    @Expose
    @SerializedName("age")
    public int age;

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
     * coinLeft is the same key that AdResponse and CoinResponse parse on their own. Code that
     * receives those responses has to copy the value here for this object to show the new balance.
     */
    @Expose
    @SerializedName("coinLeft")
    public int coinLeft;

    @Expose
    @SerializedName("referralCode")
    public String referralCode;

    @Expose
    @SerializedName("isDiscoverable")
    public int isDiscoverable;

    @Expose
    @SerializedName("playstoreReview")
    public String playstoreReview;

    @Expose
    @SerializedName("facebookLike")
    public String facebookLike;

    @Expose
    @SerializedName("instagramLike")
    public String instagramLike;


    public int getId() {
        return id;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getOnboardingStep() {
        return onboardingStep;
    }

    public int getVerificationStatus() {
        return verificationStatus;
    }

    public int getIsBlocked() {
        return isBlocked;
    }

    public String getDisapproveReason() {
        return disapproveReason;
    }

    public String getApi_token() {
        return api_token;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getReligion() {
        return religion;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getSalary() {
        return salary;
    }

    public String getCollege() {
        return college;
    }

    public String getDegree() {
        return degree;
    }

    public String getJob() {
        return job;
    }

    public String getInterests() {
        return interests;
    }

    public int getCoinLeft() {
        return coinLeft;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getIsDiscoverable() {
        return isDiscoverable;
    }

    public String getPlaystoreReview() {
        return playstoreReview;
    }

    public String getFacebookLike() {
        return facebookLike;
    }

    public String getInstagramLike() {
        return instagramLike;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public Integer getChatPort() {
        return chatPort;
    }

    public String getChatUsername() {
        return chatUsername;
    }

    public String getChatPassword() {
        return chatPassword;
    }

    // A stored onboarding step of -1 means no user is logged in.
    public boolean isUserLoggedIn() {
        // A new UserMigration is created on every call, and its stored onboarding step is read
        // instead of this object's onboardingStep field.
        UserMigration userMigration = new UserMigration();
        boolean isLoggedIn = false;
        // Any value other than -1, including 0, counts as logged in.
        if(userMigration.getOnboardingStep() != -1) {
            isLoggedIn = true;
        }

        return isLoggedIn;
    }

    public boolean isUserDataStored(){
        boolean isUserDataStored = true;
        UserMigration userMigration = new UserMigration();
        // The empty literal is placed first, so a null token does not throw and counts as stored.
        // Only an exact empty string makes this return false.
        if("".equals(userMigration.getApi_Token())){
            isUserDataStored = false;
        }
        return isUserDataStored;
    }


}
