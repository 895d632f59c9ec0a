/*
 * Runnable that sends a conditional property record to the service held by owner. With no
 * service, it logs and drops the data. Otherwise it passes the data to owner.a or to the service,
 * and it always ends with owner.c().
 */
package com.google.android.gms.internal;

import android.os.RemoteException;
import android.text.TextUtils;

final class ll implements Runnable {

    private zzckg owner;
    private boolean useHelper;
    private boolean clearPayload;
    private zzcgl conditionalProperty;
    private zzcgi eventRecord;
    private zzcgl propertyInfo;

    ll(zzckg owner, boolean useHelper, boolean clearPayload, zzcgl conditionalProperty,
                                zzcgi eventRecord, zzcgl propertyInfo) {
        this.owner = owner;
        this.useHelper = useHelper;
        this.clearPayload = clearPayload;
        this.conditionalProperty = conditionalProperty;
        this.eventRecord = eventRecord;
        this.propertyInfo = propertyInfo;
    }

    @Override
    public final void run() {
        // Reads the service once, so the null check and the later calls use the same reference.
        zzche service = this.owner.b;
        if(service == null) {
            this.owner.zzawy().zzazd().log("Discarding data. Failed to send conditional user property to service");
        } else {
            if(this.useHelper) {
                // When clearPayload is set, null is passed in place of the conditional property,
                // while the event record is still sent.
                this.owner.a(service,
                        this.clearPayload?null: this.conditionalProperty,
                        this.eventRecord);
            } else {
                try {
                    // An empty or null package name selects zza, which sends both the property and
                    // the event record; otherwise zzb gets only the property.
                    if(TextUtils.isEmpty(this.propertyInfo.packageName)) {
                        service.zza(this.conditionalProperty,
                                this.eventRecord);
                    } else {
                        service.zzb(this.conditionalProperty);
                    }
                } catch (RemoteException exception) {
                    // The RemoteException is logged and not rethrown, so owner.c() below still runs.
                    this.owner.zzawy()
                            .zzazd()
                            .zzj("Failed to send conditional user property to the service",
                                    exception);
                }
            }

            // Runs after either branch, but only when a service was present.
            this.owner.c();
        }
    }
}
