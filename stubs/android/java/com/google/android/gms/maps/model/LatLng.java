/*
 * Stand-in for the Maps model's point (com.google.android.gms.maps.model), which is not served in
 * a usable version: written from the app's callers only.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
