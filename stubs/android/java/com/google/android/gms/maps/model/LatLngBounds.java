/*
 * Stand-in for the Maps model's bounds (com.google.android.gms.maps.model), which is not served in
 * a usable version: written from the app's callers only. The Places stand-in ignores bounds.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
