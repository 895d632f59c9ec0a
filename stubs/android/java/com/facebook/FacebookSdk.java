/*
 * Stand-in for the Facebook SDK (com.facebook): the served SDK cannot sign in or answer Graph calls
 * without Facebook's servers. Written from the app's callers only; there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
