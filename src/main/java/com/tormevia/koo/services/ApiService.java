package com.tormevia.koo.services;

import com.google.gson.JsonObject;
import com.tormevia.koo.responses.MatchResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    // Post call for create user
    @POST("users")
    Call<UserService> postUser(@Body JsonObject jsonObject);

    // Put call for update user
    @PUT("users")
    Call<UserService> updateUser(@Body JsonObject jsonObject);

    // Get call for my matches
    @GET("myMatches")
    Call<MatchService> getMyMatches();

    // Get call for my history
    @GET("myHistory")
    Call<MatchService> getMyHistory();

    // Get call for all chats
    @GET("myChats")
    Call<ChatService> getMyChats();

    // Get call for particular match's profile
    @GET("users/{id}")
    Call<MatchService> getProfileOfMatch(@Path("id") int userId);

    // Get call for getting next match time
    @GET("nextMatch")
    Call<MatchResponse> getNextMatchTime();

    // Get call for QnA
    @GET("myConversations")
    Call<QnAService> getMyQnAs();

    // Get call for possible match questions
    @GET("chatQuestions")
    Call<QuestionService> getQuestions();

    // Get call for possible payment options
    @GET("purchaseItems")
    Call<PaymentService> getPaymentOptions();

    // Post call for payment token
    @POST("oauth2/token/")
    Call<JsonObject> getInstamojoAuth(@Query("grant_type") String grant_type, @Query("client_id") String client_id, @Query("client_secret") String client_secret);

    // Post call for storing successful payment
    @POST("payments")
    Call<JsonObject> postPayment(@Body JsonObject jsonObject);

    // Put call for update api match
    @PUT("likes")
    Call<MatchResponse> updateMatch(@Body JsonObject jsonObject);

    // Post call for store referral data
    @POST("referrals")
    Call<JsonObject> postReferrals(@Body JsonObject jsonObject);

    // Multipart call for uploading Image
    @Multipart
    @POST("photos")
    Call<PhotoService> postPhoto(@Part MultipartBody.Part file);

    // Delete call for deleting an image
    @DELETE("photos/{id}")
    Call<PhotoService> deletePhoto(@Path("id") int photoId);

    // Multipart call for updating an image
    @Multipart
    @POST("photos/{id}")
    Call<PhotoService> updatePhoto(@Path("id") int photoId, @Part("fields") RequestBody fields, @Part MultipartBody.Part file);

    // Put call for update user
    @PUT("users")
    Call<CoinService> updateCoin(@Body JsonObject jsonObject);

    // Post call for AdCoins
    @POST("advertisements")
    Call<AdService> postAd(@Body JsonObject jsonObject);

    // Get Call for gifts
    @GET("gifts")
    Call<GiftService> getGifts();
}
