/*
 * Stand-in for an obfuscated Play-services measurement class (com.google.android.gms.internal),
 * which is not served: only the members ll.java uses. A conditional property record.
 */
package com.google.android.gms.internal;

class zzcgl {
    String packageName;
}
