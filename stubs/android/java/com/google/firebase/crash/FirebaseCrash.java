/*
 * Stand-in for firebase-crash (com.google.firebase.crash), which is not served: written from the
 * app's callers only. A report is written to the log.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
