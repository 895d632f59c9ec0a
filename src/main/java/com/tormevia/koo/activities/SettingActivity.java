/*
 * Shows and edits the user's settings. Three switches start from stored 0/1 flags: sound and
 * notification are saved locally on each toggle, while discoverability goes through UserService.
 * Logout and account deletion each need a tap on a Snackbar's YES action. Logout resets onboarding
 * locally at once. Deletion waits for updateUserFinished, which stores the returned fields and,
 * for an isDeleted update, does the same reset. Both open AppExplainerActivity and finish every
 * activity in the task's affinity.
 */
package com.tormevia.koo.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.interfaces.UserServiceInterface;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.models.UserModel;
import com.tormevia.koo.services.UserService;

import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, UserServiceInterface {
    SwitchCompat soundsSwitch, notificationSwitch, discoverySwitch;
    AppCompatButton logoutButton, deleteAccountButton;
    AppCompatImageView cancelButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        soundsSwitch = findViewById(R.id.sounds);
        notificationSwitch = findViewById(R.id.notification);
        discoverySwitch = findViewById(R.id.discovery);
        logoutButton = findViewById(R.id.logout);
        deleteAccountButton = findViewById(R.id.deletemyacc);
        logoutButton.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
        final UserMigration userMigration = new UserMigration();
        // Only a stored 1 turns a switch on; any other value shows it off.
        boolean isSoundOn = userMigration.getIsSound() == 1;
        boolean isNotificationOn = userMigration.getIsNotification() == 1;
        boolean isDiscoverable = userMigration.getIsDiscoverable() == 1;
        // Checked states are set before the listeners are attached, so restoring them sends no
        // updates.
        soundsSwitch.setChecked(isSoundOn);
        notificationSwitch.setChecked(isNotificationOn);
        discoverySwitch.setChecked(isDiscoverable);
        final UserService userService = new UserService(this);
        soundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isSound) {
                // Sound and notification are stored only locally; no server call is made.
                userMigration.setIsSound(isSound ? 1 : 0);
            }
        });
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isNotification) {
                userMigration.setIsNotification(isNotification ? 1 : 0);
            }
        });
        discoverySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isDiscoverable) {
                // Discoverability goes to the server; the stored user changes only when
                // updateUserFinished receives the request back.
                userService.updateIsDiscoverable(SettingActivity.this, isDiscoverable ? 1 : 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }

    @Override
    public void postUserFinished(UserModel response, ArrayList<PhotoModel> photoModels) {

    }

    @Override
    public void updateUserFinished(JsonObject request, int onboardingStep, int verificationStatus) {
        UserMigration currentUser = new UserMigration();
        currentUser.updateUser(request);
        // The request's fields value names the updated setting, so every request from UserService
        // must carry it; only isDeleted triggers the logout path, while other updates just refresh
        // the stored user.
        if (request.get("fields").getAsString().equals("isDeleted")) {
            currentUser.setOnboardingStepMinusOne();
            startActivity(new Intent(SettingActivity.this, AppExplainerActivity.class));
            // Clears this activity and those below it with the same affinity, so back cannot
            // return to the logged-in screens.
            ActivityCompat.finishAffinity(SettingActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The action runs only if YES is tapped before the LENGTH_LONG snackbar goes away;
        // otherwise nothing happens.
        if (id == R.id.logout) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new UserMigration().setOnboardingStepMinusOne();
                    Intent intent = new Intent(SettingActivity.this, AppExplainerActivity.class);
                    startActivity(intent);
                    ActivityCompat.finishAffinity(SettingActivity.this);
                }
            };
            Snackbar snackbar = Snackbar.make(v, "Confirm Logout?", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.most_used));
            // Finds the support library's own message view to make the text bold and white.
            TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            snackbar.setAction("YES", listener);
            snackbar.setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            snackbar.show();

        } else if (id == R.id.deletemyacc) {
            final UserService userService = new UserService(this);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is not applied locally here; it waits for the server round trip
                    // that ends in updateUserFinished.
                    userService.updateIsDeleted(SettingActivity.this, 1);
                }
            };
            Snackbar snackbar = Snackbar.make(v, "Confirm Delete Account?", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.most_used));
            TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            snackbar.setAction("YES", listener);
            snackbar.setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            snackbar.show();
        }
    }
}
