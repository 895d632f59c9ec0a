/*
 * Both the remote calls for matches and the reply body type for the two match lists: Gson fills
 * success and response when GET myMatches or myHistory answer. Each request is created through
 * ApiClient.createService and enqueued, so the callbacks run after the call returns. A body with a
 * response list goes to MatchMigration or to the listener given to the constructor. Any other
 * reply, an exception while handling it, or a network failure goes to the matching ApiClient error
 * method instead. The update methods all send PUT likes through updateMatch, which hands the
 * listener the request it sent.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.interfaces.MatchServiceInterface;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.models.MatchModel;
import com.tormevia.koo.responses.MatchResponse;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches and stores matches, asks for the next match time and sends the match actions (seen,
 * like or pass, chat started, blocked) as PUT likes with the action named in "fields".
 */
public class MatchService implements Serializable {

    /**
     * Set only by the one-argument constructor; the no-argument one is what Gson uses when this
     * class is a reply body.
     */
    public MatchServiceInterface matchServiceInterface;
    @SerializedName("success")
    @Expose
    public String success;
    /**
     * The match list of a myMatches or myHistory reply; null if the reply has no "response" key.
     */
    @SerializedName("response")
    @Expose
    public ArrayList<MatchModel> response;

    ApiClient apiClient = new ApiClient();
    /**
     * Taken when the object is built; the fetch callbacks report errors with it, while the update
     * methods use the context passed in, which shadows this field.
     */
    Context context = ApplicationContextProvider.getContext();

    public MatchService() {
    }

    public MatchService(MatchServiceInterface matchServiceInterface) {
        this.matchServiceInterface = matchServiceInterface;
    }

    /**
     * Stores the match history; only ids not stored yet are added.
     */
    public void getAndStoreMyHistory() {
        // false: the history is stored without calling the listener.
        getAndStoreMatches(ApiClient.createService(ApiService.class).getMyHistory(), false);
    }

    /**
     * Stores the current matches, then tells the listener.
     */
    public void getAndStoreSampleMatches() {
        // true: the listener's getSampleMatchesFinished runs only after setMatches has returned.
        getAndStoreMatches(ApiClient.createService(ApiService.class).getMyMatches(), true);
    }

    /**
     * Shared by both fetches, which differ only in the call and whether the listener is told.
     */
    private void getAndStoreMatches(Call<MatchService> call, final boolean tellListener) {
        call.enqueue(new Callback<MatchService>() {
            @Override
            public void onResponse(@NonNull Call<MatchService> call, @NonNull Response<MatchService> response) {
                // A successful status with a missing body or a null list counts as an API error,
                // so setMatches never sees null.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    // Throws from storing or from the listener go to logicalErrorAsync rather than
                    // out of the Retrofit callback.
                    try {
                        new MatchMigration().setMatches(response.body().response);
                        if (tellListener) {
                            matchServiceInterface.getSampleMatchesFinished();
                        }
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<MatchService> call, @NonNull Throwable t) {
                // Network or parsing failures, with no reply to inspect.
                apiClient.failureErrorAsync(context, t);
            }
        });
    }

    /**
     * The listener gets the reply's response object, which carries "nextMatchTime".
     */
    public void getNextMatchTime() {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Call<MatchResponse> call = apiService.getNextMatchTime();
        call.enqueue(new Callback<MatchResponse>() {
            @Override
            public void onResponse(@NonNull Call<MatchResponse> call, @NonNull Response<MatchResponse> response) {
                // Same three checks as the fetches; only a non-null response object reaches
                // nextMatchTime.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        matchServiceInterface.nextMatchTime(response.body().response);
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<MatchResponse> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }

    public void updateIsSeen(final Context context, int userId) {
        // The two arrays line up by index, so "fields" goes with the action name "isSeen" and
        // "userId" with the id.
        String[] parameters = {"fields", "userId"};
        Object[] parameterValues = {"isSeen", userId};
        updateMatch(context, apiClient.convertArrayToJsonObject(parameters, parameterValues));
    }

    /**
     * isInterested is 1 for a pass and 2 for a like; giftId is 0 when no gift goes with it.
     */
    public void updateIsInterested(final Context context, int userId, int isInterested, int giftId) {
        String[] parameters = {"fields", "userId", "isInterested", "giftId"};
        // Example: a like with gift 5 for user 42 sends values {"isInterested", 42, 2, 5}; a pass
        // without a gift sends {"isInterested", 42, 1, 0}.
        Object[] parameterValues = {"isInterested", userId, isInterested, giftId};
        updateMatch(context, apiClient.convertArrayToJsonObject(parameters, parameterValues));
    }

    public void updateIsChatInitiated(final Context context, int userId) {
        String[] parameters = {"fields", "userId"};
        Object[] parameterValues = {"isChatInitiated", userId};
        updateMatch(context, apiClient.convertArrayToJsonObject(parameters, parameterValues));
    }

    /**
     * Sent when a text carried contact details; the text goes along under "message".
     */
    public void updateIsBlocked(final Context context, int userId, String message) {
        String[] parameters = {"fields", "userId", "isBlocked", "message"};
        // isBlocked is always 1 here; this service sends no request that sets it back.
        Object[] parameterValues = {"isBlocked", userId, 1, message};
        updateMatch(context, apiClient.convertArrayToJsonObject(parameters, parameterValues));
    }

    /**
     * The listener gets the request, to see which action was saved, and the reply's response
     * object.
     */
    private void updateMatch(final Context context, final JsonObject jsonObject) {
        // Every update method funnels here, so they share one endpoint and one error path.
        ApiService apiService = ApiClient.createService(ApiService.class);
        Call<MatchResponse> call = apiService.updateMatch(jsonObject);
        call.enqueue(new Callback<MatchResponse>() {
            @Override
            public void onResponse(@NonNull Call<MatchResponse> call, @NonNull Response<MatchResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        // The request goes back unchanged, so the listener can read its "fields"
                        // value to tell which action succeeded.
                        matchServiceInterface.updateMatchFinished(jsonObject, response.body().response);
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<MatchResponse> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }
}
