/*
 * Stand-in for Play services' API key type (com.google.android.gms.common.api), which is not served
 * apart from the Places stand-in: written from the app's callers only. It only names an API.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
