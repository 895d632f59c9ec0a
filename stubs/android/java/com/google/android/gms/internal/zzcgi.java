/*
 * Stand-in for an obfuscated Play-services measurement class (com.google.android.gms.internal),
 * which is not served: ll.java uses no member of it. An event record.
 */
package com.google.android.gms.internal;

class zzcgi {
}
