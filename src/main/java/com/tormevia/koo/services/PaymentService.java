/*
 * Fetches the coin packs and offers, gets an Instamojo access token and reports a finished
 * payment, each through one asynchronous Retrofit call whose reply goes to the
 * PaymentServiceInterface given to the constructor. A reply that succeeds goes to the listener. A
 * failed or empty reply, an exception thrown by the listener, and a transport failure each go to a
 * different ApiClient error reporter, along with the application context. The class also serves as
 * the Gson reply model for getPaymentOptions, which fills success and response. Create it with the
 * listener constructor before calling any request method, since every callback calls
 * paymentServiceInterface.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.interfaces.PaymentServiceInterface;
import com.tormevia.koo.responses.PaymentResponse;
import com.tormevia.koo.utils.ApplicationContextProvider;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the coin packs and social offers, gets an Instamojo access token and reports a finished
 * payment. The Instamojo client id and secret are the settings koo.instamojo.clientId and
 * koo.instamojo.clientSecret.
 */
public class PaymentService implements Serializable {

    /**
     * The listener that each request's callback hands its reply to; the no-argument constructor
     * leaves it null.
     */
    public PaymentServiceInterface paymentServiceInterface;
    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("response")
    @Expose
    public PaymentResponse response;

    /**
     * A single ApiClient used only to report errors from the three callbacks.
     */
    ApiClient apiClient = new ApiClient();
    /**
     * Read once, when the object is built, from the static field that ApplicationContextProvider
     * sets in onCreate, so an instance built before that holds null.
     */
    Context context = ApplicationContextProvider.getContext();

    public PaymentService() {
    }

    public PaymentService(PaymentServiceInterface paymentServiceInterface) {
        this.paymentServiceInterface = paymentServiceInterface;
    }

    public void getPaymentOptions() {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Call<PaymentService> call = apiService.getPaymentOptions();
        call.enqueue(new Callback<PaymentService>() {
            @Override
            public void onResponse(@NonNull Call<PaymentService> call, @NonNull Response<PaymentService> response) {
                // A 2xx reply also needs a "response" object: a 200 whose body lacks it goes to
                // apiErrorAsync, not to the listener.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    // The listener runs on Retrofit's callback thread, and anything it throws is
                    // caught here and reported as a logical error instead of escaping the
                    // callback.
                    try {
                        paymentServiceInterface.getPaymentOptionFinished(response.body().response);
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PaymentService> call, @NonNull Throwable t) {
                // Called when no HTTP reply arrived at all, for example when the connection fails.
                apiClient.failureErrorAsync(context, t);
            }
        });
    }

    /**
     * The listener gets the whole token reply, which carries "access_token".
     */
    public void getInstamojoAuth() {
        // Uses the Instamojo client instead of the app's own API client.
        ApiService apiService = ApiClient.createServiceInstamojo(ApiService.class);
        // A client-credentials grant whose id and secret come from system properties, so that the
        // token request works only when those properties are set.
        Call<JsonObject> call = apiService.getInstamojoAuth("client_credentials",
                System.getProperty("koo.instamojo.clientId", ""),
                System.getProperty("koo.instamojo.clientSecret", ""));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Unlike getPaymentOptions, any non-null 2xx body is passed on as it stands.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        paymentServiceInterface.getInstamojoAuthFinished(response.body());
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }

    /**
     * The listener gets the whole reply body; the new balance is in response.coinLeft.
     */
    public void postPayment(JsonObject jsonObject) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Call<JsonObject> call = apiService.postPayment(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        paymentServiceInterface.postPaymentFinished(response.body());
                    } catch (Exception e) {
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }
}
