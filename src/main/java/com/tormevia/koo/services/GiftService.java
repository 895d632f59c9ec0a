/*
 * Downloads the list of gifts and stores it through GiftMigration.setGifts. getAndStoreGifts
 * queues a GET through the shared client, and Gson fills this class's "success" and "response"
 * fields from the reply. Error replies, network failures and exceptions thrown while storing each
 * go to the matching ApiClient async handler. No listener is notified.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.migrations.GiftMigration;
import com.tormevia.koo.models.GiftModel;
import com.tormevia.koo.utils.ApplicationContextProvider;
import com.tormevia.koo.utils.Config;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiftService implements Serializable {

    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("response")
    @Expose
    public ArrayList<GiftModel> response;

    ApiClient apiClient = new ApiClient();
    Config config = new Config();
    /**
     * Captured at construction from ApplicationContextProvider. getAndStoreGifts takes no context,
     * so error reporting relies on this field.
     */
    Context context = ApplicationContextProvider.getContext();

    public GiftService() {
    }

    public GiftService(String success, ArrayList<GiftModel> response) {
        this.success = success;
        this.response = response;
    }


    /**
     * Returns at once; the gifts are stored later, when the enqueued call completes.
     */
    public void getAndStoreGifts() {

        ApiService apiService =
                ApiClient.createService(ApiService.class);
        Call<GiftService> call = apiService.getGifts();
        call.enqueue(new Callback<GiftService>() {
            @Override
            public void onResponse(@NonNull Call<GiftService> call, @NonNull Response<GiftService> response) {
                // A null body or a missing "response" is treated like a failed status and goes to
                // apiErrorAsync. An empty list is still stored.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        ArrayList<GiftModel> postResponse = response.body().response;
                        // A new GiftMigration is created for each reply, and any exception it
                        // throws is reported through logicalErrorAsync.
                        new GiftMigration().setGifts(postResponse);
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GiftService> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }
}
