/*
 * Uploads, replaces and deletes photos on the server through asynchronous Retrofit calls, then
 * mirrors each successful result into local storage through PhotoMigration and tells the
 * registered PhotoServiceInterface, passing back the caller's grid position. The same class also
 * serves as the reply envelope that each call parses into, with its success and response fields.
 * Each request method reads photoServiceInterface inside its success handler, so the instance
 * should be built with the listener constructor. Replies that are not successful or have no body
 * are passed to apiErrorAsync, transport failures to failureErrorAsync, and exceptions during
 * local handling to logicalErrorAsync.
 */
package com.tormevia.koo.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tormevia.koo.interfaces.PhotoServiceInterface;
import com.tormevia.koo.migrations.PhotoMigration;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.utils.ApplicationContextProvider;
import com.tormevia.koo.utils.Config;

import java.io.File;
import java.io.Serializable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoService implements Serializable {
    /**
     * Listener for finished calls; it stays null under the no-argument constructor, and a call on
     * it then throws inside the try and reaches logicalErrorAsync.
     */
    public PhotoServiceInterface photoServiceInterface;
    ApiClient apiClient = new ApiClient();
    Config config = new Config();
    /**
     * Taken once, when the object is built, and used only as the context for error reporting.
     */
    Context context = ApplicationContextProvider.getContext();

    /**
     * Envelope fields filled from the server's JSON reply; response holds the photo that was
     * created or updated.
     */
    @SerializedName("success")
    @Expose
    public String success;
    @SerializedName("response")
    @Expose
    public PhotoModel response;

    public PhotoService() {
    }

    public PhotoService(PhotoServiceInterface photoServiceInterface) {
        this.photoServiceInterface = photoServiceInterface;
    }

    public PhotoService(String success, PhotoModel response) {
        this.success = success;
        this.response = response;
    }

    /**
     * Sends the file as a multipart part named "image", keeping its own file name; gridPosition is
     * not sent and only comes back to the listener.
     */
    public void postPhoto(String fileUri, int gridPosition) {
        ApiService apiService = ApiClient.createService(ApiService.class);

        // The string is used as a file system path.
        final File file = new File(fileUri);

        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        // this part is built but never sent
        RequestBody.create(MediaType.parse("multipart/form-data"), "Your Name");

        Call<PhotoService> call = apiService.postPhoto(body);
        call.enqueue(new Callback<PhotoService>() {
            @Override
            public void onResponse(@NonNull Call<PhotoService> call, @NonNull Response<PhotoService> response) {
                // All three checks must pass: an HTTP success alone is not enough if the body or
                // its response field is missing.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        // The local copy is written first, so if storing throws, the listener is
                        // not told and the error goes to logicalErrorAsync.
                        new PhotoMigration().addPhoto(response.body().response);
                        photoServiceInterface.postPhotoFinished(gridPosition, response.body().response);
                    } catch (Exception e){
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PhotoService> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }

    /**
     * Replaces the image of the photo with this id, sending field as a second form part along with
     * the new file.
     */
    public void updatePhoto(String fileUri, int gridPosition, int id, String field) {
        ApiService apiService = ApiClient.createService(ApiService.class);

        final File file = new File(fileUri);

        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        RequestBody requestBodyField =
                RequestBody.create(MediaType.parse("multipart/form-data"), field);

        // id goes to the call as its own argument, separate from the two multipart parts.
        Call<PhotoService> call = apiService.updatePhoto(id, requestBodyField, body);
        call.enqueue(new Callback<PhotoService>() {
            @Override
            public void onResponse(@NonNull Call<PhotoService> call, @NonNull Response<PhotoService> response) {
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        new PhotoMigration().updatePhoto(response.body().response);
                        photoServiceInterface.updatePhotoFinished(gridPosition, response.body().response);
                    } catch (Exception e){
                       apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PhotoService> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }

    /**
     * Deletes by the model's id; no file is sent.
     */
    public void deletePhoto(int gridPosition, final PhotoModel photoModel) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Call<PhotoService> call = apiService.deletePhoto(photoModel.getId());
        call.enqueue(new Callback<PhotoService>() {
            @Override
            public void onResponse(@NonNull Call<PhotoService> call, @NonNull Response<PhotoService> response) {
                // A non-null response field is required here too, even though its content is not
                // used.
                if (response.isSuccessful() && response.body() != null && response.body().response != null) {
                    try {
                        // Removes the model the caller passed in, not anything from the reply.
                        new PhotoMigration().deletePhoto(photoModel);
                        photoServiceInterface.deletePhotoFinished(gridPosition);
                    } catch (Exception e){
                        apiClient.logicalErrorAsync(context, e);
                    }
                } else {
                    apiClient.apiErrorAsync(context, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PhotoService> call, @NonNull Throwable t) {
                apiClient.failureErrorAsync(context, t);
            }
        });
    }
}
