/*
 * Lets the user type a college, pick a degree and a work status from dialog lists, and submit all
 * three. onCreateView attaches the next button and field handlers, then prefills the fields from
 * UserMigration. Tapping next hides the keyboard and checks that every trimmed value is non-empty.
 * Only then does it call UserService.updateEducation. Its outcome is handled by the
 * UserServiceInterface callback updateUserFinished, which stores the request and onboarding state
 * locally and then hands navigation to Config.screenLoader.
 */
package com.tormevia.koo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.adapters.DialogueListAdapter;
import com.tormevia.koo.interfaces.UserServiceInterface;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.models.UserModel;
import com.tormevia.koo.services.UserService;
import com.tormevia.koo.utils.Config;

import java.util.ArrayList;

/**
 * Implements UserServiceInterface so the UserService built in setupNextButton can be given this
 * fragment; postUserFinished has an empty body here.
 */
public class EducationProfileFragment extends Fragment implements UserServiceInterface {

    AppCompatEditText collegeField, degreeField, jobField;
    AppCompatImageView nextButton;

    /**
     * Choices listed in jobField's dialog; the picked label is written straight into jobField and
     * later sent as the job value.
     */
    String[] statusOptions = {"Student", "Working", "Not Working"};

    /**
     * Choices listed in degreeField's dialog, in this order.
     */
    String[] degreeOptions = new String[] {"Bachelors", "Masters", "MBA", "PhD", "MD", "Doctor of Education", "JD", "Associate Degree", "High School", "Others"};

    public EducationProfileFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_education_profile, container, false);

        nextButton = view.findViewById(R.id.next);
        collegeField = view.findViewById(R.id.college);
        degreeField = view.findViewById(R.id.degree);
        jobField = view.findViewById(R.id.job);

        // floatingActionButton and bottomNavigation are static members of LoggedInActivity, so
        // they must already be set when this view is created, or these calls throw a
        // NullPointerException.
        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);

        setupNextButton();
        setupFields();

        prefillFields();

        return view;
    }

    private void setupNextButton() {
        // One service per created view, captured by the click listener below, with this fragment
        // passed as its callback target.
        final UserService service = new UserService(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is dismissed on every tap, whether or not validation then passes.
                hideKeyboard();

                if (validateFields()) {
                    service.updateEducation(getActivity(), getCollege(), getDegree(), getJob());
                }
            }
        });
    }

    private void setupFields() {

        // Both adapters are built once per view and reused by every dialog opened from the fields.
        final DialogueListAdapter degreeAdapter = new DialogueListAdapter(getActivity(), degreeOptions);
        final DialogueListAdapter statusAdapter = new DialogueListAdapter(getActivity(), statusOptions);

        collegeField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // collegeField becomes focusable only once it is touched; returning false leaves
                // the touch unconsumed, so the EditText still handles it and typing works.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        // degreeField is filled only by choosing from the dialog, and the choice replaces any
        // existing text.
        degreeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alert Dialogue Builder
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setAdapter(degreeAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row position; reading it back from the same adapter
                        // keeps the text equal to the label shown.
                        String selected = degreeAdapter.getItem(which);
                        degreeField.setText(selected);
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
            }
        });


        // Same dialog pattern as degreeField, but backed by statusOptions.
        jobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alert Dialogue Builder
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setAdapter(statusAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selected = statusAdapter.getItem(which);
                        jobField.setText(selected);
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
            }
        });

    }

    private void prefillFields() {

        UserMigration migration = new UserMigration();
        String college = migration.getCollege();
        String degree = migration.getDegree();
        String job = migration.getJob();

        // A field is set only when its stored value is non-empty, so an empty stored value leaves
        // the layout's own text. The migration getters must return non-null strings, since isEmpty
        // is called on each result.
        if (!college.isEmpty()) {
            collegeField.setText(college);
        }

        if (!degree.isEmpty()) {
            degreeField.setText(degree);
        }

        if (!job.isEmpty()) {
            jobField.setText(job);
        }

    }

    /**
     * Returns false and shows a toast when any trimmed value is empty. For example, a college of "
     * " trims to "" and blocks submission.
     */
    private Boolean validateFields() {
        String college = getCollege();
        String degree = getDegree();
        String job = getJob();

        if (college.isEmpty() || degree.isEmpty() || job.isEmpty()) {
            Config.toastShortMessage(getContext(), "Fill the education information :)");
            return false;
        }

        return true;
    }

    private void hideKeyboard() {
        // The focused view supplies the window token. With nothing focused the hide call is
        // skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * These getters trim, so validation and the update request both see values without leading or
     * trailing spaces.
     */
    private String getCollege() {
        return collegeField.getText().toString().trim();
    }

    private String getDegree() {
        return degreeField.getText().toString().trim();
    }

    private String getJob() {
        return jobField.getText().toString().trim();
    }

    @Override
    public void postUserFinished(UserModel userModel, ArrayList<PhotoModel> photoList) {

    }

    /**
     * Stores the request locally, then the onboarding step and verification status, and only
     * then asks Config.screenLoader for the next screen, so the loader reads the updated step.
     */
    @Override
    public void updateUserFinished(JsonObject request, int onboardingStep, int verificationStatus) {
        UserMigration migration = new UserMigration();
        migration.updateUser(request);
        migration.setOnboardingStepAndVerificationStatus(onboardingStep, verificationStatus);
        new Config().screenLoader(-1, getActivity(), EducationProfileFragment.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Runtime.getRuntime().freeMemory();
    }
}
