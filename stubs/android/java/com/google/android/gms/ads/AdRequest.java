/*
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads): written from the app's
 * callers only. It carries nothing: the stand-in's test ads need no targeting.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
