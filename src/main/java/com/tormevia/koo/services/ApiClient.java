/*
 * Holds the shared HTTP setup plus helpers for building JSON and reporting errors. Static Retrofit
 * instances are built once at class load. The main one targets MAIN_DOMAIN plus API_VERSION and
 * adds a bearer token to every request; a second one uses a separate base URL with no token.
 * createService and createServiceInstamojo turn a Retrofit interface such as ApiService into a
 * callable proxy. The Sync error methods record text through Config.setLogMessage, and the Async
 * ones pass it to Config.toastShortMessage; both choose the text from the HTTP status or the
 * Throwable type.
 */
package com.tormevia.koo.services;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.utils.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The host comes from the system property koo.api.domain, with a fallback. Joining it with "/"
     * and API_VERSION gives a base URL ending in "/", which Retrofit requires for relative paths
     * such as "users".
     */
    public static final String MAIN_DOMAIN = System.getProperty("koo.api.domain", "https://api.example");
    public static final String API_VERSION = "api/v1/";

    /**
     * The token is read inside intercept, so each request uses whatever UserMigration holds at
     * that moment. A token stored after startup therefore takes effect without rebuilding the
     * client.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder().addHeader("X-Requested-With", "XMLHttpRequest").addHeader("Authorization", "Bearer " + UserMigration.getApi_Token());
            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        }
    }).build();

    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(MAIN_DOMAIN + "/" + API_VERSION)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient);

    /**
     * Built during static initialisation, so this field is already set before any service method
     * can run.
     */
    private static Retrofit retrofit = retrofitBuilder.build();

    /**
     * The null branch rebuilds the same configuration as the static fields. Because retrofit is
     * set at class load, the usual path simply returns that instance.
     */
    public Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Request.Builder builder = originalRequest.newBuilder().addHeader("X-Requested-With", "XMLHttpRequest").addHeader("Authorization", "Bearer " + UserMigration.getApi_Token());
                    Request newRequest = builder.build();
                    return chain.proceed(newRequest);
                }
            }).build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(MAIN_DOMAIN + "/" + API_VERSION)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofit;
    }

    public static <S> S createService(Class<S> serviceClass) {
        // This reads the static retrofit directly instead of calling getClient(). Each call
        // creates a new proxy for the given interface.
        return retrofit.create(serviceClass);
    }

    /**
     * This client adds no Authorization header, so the app's bearer token is not sent to this
     * host. Its base URL comes from the koo.instamojo.url property.
     */
    private static Retrofit instamojoRetrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("koo.instamojo.url", "https://www.instamojo.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Request.Builder builder = originalRequest.newBuilder().addHeader("X-Requested-With", "XMLHttpRequest").addHeader("Content-Type", "application/json");
                    Request newRequest = builder.build();
                    return chain.proceed(newRequest);
                }
            }).build())
            .build();

    public static <S> S createServiceInstamojo(Class<S> serviceClass) {
        return instamojoRetrofit.create(serviceClass);
    }

    //--------------------------------Other Utility Methods--------------------------------//

    public JsonObject convertArrayToJsonObject(String[] jsonProps, Object[] values) {
        // Each jsonProps[i] is paired with values[i], so values must be at least as long as
        // jsonProps. Strings are added as strings, and everything else is cast to Integer. A Long
        // or Double would throw ClassCastException, and a null goes through the Integer branch.
        // For example, {"fields","coins"} with {"coinLeft",5} gives
        // {"fields":"coinLeft","coins":5}.
        JsonObject jsonObject = new JsonObject();
        for (int i = 0; i < jsonProps.length; i++) {
            if (values[i] instanceof String)
                jsonObject.addProperty(jsonProps[i], (String) values[i]);
            else
                jsonObject.addProperty(jsonProps[i], (Integer) values[i]);
        }
        return jsonObject;

    }

    /**
     * Maps the HTTP status to a message and records it with Config.setLogMessage instead of
     * displaying it.
     */
    public void apiErrorSync(Context context, retrofit2.Response<?> response) {
        Config config = new Config();
        config.logd("errorE", response.toString() + "");
        switch (response.code()) {
            case 401:
                config.setLogMessage("Error Occurred. Please try Again :)");
                break;
            case 403:
                config.setLogMessage("Error Occurred. Please try Again :)");
                break;
            case 405:
                config.setLogMessage("Error Occurred. Please try Again :)");
                break;
            // For 409 and 422, the server's raw error-body text becomes the message. The catch
            // covers a null errorBody() and read failures, and falls back to the generic text.
            case 409:
                try {
                    config.setLogMessage(response.errorBody().string());
                } catch (NullPointerException | IOException exception) {
                    config.setLogMessage("Error Occurred. Please try Again :)");
                }
                break;
            case 422:
                try {
                    config.setLogMessage(response.errorBody().string());
                } catch (NullPointerException | IOException exception) {
                    config.setLogMessage("Error Occurred. Please try Again :)");
                }
                break;
            // Any other status, including 2xx replies that had no usable body, gets the generic
            // text.
            default:
                config.setLogMessage("Error Occurred. Please try Again :)");
                break;
        }
    }

    /**
     * IOException and IllegalStateException both get the connectivity message, and every other
     * Throwable gets the generic one.
     */
    public void failureErrorSync(Context context, Throwable t) {
        Config config = new Config();
        if (t instanceof IOException) {
            config.setLogMessage("Internet Problem. Kindly check :(");
        } else if (t instanceof IllegalStateException) {
            config.setLogMessage("Internet Problem. Kindly check :(");
        } else {
            config.setLogMessage("Error Occurred. Kindly try again :(");
        }
    }

    /**
     * e.toString() gives the exception class name followed by its message, if there is one.
     */
    public void logicalErrorSync(Context context, Exception e) {
        Config config = new Config();
        config.setLogMessage(e.toString());
        config.logd("errorE", e.toString());
    }

    /**
     * Uses the same status-to-text mapping as apiErrorSync, but shows the text through
     * Config.toastShortMessage with the given context.
     */
    public void apiErrorAsync(final Context context, retrofit2.Response<?> response) {
        Config.logd("errorE", response.toString() + "");
        switch (response.code()) {
            case 401:
                Config.toastShortMessage(context, "Error Occurred. Please try Again :)");
                break;
            case 403:
                Config.toastShortMessage(context, "Error Occurred. Please try Again :)");
                break;
            case 405:
                Config.toastShortMessage(context, "Error Occurred. Please try Again :)");
                break;
            // 409 and 422 show the server's error text. errorBody().string() reads the body, so it
            // is read only once here.
            case 409:
                try {
                    Config.toastShortMessage(context, response.errorBody().string());
                } catch (NullPointerException | IOException exception) {
                    Config.toastShortMessage(context, "Error Occurred. Please try Again :)");
                }
                break;
            case 422:
                try {
                    Config.toastShortMessage(context, response.errorBody().string());
                } catch (NullPointerException | IOException exception) {
                    Config.toastShortMessage(context, "Error Occurred. Please try Again :)");
                }
                break;
            default:
                Config.toastShortMessage(context, "Error Occurred. Please try Again :)");
                break;
        }
    }

    /**
     * Same classification as failureErrorSync, shown through toastShortMessage instead.
     */
    public void failureErrorAsync(final Context context, Throwable t) {
        if (t instanceof IOException) {
            Config.toastShortMessage(context, "Internet Problem. Kindly check :(");
        } else if (t instanceof IllegalStateException) {
            Config.toastShortMessage(context, "Internet Problem. Kindly check :(");
        } else {
            Config.toastShortMessage(context, "Error Occurred. Kindly try again :(");
        }
    }

    /**
     * The exception text is both shown and logged under the "errorE" tag.
     */
    public void logicalErrorAsync(final Context context, Exception e) {
        Config.toastShortMessage(context, e.toString());
        Config.logd("errorE", e.toString());
    }
}
