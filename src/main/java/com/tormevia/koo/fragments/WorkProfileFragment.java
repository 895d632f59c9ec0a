/*
 * Collects the user's company, position and salary range, prefilling each field from the locally
 * stored user and letting the salary be picked from a fixed list in a dialog. The next button
 * hides the keyboard and checks that all three trimmed values are non-empty. It then sends them
 * through UserService.updateWork, with this fragment as the UserServiceInterface callback. When
 * updateUserFinished fires, the returned request and the onboarding step and verification status
 * are written to local storage, and Config.screenLoader moves on. While the view exists it hides
 * the host's floating action button and shows its bottom navigation.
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

public class WorkProfileFragment extends Fragment implements UserServiceInterface {
    AppCompatImageView nextButton;
    AppCompatEditText companyInput;
    AppCompatEditText positionInput;
    AppCompatEditText salaryInput;

    /**
     * The only values the salary picker offers; the chosen label text itself is what ends up in
     * the field and is sent, not its index.
     */
    String[] salaryOptions = {
            "<2 Lakhs",
            "2 Lakhs -5 Lakhs",
            "5 Lakhs - 10 Lakhs",
            "10 Lakhs - 15 Lakhs",
            "15 Lakhs - 25 Lakhs",
            "25 Lakhs - 50 Lakhs",
            ">50 Lakhs"
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_profile,container,false);

        // Every lookup must run before the setup calls below, which dereference these fields.
        nextButton = view.findViewById(R.id.next);
        companyInput = view.findViewById(R.id.company);
        positionInput = view.findViewById(R.id.position);
        salaryInput = view.findViewById(R.id.salary);

        // The host's views are reached through static fields of LoggedInActivity, so they must
        // already be set when this view is created.
        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);

        setupNextButton();
        setupInputListeners();
        prefillFields();
        return view;
    }



    private void setupNextButton(){
        // Created once per view, with this fragment as its callback, so a finished update comes
        // back to updateUserFinished.
        final UserService userService = new UserService(this);
        nextButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden on every tap, whether or not validation then passes.
                    hideKeyboard();
                    if(validateFields()){
                        // Values are sent trimmed, exactly as validateFields checked them.
                        userService.updateWork(getActivity(),getCompanyText(),getPositionText(),getSalaryText());
                    }

                }
            }
        );
    }

    private void setupInputListeners(){
        // Built once and shared by every opening of the salary dialog.
        final DialogueListAdapter adapter=new DialogueListAdapter(getActivity(), salaryOptions);

        companyInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus is enabled on touch, and returning false leaves the event to the field's
                // own handling, so the cursor and keyboard still work.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                return false;
            }
        });

        positionInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                return false;
            }
        });

        // Salary is chosen by click rather than typed; each click builds and shows a fresh dialog
        // over the shared adapter.
        salaryInput.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                // which is the tapped row's position, and the adapter's item at
                                // that position becomes the field's text.
                                String strName = adapter.getItem(which);
                                salaryInput.setText(strName);
                                dialog.dismiss();
                            }
                        });

                        builder.create();

                        builder.show();
                    }
                }
        );
    }

    /**
     * Only non-empty stored values replace field contents; the getters must not return null, since
     * isEmpty is called on each.
     */
    private void prefillFields(){
        UserMigration user = new UserMigration();
        String company = user.getCompany();
        String position = user.getPosition();
        String salary = user.getSalary();

        if(!company.isEmpty())
            companyInput.setText(company);

        if(!position.isEmpty())
            positionInput.setText(position);

        if(!salary.isEmpty())
            salaryInput.setText(salary);

    }

    /**
     * Each field is checked after trimming, so "   " counts as empty; any empty field shows one
     * toast and returns false, and all three filled returns true.
     */
    private Boolean validateFields(){
        Boolean response=true;

        String company = getCompanyText();
        String position = getPositionText();
        String salary = getSalaryText();

        if(company.isEmpty()  || position.isEmpty() || salary.isEmpty()) {
            Config.toastShortMessage(getContext(),"Fill the work information :)");
            response=false;
        }

        return response;
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Leading and trailing spaces are dropped, so " Acme " is sent as "Acme".
     */
    private String getCompanyText(){
        return companyInput.getText().toString().trim();
    }

    private String getPositionText(){
        return positionInput.getText().toString().trim();
    }

    private String getSalaryText(){
        return salaryInput.getText().toString().trim();
    }

    /**
     * No action is taken; this screen only issues work updates.
     */
    @Override
    public void postUserFinished(UserModel user, ArrayList<PhotoModel> photos) {

    }

    @Override
    public void updateUserFinished(JsonObject request, int onboardingStep, int verificationStatus) {
        // Local user data and onboarding state are saved before the screen loader runs.
        UserMigration userMigration = new UserMigration();
        userMigration.updateUser(request);
        userMigration.setOnboardingStepAndVerificationStatus(onboardingStep,verificationStatus);

        new Config().screenLoader(-1,getActivity(),WorkProfileFragment.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Runtime.getRuntime().freeMemory();
    }

}
