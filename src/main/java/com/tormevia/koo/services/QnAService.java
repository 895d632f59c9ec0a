/*
 * Fetches the current user's question-and-answer list from the server asynchronously and hands the
 * whole list to QnAMigration to store locally. The class also serves as the reply envelope, with
 * response holding the parsed list. Nothing is returned to the caller; failures are only passed to
 * ApiClient's error reporters.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.migrations.QnAMigration;
import com.tormevia.koo.models.QnAModel;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QnAService implements Serializable {

    private ApiClient apiClient = new ApiClient();
    private Context context = ApplicationContextProvider.getContext();

    @SerializedName("success")
    @Expose
    private String success;

    @SerializedName("response")
    @Expose
    public ArrayList<QnAModel> response;

    public QnAService(){
    }

    public QnAService(String success, ArrayList<QnAModel> response) {
        this.success = success;
        this.response = response;
    }

    /**
     * Fire-and-forget: the method returns at once and the result is stored only when the callback
     * runs.
     */
    public void getAndStoreQnAs() {
        ApiService apiService = ApiClient.createService(ApiService.class);

        Call<QnAService> call = apiService.getMyQnAs();
        call.enqueue(new Callback<QnAService>() {
            @Override
            public void onResponse(@NonNull Call<QnAService> call, @NonNull Response<QnAService> response) {
                // An empty list still passes this check and is handed on to setQnAs; only a
                // missing list is treated as an error.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        // Exceptions thrown while storing go to logicalErrorAsync.
                        new QnAMigration().setQnAs(response.body().response);
                    } catch (Exception e){
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<QnAService> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }
}
