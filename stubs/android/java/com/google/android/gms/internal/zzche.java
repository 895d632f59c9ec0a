/*
 * Stand-in for an obfuscated Play-services measurement class (com.google.android.gms.internal),
 * which is not served: only the members ll.java calls. The remote measurement service.
 */
package com.google.android.gms.internal;

import android.os.RemoteException;

interface zzche {
    void zza(zzcgl conditionalProperty, zzcgi eventRecord) throws RemoteException;

    void zzb(zzcgl conditionalProperty) throws RemoteException;
}
