package com.tormevia.koo.utils;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class (android:name in the manifest). It keeps the application context in
 * a static field so that migrations and services can reach it without being handed one.
 */
public class ApplicationContextProvider extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
