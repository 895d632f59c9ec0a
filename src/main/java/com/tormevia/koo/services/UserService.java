/*
 * Builds JSON request bodies for the user's account and sends them to the server asynchronously:
 * one call logs the user in with Facebook credentials, several others update one section of the
 * profile each, and one posts a referral code. Every update method builds a pair of arrays, names
 * and values, turns them into a JsonObject through ApiClient and sends it through updateUser. The
 * "fields" entry names the section being updated. Login and update results go to the
 * UserServiceInterface, so the instance should be built with that listener. Unlike the other calls
 * here, API errors on these calls go to apiErrorSync.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.interfaces.UserServiceInterface;
import com.tormevia.koo.responses.UserResponse;
import com.tormevia.koo.utils.ApplicationContextProvider;
import com.tormevia.koo.utils.Config;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserService implements Serializable {
    /**
     * Null under the no-argument constructor; a call on it then throws inside the try and is
     * reported through logicalErrorAsync.
     */
    public UserServiceInterface userServiceInterface;
    ApiClient apiClient = new ApiClient();
    Config config = new Config();
    Context context = ApplicationContextProvider.getContext();

    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("response")
    @Expose
    public UserResponse response;

    public UserService() {
    }

    public UserService(UserServiceInterface userServiceInterface) {
        this.userServiceInterface = userServiceInterface;
    }

    public UserService(String success, UserResponse response) {
        this.success = success;
        this.response = response;
    }

    public void getAndStoreUser(final String facebookId, String facebookToken) {
        // Names and values are laid out in matching order, so each name sits at the same index as
        // its value.
        String[] parameters = {"facebookId", "token"};
        Object[] parameterValues = {facebookId, facebookToken};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        postUser(jsonObject);
    }

    /**
     * Every update puts "fields" first, so the server can tell which section the other values
     * belong to; here the section is "basic".
     */
    public void updateBasic(final Context context, String city, String height, String religion) {
        String[] parameters = {"fields", "city", "height", "religion" };
        Object[] parameterValues = {"basic", city, height, religion};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        updateUser(context, jsonObject);
    }

    public void updateEducation(final Context context, String college, String degree, String job) {
        String[] parameters = {"fields", "college", "degree", "job" };
        // The section tag sent is "college", while the other names are college, degree and job.
        Object[] parameterValues = {"college", college, degree, job};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        updateUser(context, jsonObject);
    }

    public void updateWork(final Context context, String company, String position, String salary) {
        String[] parameters = {"fields", "company", "position", "salary" };
        Object[] parameterValues = {"work", company, position, salary};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        updateUser(context, jsonObject);
    }

    public void updateInterests(final Context context, String interests) {
        String[] parameters = {"fields", "interests" };
        Object[] parameterValues = {"interests", interests};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        updateUser(context, jsonObject);
    }

    public void updatePhoto(final Context context) {
        // Sends only the section tag "photo", with no other values.
        String[] parameters = {"fields" };
        Object[] parameterValues = {"photo"};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        updateUser(context, jsonObject);
    }

    public void updateIsDiscoverable(final Context context, int isDiscoverable) {
        String[] parameters = {"fields", "isDiscoverable" };
        // The int goes into the array as an Integer, unlike the string values of the other
        // updates.
        Object[] parameterValues = {"isDiscoverable", isDiscoverable};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        updateUser(context, jsonObject);
    }

    public void updateIsDeleted(final Context context, int isDeleted) {
        String[] parameters = {"fields", "isDeleted" };
        Object[] parameterValues = {"isDeleted", isDeleted};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        updateUser(context, jsonObject);
    }

    public void updateFcmId(final Context context, String fcmId) {
        String[] parameters = {"fields", "fcmId" };
        Object[] parameterValues = {"fcmId", fcmId};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        updateUser(context, jsonObject);
    }

    public void updateCoinLeft(final Context context, int coins) {
        String[] parameters = {"fields", "coins" };
        // The section tag is "coinLeft" while the value itself is sent under the name "coins".
        Object[] parameterValues = {"coinLeft", coins};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        updateUser(context, jsonObject);
    }

    /**
     * Sends the Facebook id and token and, on success, gives the listener the user and photo list
     * from the reply.
     */
    private void postUser(JsonObject jsonObject) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Call<UserService> call = apiService.postUser(jsonObject);
        call.enqueue(new Callback<UserService>() {
            @Override
            public void onResponse(@NonNull Call<UserService> call, @NonNull Response<UserService> response) {
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        UserResponse userResponse = response.body().response;
                        // getUser or photoList may be null; only the reply's response field is
                        // checked above.
                        userServiceInterface.postUserFinished(userResponse.getUser(), userResponse.photoList);
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorSync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserService> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }

    /**
     * jsonObject is final so the callback can pass the exact request back to the listener, which
     * can read "fields" to see which update finished.
     */
    private void updateUser(final Context context, final JsonObject jsonObject) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        // The context given to the callback's error handlers is this method's parameter, which
        // shadows the field of the same name.
        Call<UserService> call = apiService.updateUser(jsonObject);
        call.enqueue(new Callback<UserService>() {
            @Override
            public void onResponse(@NonNull Call<UserService> call, @NonNull Response<UserService> response) {
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        UserResponse userResponse = response.body().response;
                        Log.e("errorE", userResponse.onboardingStep + "hi");
                        Log.e("errorE", userResponse.verificationStatus + "hi");
                        // Passes on the onboarding step and verification status from the reply
                        // along with the original request.
                        userServiceInterface.updateUserFinished(jsonObject, userResponse.onboardingStep, userResponse.verificationStatus);
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorSync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserService> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }

    /**
     * Posts the referral code under the name "referralCode"; a successful reply body is not read.
     */
    public void postReferrals(final Context globalContext, String utmSource) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        String[] parameters = {"referralCode"};
        Object[] parameterValues = {utmSource};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(parameters, parameterValues);
        Call<JsonObject> call = apiService.postReferrals(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Only failures are acted on; a successful reply with a body does nothing.
                if (!response.isSuccessful() || response.body() == null) {
                    apiClient.apiErrorSync(globalContext, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(globalContext, t);
            }
        });
    }
}
