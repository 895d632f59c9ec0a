/*
 * Fetches Google Places autocomplete predictions for typed text and shows each as a row of address
 * text. A caller runs getFilter().filter(text): performFiltering calls the Places API on the
 * filter's worker thread through fetchPredictions, then publishResults replaces the prediction
 * list and redraws. The connected GoogleApiClient, the bounds and the AutocompleteFilter passed in
 * shape each query. getItem lets the caller read a chosen row's place id and description.
 */
package com.tormevia.koo.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.tormevia.koo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class GooglePlacesAutoCompleteAdapter extends RecyclerView.Adapter<GooglePlacesAutoCompleteAdapter.PredictionHolder> implements Filterable {

    private ArrayList<PlaceAutocomplete> predictions;
    private GoogleApiClient apiClient;
    private LatLngBounds bounds;
    /**
     * The bounds and this filter are sent with every query; the API treats the bounds as a bias
     * toward that area.
     */
    private AutocompleteFilter filter;
    private Context context;
    private int layoutResource;

    public GooglePlacesAutoCompleteAdapter(Context context, int layoutResource, GoogleApiClient googleApiClient,LatLngBounds bounds ,AutocompleteFilter filter) {
        this.context = context;
        this.layoutResource = layoutResource;
        this.apiClient = googleApiClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    /**
     * Only queries started after this call use the new bounds; results already shown are left as
     * they are.
     */
    public void setBounds(LatLngBounds bounds){
        this.bounds = bounds;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, so it keeps no state of its own and all results land
        // in the predictions field.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves the results empty with count zero, and publishResults
                // then clears the list.
                if (constraint != null) {
                    // Runs on the filter's worker thread, so the list is only handed on here;
                    // publishResults swaps it in on the main thread, where binding reads it.
                    ArrayList<PlaceAutocomplete> fetched = fetchPredictions(constraint);
                    // Predictions Fetched assign the values to the result object
                    if (fetched != null) {
                        filterResults.values = fetched;
                        filterResults.count = fetched.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // A null result, from a failed status or a disconnected client, makes the list
                // null and the count zero. Every result notifies, an empty one too, so no rows of
                // the previous query stay on screen.
                predictions = (ArrayList<PlaceAutocomplete>) results.values;
                notifyDataSetChanged();
            }

        };
    }

    private ArrayList<PlaceAutocomplete> fetchPredictions(CharSequence constraint) {
       ArrayList<PlaceAutocomplete> resultList = null;

        // With a disconnected client no request is made and null is returned, which the filter
        // publishes as an empty list.
        if (apiClient.isConnected()) {
            PendingResult<AutocompletePredictionBuffer> placeResults = Places.GeoDataApi
                    .getAutocompletePredictions(apiClient, constraint.toString(),bounds, filter);
            // await blocks for up to 60 seconds. That is why this must run off the main thread, as
            // performFiltering does.
            AutocompletePredictionBuffer autocompletePredictions = placeResults.await(60, TimeUnit.SECONDS);
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Toast.makeText(context, "Error contacting API: " + status.toString(),
                        Toast.LENGTH_SHORT).show();
                // The buffer is released on the failure path too, since it holds native data until
                // released.
                autocompletePredictions.release();
                return null;
            }
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            resultList = new ArrayList<PlaceAutocomplete>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // Each prediction is copied into a PlaceAutocomplete, because the buffer's items
                // are no longer valid once it is released below. getFullText(null) returns the
                // text without style spans.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                        prediction.getFullText(null)));
            }
            autocompletePredictions.release();
        }
        return resultList;
    }

    @Override
    public GooglePlacesAutoCompleteAdapter.PredictionHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater.inflate(layoutResource, viewGroup, false);
        return new PredictionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GooglePlacesAutoCompleteAdapter.PredictionHolder holder, int position) {
        holder.addressText.setText(predictions.get(position).description);
    }

    @Override
    public int getItemCount() {
        // predictions is null until the first result is published, and after a failed query; both
        // show as zero rows.
        return predictions != null ? predictions.size() : 0;
    }

    public class PredictionHolder extends RecyclerView.ViewHolder {

        private TextView addressText;
        private RelativeLayout predictedRow;

        public PredictionHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.address);
            predictedRow = itemView.findViewById(R.id.predictedRow);

        }
    }

    /**
     * Only valid after results have been published and for a position below getItemCount.
     */
    public PlaceAutocomplete getItem(int position) {
        return predictions.get(position);
    }

    /**
     * Holds a prediction's place id and text once the API buffer is gone. toString gives the
     * description, so anything that shows the object as a string shows the address.
     */
    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
