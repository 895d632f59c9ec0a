/*
 * Stand-in for the Facebook SDK's app-event logger (com.facebook.appevents): written from the
 * app's callers only. Nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
