/*
 * Stand-in for an obfuscated Play-services measurement class (com.google.android.gms.internal),
 * which is not served: only the members ll.java uses. The owner of the service connection; its
 * sends do nothing.
 */
package com.google.android.gms.internal;

class zzckg {
    zzche b;

    zzchm zzawy() {
        return new zzchm();
    }

    void a(zzche service, zzcgl conditionalProperty, zzcgi eventRecord) {
    }

    void c() {
    }
}
