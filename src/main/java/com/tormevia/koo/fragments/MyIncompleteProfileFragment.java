/*
 * Shows a single update button, sets LoggedInActivity's shared navigation visibility and refreshes
 * its coin counter from UserMigration. Tapping the button passes the activity and this class to
 * Config.screenLoader.
 */
package com.tormevia.koo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevia.koo.R;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.utils.Config;

public class MyIncompleteProfileFragment extends Fragment {

    AppCompatButton updateButton;

    public MyIncompleteProfileFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_incomplete_profile, container, false);
        updateButton = view.findViewById(R.id.updatenow);

        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);

        UserMigration migration = new UserMigration();
        // The counter is refreshed from the locally stored value each time this view is created.
        LoggedInActivity.coinsLeft.setText(String.valueOf(migration.getCoinLeft()));

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the edit fragments, nothing is saved before screenLoader runs; it is
                // called directly with -1, the activity and this class.
                new Config().screenLoader(-1, getActivity(), MyIncompleteProfileFragment.class);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Runtime.getRuntime().freeMemory();
    }
}
