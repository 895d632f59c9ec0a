/*
 * Stores the signed-in user's profile, settings and chat connection details as key/value pairs in
 * the private SharedPreferences file "USER_", and reads them back with fixed defaults. setUser
 * writes a whole UserModel at once, while updateUser and the smaller setters change a few keys
 * each. Every write uses apply, so in-memory values change at once and the disk write happens
 * later. The static getters open the same file without an instance. Keys that setUser does not
 * write, such as facebookToken, facebookId, fcmId and utmSource, keep their values across a
 * setUser call.
 */
package com.tormevia.koo.migrations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.tormevia.koo.models.UserModel;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UserMigration {

    /**
     * This field is initialised before the constructor body runs, so ApplicationContextProvider
     * must already hold a context when a UserMigration is created.
     */
    public Context context = ApplicationContextProvider.getContext();

    private SharedPreferences preferences;

    public UserMigration() {
        preferences = context.getSharedPreferences("USER_", Context.MODE_PRIVATE);
    }

    /**
     * Returns -1 when the key has never been written. setOnboardingStepMinusOne stores the same
     * value, so a cleared step and a never-set step read alike.
     */
    public int getOnboardingStep() {
        return preferences.getInt("onboardingStep", -1);
    }

    public int getVerificationStatus() {
        return preferences.getInt("verificationStatus", 0);
    }

    public int getIsBlocked() {
        return preferences.getInt("isBlocked", 0);
    }

    public void setFacebookToken(String facebookToken) {
        preferences.edit().putString("facebookToken", facebookToken).apply();
    }

    public void setFacebookId(String facebookId) {
        preferences.edit().putString("facebookId", facebookId).apply();
    }

    /**
     * Static, so it can be called without an instance. It reads the same "USER_" file and
     * api_token key that getPassword reads through the instance field.
     */
    public static String getApi_Token() {
        SharedPreferences pref = ApplicationContextProvider.getContext().getSharedPreferences("USER_", Context.MODE_PRIVATE);
        return pref.getString("api_token", "");
    }

    public int getId() {
        return preferences.getInt("id", 0);
    }

    public String getFirstName() {
        return preferences.getString("firstName", "");
    }

    public String getPassword() {
        return preferences.getString("api_token", "");
    }

    /**
     * Returns 20, not 0, when no age has been stored.
     */
    public int getAge() {
        return preferences.getInt("age", 20);
    }

    public String getHeight() {
        return preferences.getString("height", "");
    }

    public String getReligion() {
        return preferences.getString("religion", "");
    }

    public String getCity() {
        return preferences.getString("city", "");
    }

    public String getCollege() {
        return preferences.getString("college", "");
    }

    public String getDegree() {
        return preferences.getString("degree", "");
    }

    public String getJob() {
        return preferences.getString("job", "");
    }

    public String getCompany() {
        return preferences.getString("company", "");
    }

    public String getPosition() {
        return preferences.getString("position", "");
    }

    public String getSalary() {
        return preferences.getString("salary", "");
    }

    public String getGender() {
        return preferences.getString("gender", "");
    }

    public String getFacebookToken() {
        return preferences.getString("facebookToken", "");
    }

    public String getInstagramLike() {
        return preferences.getString("instagramLike", "");
    }

    public static String getChatUrl() {
        SharedPreferences pref = ApplicationContextProvider.getContext().getSharedPreferences("USER_", Context.MODE_PRIVATE);
        return pref.getString("chatUrl", "");
    }

    /**
     * Returns 1883 when no port has been stored. The boxed Integer is never null here, because
     * getInt returns a primitive int.
     */
    public static Integer getChatPort() {
        SharedPreferences pref = ApplicationContextProvider.getContext().getSharedPreferences("USER_", Context.MODE_PRIVATE);
        return pref.getInt("chatPort", 1883);
    }

    /**
     * Both the chat username and the chat password fall back to "test" when none has been stored.
     */
    public String getChatUsername() {
        return preferences.getString("chatUsername", "test");
    }

    public String getChatPassword() {
        return preferences.getString("chatPassword", "test");
    }

    public String getFacebookLike() {
        return preferences.getString("facebookLike", "");
    }

    public String getPlaystoreReview() {
        return preferences.getString("playstoreReview", "");
    }

    /**
     * This and the two flag getters below return 1 when the key is absent.
     */
    public int getIsDiscoverable() {
        return preferences.getInt("isDiscoverable", 1);
    }

    public int getIsNotification() {
        return preferences.getInt("isNotification", 1);
    }

    public int getIsSound() {
        return preferences.getInt("isSound", 1);
    }

    public String getReferralCode() {
        return preferences.getString("referralCode", "");
    }

    public String getFacebookId() {
        return preferences.getString("facebookId", "");
    }

    public String getEmail() {
        return preferences.getString("email", "");
    }

    public String getPhone() {
        return preferences.getString("phone", "");
    }

    public String getUtmSource() {
        return preferences.getString("utmSource", "");
    }

    public String getThumbnailUrl() {
        return preferences.getString("thumbnailUrl", "");
    }

    public String getFcmId() {
        return preferences.getString("fcmId", "");
    }

    public String getDisapproveReason() {
        return preferences.getString("disapproveReason", "");
    }

    public int getCoinLeft() {
        return preferences.getInt("coinLeft", 0);
    }

    /**
     * Interests are stored as one comma-separated string. An absent or empty value gives an empty
     * set (split would give one empty string). For example, "music,travel,music" gives
     * {"music","travel"}. Spaces are kept, so " travel" and "travel" count as different entries.
     */
    public Set<String> getInterests() {
        String interests = preferences.getString("interests", "");
        String[] interestArr = interests.split(",");

        Set<String> interestList = new HashSet<>();
        if (!interests.isEmpty()) {
            interestList = new HashSet<>(Arrays.asList(interestArr));
        }
        return interestList;
    }

    /**
     * Writes every profile field in one editor, so all keys change together in memory. isSound and
     * isNotification are set to 1 rather than taken from the model, which replaces any values
     * stored through setIsSound and setIsNotification. lastName and imageUrl are stored but have
     * no getter in this class. Passing null to putString removes that key, so the matching getter
     * then returns its default.
     */
    public void setUser(final UserModel userModel) {
        preferences.edit().putInt("id", userModel.getId())
                .putString("firstName", userModel.getFirstName())
                .putString("lastName", userModel.getLastName())
                .putString("imageUrl", userModel.getImageUrl())
                .putString("thumbnailUrl", userModel.getThumbnailUrl())
                .putString("email", userModel.getEmail())
                .putString("phone", userModel.getPhone())
                .putInt("onboardingStep", userModel.getOnboardingStep())
                .putInt("verificationStatus", userModel.getVerificationStatus())
                .putInt("isBlocked", userModel.getIsBlocked())
                .putString("disapproveReason", userModel.getDisapproveReason())
                .putString("api_token", userModel.getApi_token())
                .putString("gender", userModel.getGender())
                .putInt("age", userModel.getAge())
                .putString("height", userModel.getHeight())
                .putString("religion", userModel.getReligion())
                .putString("city", userModel.getCity())
                .putString("company", userModel.getCompany())
                .putString("position", userModel.getPosition())
                .putString("salary", userModel.getSalary())
                .putString("college", userModel.getCollege())
                .putString("degree", userModel.getDegree())
                .putString("job", userModel.getJob())
                .putString("interests", userModel.getInterests())
                .putInt("coinLeft", userModel.getCoinLeft())
                .putString("referralCode", userModel.getReferralCode())
                .putInt("isDiscoverable", userModel.getIsDiscoverable())
                .putInt("isSound", 1)
                .putInt("isNotification", 1)
                .putString("playstoreReview", userModel.getPlaystoreReview())
                .putString("facebookLike", userModel.getFacebookLike())
                .putString("instagramLike", userModel.getInstagramLike())
                .putString("chatUrl", userModel.getChatUrl())
                .putInt("chatPort", userModel.getChatPort())
                .putString("chatUsername", userModel.getChatUsername())
                .putString("chatPassword", userModel.getChatPassword())
                .apply();
    }

    /**
     * Picks one update method from the "fields" value: basic, college, work, interests or
     * isDiscoverable. Any other value changes nothing. If "fields" is absent, Gson's get returns
     * null and getAsString throws a NullPointerException to the caller. coinLeft cannot be reached
     * from here, so updateCoinLeft must be called directly.
     */
    public void updateUser(JsonObject profileUpdateParams) {
        if (profileUpdateParams.get("fields").getAsString().equals("basic")) {
            updateBasicInfo(profileUpdateParams);
        } else if (profileUpdateParams.get("fields").getAsString().equals("college")) {
            updateCollegeInfo(profileUpdateParams);
        } else if (profileUpdateParams.get("fields").getAsString().equals("work")) {
            updateWorkInfo(profileUpdateParams);
        } else if (profileUpdateParams.get("fields").getAsString().equals("interests")) {
            updateInterests(profileUpdateParams);
        } else if (profileUpdateParams.get("fields").getAsString().equals("isDiscoverable")) {
            updateIsDiscoverable(profileUpdateParams);
        }
    }

    public void setOnboardingStepAndVerificationStatus(int onboardingStep, int verificationStatus) {
        // Both keys are set in one editor, so they are committed together.
        preferences.edit().putInt("onboardingStep", onboardingStep)
                .putInt("verificationStatus", verificationStatus)
                .apply();
    }

    public void setOnboardingStepVerificationStatusIsBlockedAndDisapproveReason(int onboardingStep, int verificationStatus, int isBlocked, String disapproveReason) {
        preferences.edit().putInt("onboardingStep", onboardingStep)
                .putInt("verificationStatus", verificationStatus)
                .putInt("isBlocked", isBlocked)
                .putString("disapproveReason", disapproveReason)
                .apply();
    }

    private void updateBasicInfo(JsonObject basicInfo) {
        // All three values are read before the editor is opened. A missing key therefore throws
        // before anything is written, and the stored city, height and religion stay unchanged.
        String city = basicInfo.get("city").getAsString();
        String height = basicInfo.get("height").getAsString();
        String religion = basicInfo.get("religion").getAsString();

        preferences.edit()
                .putString("city", city)
                .putString("height", height)
                .putString("religion", religion)
                .apply();
    }

    private void updateCollegeInfo(JsonObject collegeInfo) {
        // Stores job along with college and degree. As in updateBasicInfo, all three keys are read
        // first, so a missing one leaves all three stored values as they were.
        String college = collegeInfo.get("college").getAsString();
        String degree = collegeInfo.get("degree").getAsString();
        String job = collegeInfo.get("job").getAsString();

        preferences.edit()
                .putString("college", college)
                .putString("degree", degree)
                .putString("job", job)
                .apply();
    }

    private void updateWorkInfo(JsonObject workInfo) {
        // Uses the same pattern for company, position and salary: all three are read first, then
        // written together.
        String company = workInfo.get("company").getAsString();
        String position = workInfo.get("position").getAsString();
        String salary = workInfo.get("salary").getAsString();

        preferences.edit()
                .putString("company", company)
                .putString("position", position)
                .putString("salary", salary)
                .apply();
    }

    private void updateInterests(JsonObject interestsInfo) {
        String interests = interestsInfo.get("interests").getAsString();
        preferences.edit().putString("interests", interests).apply();
    }

    public void updateCoinLeft(JsonObject profileUpdateParams) {
        // getAsInt accepts a JSON number or a numeric string. For example, {"coinLeft": 25} stores
        // 25.
        int coinLeft = profileUpdateParams.get("coinLeft").getAsInt();
        preferences.edit().putInt("coinLeft", coinLeft).apply();
    }

    /**
     * Public, so it can be called directly as well as through updateUser with fields set to
     * isDiscoverable.
     */
    public void updateIsDiscoverable(JsonObject profileUpdateParams) {
        int isDiscoverable = profileUpdateParams.get("isDiscoverable").getAsInt();
        preferences.edit().putInt("isDiscoverable", isDiscoverable).apply();
    }

    public void setIsNotification(int isNotification) {
        preferences.edit().putInt("isNotification", isNotification).apply();
    }

    public void setIsSound(int isSound) {
        preferences.edit().putInt("isSound", isSound).apply();
    }

    public void setOnboardingStepMinusOne() {
        preferences.edit().putInt("onboardingStep", -1).apply();
    }

    public void setEmailAndPhone(String email, String phone) {
        preferences.edit().putString("email", email).putString("phone", phone).apply();
    }

    public void setFacebookLike() {
        // Stores the string "1" as a marker. getFacebookLike returns "" until this method or
        // setUser writes a value. The Instagram and Play Store setters below work the same way.
        preferences.edit().putString("facebookLike", "1").apply();
    }

    public void setInstagramLike() {
        preferences.edit().putString("instagramLike", "1").apply();
    }

    public void setPlaystoreReview() {
        preferences.edit().putString("playstoreReview", "1").apply();
    }

    public void setFcmId(String fcmId) {
        // Passing null removes the key, so getFcmId then returns the empty string.
        preferences.edit().putString("fcmId", fcmId).apply();
    }

    public void setUtmSource(String utmSource) {
        preferences.edit().putString("utmSource", utmSource).apply();
    }

}
