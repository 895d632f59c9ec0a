/*
 * Fetches the list of questions from the server asynchronously and stores it locally through
 * QuestionMigration. The class also serves as the reply envelope, so the parsed reply arrives as
 * another QuestionService whose response field holds the list. No listener is informed; the caller
 * learns nothing of success, and errors go only to ApiClient's reporters.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.migrations.QuestionMigration;
import com.tormevia.koo.models.QuestionModel;
import com.tormevia.koo.utils.ApplicationContextProvider;
import com.tormevia.koo.utils.Config;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionService implements Serializable {
    ApiClient apiClient = new ApiClient();
    Config config = new Config();
    Context context = ApplicationContextProvider.getContext();

    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("response")
    @Expose
    public ArrayList<QuestionModel> response;

    public QuestionService() {
    }

    public QuestionService(String success, ArrayList<QuestionModel> response) {
        this.success = success;
        this.response = response;
    }

    /**
     * Returns at once; the store happens later on the callback.
     */
    public void getAndStoreQuestions() {
        ApiService apiService = ApiClient.createService(ApiService.class);

        Call<QuestionService> call = apiService.getQuestions();
        call.enqueue(new Callback<QuestionService>() {
            @Override
            public void onResponse(@NonNull Call<QuestionService> call, @NonNull Response<QuestionService> response) {
                // A missing body or missing list counts as an API error; an empty list is stored
                // like any other.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        // Any exception thrown while storing goes to logicalErrorAsync.
                        new QuestionMigration().setQuestions(response.body().response);
                    } catch (Exception e){
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<QuestionService> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }
}
