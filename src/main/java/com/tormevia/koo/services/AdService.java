/*
 * Reports an ad reward to the server and passes the parsed reply to a listener. postAds packs the
 * company, coin count and ad type into a JSON body, and sendAdRequest queues a POST through the
 * shared Retrofit client. Gson fills the same class's "success" and "response" fields from the
 * reply. A usable reply goes to adServiceInterface together with the JSON that was sent; otherwise
 * the outcome goes to ApiClient's async error handlers.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.interfaces.AdServiceInterface;
import com.tormevia.koo.responses.AdResponse;
import com.tormevia.koo.utils.ApplicationContextProvider;
import com.tormevia.koo.utils.Config;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdService implements Serializable {

    /**
     * Only the one-argument constructor sets this. If it is null, the call in onResponse throws,
     * and the catch block passes that exception to logicalErrorAsync.
     */
    public AdServiceInterface adServiceInterface;
    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("response")
    @Expose
    public AdResponse response;

    ApiClient apiClient = new ApiClient();
    Config config = new Config();
    Context context = ApplicationContextProvider.getContext();

    public AdService() {
    }

    public AdService(AdServiceInterface adServiceInterface) {
        this.adServiceInterface = adServiceInterface;
    }

    public AdService(String success, AdResponse response) {
        this.success = success;
        this.response = response;
    }

    /**
     * The names and values line up by index. For example, coins 10 gives
     * {"company":…,"coins":10,"adType":…}, and coins is boxed to Integer, so it takes the numeric
     * branch in convertArrayToJsonObject.
     */
    public void postAds(Context context, int coins, String company, String adType) {
        String[] jsonProps = new String[]{"company", "coins", "adType"};
        Object[] values = new Object[]{company, coins, adType};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(jsonProps, values);
        sendAdRequest(context, jsonObject);
    }

    private void sendAdRequest(final Context context, final JsonObject jsonObject) {
        ApiService apiService =
                ApiClient.createService(ApiService.class);
        // enqueue returns at once, and the reply comes back later in the callback below.
        Call<AdService> call = apiService.postAd(jsonObject);
        call.enqueue(new Callback<AdService>() {
            @Override
            public void onResponse(@NonNull Call<AdService> call, @NonNull Response<AdService> response) {
                // body() is null for non-2xx replies, and "response" is null when the server omits
                // it, so both checks guard the listener call.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        AdResponse adResponse = response.body().response;
                        // The request JSON is handed back along with the reply, so the listener
                        // knows which values were sent.
                        adServiceInterface.postAdFinished(jsonObject, adResponse);
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    // Non-2xx replies and replies without a usable body end here, and the HTTP
                    // status picks the message.
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AdService> call, @NonNull Throwable t) {
                // Runs when no HTTP response exists, for example on a network error.
                apiClient.failureErrorAsync(context, t);
            }
        });
    }
}
