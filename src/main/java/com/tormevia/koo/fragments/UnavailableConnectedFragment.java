/*
 * Inflates the unavailable-connected layout, hides the activity's floating button, shows its
 * bottom bar and fills the coin counter from the locally stored user.
 */
package com.tormevia.koo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevia.koo.R;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.migrations.UserMigration;

public class UnavailableConnectedFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unavailable_connected, container, false);
        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);
        UserMigration user = new UserMigration();
        // The coin count is read once, when the view is created, from local storage.
        LoggedInActivity.coinsLeft.setText(String.valueOf(user.getCoinLeft()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Runtime.getRuntime().freeMemory();
    }
}
