/*
 * Stand-in for Google Places' autocomplete service (com.google.android.gms.location.places), which
 * is not served: written from the app's callers only. It needs no server: it predicts from the
 * fixed list of cities CITIES, each prediction being the cities whose "City, Country" text contains
 * the typed text (ignoring case). Bounds and filter are ignored. The place id is "city:" plus the
 * city's index in CITIES.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {

    static final String[] CITIES = {
            "Mumbai, India", "Delhi, India", "Bengaluru, India", "Hyderabad, India",
            "Ahmedabad, India", "Chennai, India", "Kolkata, India", "Pune, India",
            "Jaipur, India", "Lucknow, India", "Kanpur, India", "Nagpur, India",
            "Indore, India", "Bhopal, India", "Patna, India", "Chandigarh, India",
            "Kochi, India", "Surat, India", "Gurugram, India", "Noida, India",
            "London, United Kingdom", "New York, United States", "San Francisco, United States",
            "Toronto, Canada", "Sydney, Australia", "Singapore, Singapore", "Dubai, United Arab Emirates",
            "Paris, France", "Berlin, Germany", "Tokyo, Japan"
    };

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (int i = 0; i < CITIES.length; i++) {
            if (CITIES[i].toLowerCase(Locale.ROOT).contains(needle)) {
                predictions.add(new AutocompletePrediction("city:" + i, CITIES[i]));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(Status.SUCCESS, predictions));
    }
}
