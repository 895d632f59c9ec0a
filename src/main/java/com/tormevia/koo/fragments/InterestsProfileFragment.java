/*
 * Shows the interest choices in a three-column grid and submits the selection. The selection lives
 * in the public static set interests, which is reloaded from UserMigration each time the view is
 * created, before the adapter is built. Tapping next joins the set with commas and rejects an
 * empty result. Otherwise it calls UserService.updateInterests. updateUserFinished then saves the
 * request and onboarding state and hands navigation to Config.screenLoader.
 */
package com.tormevia.koo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.adapters.InterestsProfileAdapter;
import com.tormevia.koo.interfaces.UserServiceInterface;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.models.UserModel;
import com.tormevia.koo.services.UserService;
import com.tormevia.koo.utils.Config;

import java.util.ArrayList;
import java.util.Set;

public class InterestsProfileFragment extends Fragment implements UserServiceInterface {

    private RecyclerView interestsList;
    private AppCompatImageView nextButton;
    /**
     * Static, so it is shared state reachable from other classes without this fragment instance.
     * loadInterests replaces it with the set UserMigration returns each time the view is created.
     */
    public static Set<String> interests;

    public InterestsProfileFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_interests_profile, container, false);
        interestsList = view.findViewById(R.id.recyclerView);
        nextButton    = view.findViewById(R.id.next);
        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);

        // Runs before setupList, so the static set is in place before the adapter is created.
        loadInterests();
        setupList();
        setupNextButton();

        return view;
    }

    private void setupList() {
        interestsList.setHasFixedSize(true);
        // Lays the interests out in three vertical columns of varying height.
        interestsList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        interestsList.setItemAnimator(new DefaultItemAnimator());
        interestsList.setNestedScrollingEnabled(false);
        InterestsProfileAdapter adapter = new InterestsProfileAdapter(getActivity());
        interestsList.setAdapter(adapter);
    }

    private void loadInterests() {
        interests = new UserMigration().getInterests();
    }

    private void setupNextButton() {
        // One service per created view, captured by the listener, with this fragment as its
        // callback target.
        final UserService service = new UserService(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateSelection()) {
                    service.updateInterests(getActivity(), getSelectedInterests());
                }
            }
        });
    }

    private Boolean validateSelection() {

        // An empty set joins to "", which fails this check. For example, {"Cooking", "Reading"}
        // joins to "Cooking,Reading", in the set's iteration order.
        if (getSelectedInterests().isEmpty()) {
            Config.toastShortMessage(getContext(), "Select at least one :)");
            return false;
        }

        return  true;
    }

    private String getSelectedInterests() {
        // The request carries the selection as one comma-separated string rather than a list.
        return  TextUtils.join(",", interests);
    }

    @Override
    public void postUserFinished(UserModel userModel, ArrayList<PhotoModel> photoList) {

    }

    /**
     * Saves the request and the onboarding state before screenLoader runs, so navigation sees the
     * new step.
     */
    @Override
    public void updateUserFinished(JsonObject request, int onboardingStep, int verificationStatus) {
        UserMigration migration = new UserMigration();
        migration.updateUser(request);
        migration.setOnboardingStepAndVerificationStatus(onboardingStep, verificationStatus);
        new Config().screenLoader(-1, getActivity(), InterestsProfileFragment.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Runtime.getRuntime().freeMemory();
    }
}
