/*
 * Stand-in for an obfuscated Play-services measurement class (com.google.android.gms.internal),
 * which is not served: only the members ll.java uses. A log channel writing to android.util.Log.
 */
package com.google.android.gms.internal;

import android.util.Log;

class zzcho {
    void log(String message) {
        Log.e("Measurement", message);
    }

    void zzj(String message, Object value) {
        Log.e("Measurement", message + ": " + value);
    }
}
