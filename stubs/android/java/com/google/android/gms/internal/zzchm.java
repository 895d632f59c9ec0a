/*
 * Stand-in for an obfuscated Play-services measurement class (com.google.android.gms.internal),
 * which is not served: only the members ll.java uses. Gives the error log channel.
 */
package com.google.android.gms.internal;

class zzchm {
    zzcho zzazd() {
        return new zzcho();
    }
}
