/*
 * Stand-in for Google Places' entry point (com.google.android.gms.location.places), which is not
 * served: written from the app's callers only. See GeoDataApi for what it predicts.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
