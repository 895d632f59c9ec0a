/*
 * The onboarding and edit screen for the basic profile: city (typed, with Places predictions to
 * pick from), height and religion (picked from lists). Next saves them through UserService;
 * updateUserFinished stores the request and the new onboarding state and lets Config.screenLoader
 * open the next screen.
 */
package com.tormevia.koo.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.adapters.DialogueListAdapter;
import com.tormevia.koo.adapters.GooglePlacesAutoCompleteAdapter;
import com.tormevia.koo.interfaces.UserServiceInterface;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.models.UserModel;
import com.tormevia.koo.services.UserService;
import com.tormevia.koo.utils.Config;

import java.util.ArrayList;

/**
 * Implements UserServiceInterface so the UserService built in setupNextButton, which is given this
 * activity, can report back; only updateUserFinished has a body.
 */
public class BasicProfileActivity extends AppCompatActivity implements UserServiceInterface {

    /**
     * All taken from the layout in onCreate, before any listener that uses them is set.
     */
    AppCompatEditText cityField, heightField, religionField;
    AppCompatImageView nextButton;
    RecyclerView predictionList;
    /**
     * Connected in onStart and disconnected in onStop, so the places adapter can query it only
     * while the screen is visible.
     */
    GoogleApiClient googleApiClient;
    GooglePlacesAutoCompleteAdapter placesAdapter;

    /**
     * Shown in the religion picker; the tapped entry's text is written straight into the field.
     */
    String[] religionOptions = {"Hindu", "Muslim", "Christian", "Sikh", "Buddhist", "Jain", "Parsi", "Jewish", "Other"};

    /**
     * Filters the predictions as the city is typed.
     */
    TextWatcher cityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit shows the list again, even after a pick hid it, so it comes back as soon
            // as typing resumes.
            predictionList.setVisibility(View.VISIBLE);
            placesAdapter.getFilter().filter(s.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_profile);

        cityField = findViewById(R.id.city);
        heightField = findViewById(R.id.height);
        religionField = findViewById(R.id.religion);
        nextButton = findViewById(R.id.next);
        predictionList = findViewById(R.id.recyclerView);

        // Only the Places geo data API is added, which is what the autocomplete adapter queries.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Places.GEO_DATA_API).build();
        // The bounds run from -85 to 85 latitude across every longitude, nearly the whole globe.
        LatLngBounds bounds = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
        // Only city-type predictions are asked for, matching the field.
        AutocompleteFilter filter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();
        placesAdapter = new GooglePlacesAutoCompleteAdapter(this, R.layout.adapter_places_autocomplete, googleApiClient, bounds, filter);
        // A RecyclerView lays out no rows until it has a layout manager.
        predictionList.setLayoutManager(new LinearLayoutManager(this));
        predictionList.setAdapter(placesAdapter);

        // Prefilled before the watcher is added, so the stored city does not start a search.
        prefillFields();
        cityField.addTextChangedListener(cityWatcher);
        setupPredictionClicks();
        // The height list is rebuilt on each onCreate; it is small, 37 entries.
        setupPicker(heightField, heightOptions());
        setupPicker(religionField, religionOptions);
        setupNextButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so each start opens one connection and each stop
        // closes it.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * The adapter has no click hook of its own, so each prediction row gets one when it is
     * attached. A pick fills the city and hides the list.
     */
    private void setupPredictionClicks() {
        // Registered once; a recycled row that is attached again gets a new listener, which
        // replaces its previous one.
        predictionList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION comes back while the row's data is changing or the row is
                        // being removed, so the tap is ignored then.
                        int position = predictionList.getChildAdapterPosition(v);
                        if (position == RecyclerView.NO_POSITION) return;
                        // The watcher is taken off around setText because afterTextChanged would
                        // otherwise filter on the picked text and show the list again.
                        cityField.removeTextChangedListener(cityWatcher);
                        cityField.setText(placesAdapter.getItem(position).description);
                        cityField.addTextChangedListener(cityWatcher);
                        predictionList.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
    }

    /**
     * Heights from 4'0 to 7'0 in steps of one inch, written as MyCompleteProfileFragment shows
     * them (e.g. 5'6).
     */
    private String[] heightOptions() {
        // 37 entries cover 48 to 84 inches: 48 + 36 = 84 = 7'0.
        String[] heights = new String[37];
        for (int i = 0; i < heights.length; i++) {
            int inches = 48 + i;
            // Example: i = 18 gives 66 inches, 66 / 12 = 5 and 66 % 12 = 6, so "5'6". Inches are
            // not zero-padded, so 60 gives "5'0" and 70 gives "5'10".
            heights[i] = (inches / 12) + "'" + (inches % 12);
        }
        return heights;
    }

    private void setupPicker(final AppCompatEditText field, String[] options) {
        // One adapter per field, built once and reused by every dialog that field opens.
        final DialogueListAdapter adapter = new DialogueListAdapter(this, options);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BasicProfileActivity.this);
                // setAdapter makes the dialog a list; which is the tapped row's index in the
                // adapter.
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        field.setText(adapter.getItem(which));
                        dialog.dismiss();
                    }
                });
                // A new dialog is built on each tap, so nothing from an earlier dialog is kept.
                builder.show();
            }
        });
    }

    private void prefillFields() {
        // Shows the values already stored, so an edit opens with the current city, height and
        // religion.
        UserMigration migration = new UserMigration();
        cityField.setText(migration.getCity());
        heightField.setText(migration.getHeight());
        religionField.setText(migration.getReligion());
    }

    private void setupNextButton() {
        // Built once with this activity as its listener and reused on every tap.
        final UserService service = new UserService(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a field with only spaces counts as empty below.
                String city = cityField.getText().toString().trim();
                String height = heightField.getText().toString().trim();
                String religion = religionField.getText().toString().trim();
                // All three are required; with any one empty, only the toast appears and no
                // request is sent.
                if (city.isEmpty() || height.isEmpty() || religion.isEmpty()) {
                    Config.toastShortMessage(BasicProfileActivity.this, "Fill the basic information :)");
                } else {
                    service.updateBasic(BasicProfileActivity.this, city, height, religion);
                }
            }
        });
    }

    /**
     * Left empty: this screen only updates the user and never posts one.
     */
    @Override
    public void postUserFinished(UserModel userModel, ArrayList<PhotoModel> photoList) {

    }

    /**
     * Stores the request and the onboarding state before screenLoader reads them. Every route out
     * of here is another screen (or, for a profile edit, LoggedInActivity brought back on its
     * profile tab), so this one finishes.
     */
    @Override
    public void updateUserFinished(JsonObject request, int onboardingStep, int verificationStatus) {
        UserMigration migration = new UserMigration();
        migration.updateUser(request);
        migration.setOnboardingStepAndVerificationStatus(onboardingStep, verificationStatus);
        new Config().screenLoader(-1, this, BasicProfileActivity.class);
        finish();
    }
}
