/*
 * Fetches the user's chat list and stores it locally. getAndStoreChats queues a GET through the
 * shared client, and Gson fills this class's "success" and "response" fields from the reply. The
 * list of ChatModel is then handed to ChatMigration.setChats. Error replies, network failures and
 * exceptions thrown while storing go to the matching ApiClient async handlers. No listener is
 * notified.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.migrations.ChatMigration;
import com.tormevia.koo.models.ChatModel;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatService implements Serializable {

    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("response")
    @Expose
    public ArrayList<ChatModel> response;

    private ApiClient apiClient = new ApiClient();
    /**
     * Taken from ApplicationContextProvider when the instance is created. getAndStoreChats takes
     * no context, so error messages use this one.
     */
    private Context context = ApplicationContextProvider.getContext();

    public ChatService() {
    }

    public ChatService(String success, ArrayList<ChatModel> response) {
        this.success = success;
        this.response = response;
    }


    /**
     * Returns at once; storing happens later inside the callback.
     */
    public void getAndStoreChats() {

        ApiService apiService =
                ApiClient.createService(ApiService.class);
        Call<ChatService> call = apiService.getMyChats();
        call.enqueue(new Callback<ChatService>() {
            @Override
            public void onResponse(@NonNull Call<ChatService> call, @NonNull Response<ChatService> response) {
                // An empty list passes these checks and is stored; only a missing "response" goes
                // to apiErrorAsync.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        ArrayList<ChatModel> postResponse = response.body().response;
                        // Exceptions from storing are caught and reported, so they do not escape
                        // the callback.
                        new ChatMigration().setChats(postResponse);
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ChatService> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }
}
