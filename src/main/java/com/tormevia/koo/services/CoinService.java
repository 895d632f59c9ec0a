/*
 * Sends the user's remaining coin count to the server and passes the reply to a listener.
 * updateCoinLeft builds a JSON body, and sendUpdateCoinRequest PUTs it to the users endpoint
 * through ApiService.updateCoin. Gson parses the reply into a CoinService, and its "response" goes
 * to coinServiceInterface.updateCoinFinished together with the sent JSON. Only the one-argument
 * constructor sets the listener. Error replies are recorded through apiErrorSync, while network
 * failures and listener exceptions use the handlers that call Config.toastShortMessage.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.interfaces.CoinServiceInterface;
import com.tormevia.koo.responses.CoinResponse;
import com.tormevia.koo.utils.ApplicationContextProvider;
import com.tormevia.koo.utils.Config;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoinService implements Serializable {

    /**
     * If this is null when a good reply arrives, the listener call throws, and the exception is
     * reported through logicalErrorAsync.
     */
    public CoinServiceInterface coinServiceInterface;
    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("response")
    @Expose
    public CoinResponse response;

    ApiClient apiClient = new ApiClient();
    Config config = new Config();
    Context context = ApplicationContextProvider.getContext();

    public CoinService() {
    }

    public CoinService(CoinServiceInterface coinServiceInterface) {
        this.coinServiceInterface = coinServiceInterface;
    }

    public CoinService(String success, CoinResponse response) {
        this.success = success;
        this.response = response;
    }

    public void updateCoinLeft(Context context, int coinLeft) {
        // For example, updateCoinLeft(ctx, 40) builds {"fields":"coinLeft","coins":40}. The first
        // value is a fixed string, so it becomes a JSON string, and the count becomes a number.
        String[] jsonProps = new String[]{"fields", "coins"};
        Object[] values = new Object[]{"coinLeft", coinLeft};
        JsonObject jsonObject = apiClient.convertArrayToJsonObject(jsonProps, values);
        sendUpdateCoinRequest(context, jsonObject);
    }

    private void sendUpdateCoinRequest(final Context context, final JsonObject jsonObject) {
        ApiService apiService =
                ApiClient.createService(ApiService.class);
        Call<CoinService> call = apiService.updateCoin(jsonObject);
        call.enqueue(new Callback<CoinService>() {
            @Override
            public void onResponse(@NonNull Call<CoinService> call, @NonNull Response<CoinService> response) {
                // body() is null for non-2xx replies, and "response" is null when the server omits
                // it. The listener is called only when both are present.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        CoinResponse coinResponse = response.body().response;
                        coinServiceInterface.updateCoinFinished(jsonObject, coinResponse);
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    // Unlike the other paths in this class, this one goes through apiErrorSync, so
                    // the status text is recorded with Config.setLogMessage rather than passed to
                    // toastShortMessage.
                    apiClient.apiErrorSync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CoinService> call, @NonNull Throwable t) {
                // Network or conversion failures produce no Response, so only the Throwable type
                // decides the message.
                apiClient.failureErrorAsync(context, t);
            }
        });
    }
}
