/*
 * Runnable that sends a conditional property record to the service held by owner f. With no
 * service, it logs and drops the data. Otherwise it passes the data to f.a or to the service, and
 * it always ends with f.c().
 */
package com.google.android.gms.internal;

import android.os.RemoteException;
import android.text.TextUtils;

final class ll implements Runnable {

    private zzckg f;
    private boolean a;
    private boolean b;
    private zzcgl c;
    private zzcgi d;
    private zzcgl e;

    ll(zzckg owner, boolean useHelper, boolean clearPayload, zzcgl conditionalProperty,
                                zzcgi eventRecord, zzcgl propertyInfo) {
        this.f = owner;
        this.a = useHelper;
        this.b = clearPayload;
        this.c = conditionalProperty;
        this.d = eventRecord;
        this.e = propertyInfo;
    }

    @Override
    public final void run() {
        // Reads the service once, so the null check and the later calls use the same reference.
        zzche service = this.f.b;
        if(service == null) {
            this.f.zzawy().zzazd().log("Discarding data. Failed to send conditional user property to service");
        } else {
            if(this.a) {
                // When b is set, null is passed in place of the conditional property c, while the
                // event record d is still sent.
                this.f.a(service,
                        this.b?null: this.c,
                        this.d);
            } else {
                try {
                    // An empty or null package name selects zza, which sends both c and d;
                    // otherwise zzb gets only c.
                    if(TextUtils.isEmpty(this.e.packageName)) {
                        service.zza(this.c,
                                this.d);
                    } else {
                        service.zzb(this.c);
                    }
                } catch (RemoteException exception) {
                    // The RemoteException is logged and not rethrown, so f.c() below still runs.
                    this.f.zzawy()
                            .zzazd()
                            .zzj("Failed to send conditional user property to the service",
                                    exception);
                }
            }

            // Runs after either branch, but only when a service was present.
            this.f.c();
        }
    }
}
