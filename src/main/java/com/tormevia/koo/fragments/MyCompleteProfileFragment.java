/*
 * Shows the user's locally stored profile: a photo pager with dot indicators, text summaries of
 * basic, education and work details, and a grid of chosen interests, each section with an edit
 * button. onCreateView binds the views and sets LoggedInActivity's shared navigation, badge and
 * coin count. It then calls loadData, populateSections and setupEditListeners in that order.
 * loadData must come first, because it fills the summary strings, interestSet and photoList that
 * the later steps read. The edit buttons open BasicProfileActivity, or swap in the matching edit
 * fragment and add it to the back stack.
 */
package com.tormevia.koo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.BasicProfileActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.adapters.MyCompleteProfileInterestsAdapter;
import com.tormevia.koo.adapters.SlideImageAdapter;
import com.tormevia.koo.migrations.PhotoMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.PhotoModel;

import java.util.ArrayList;
import java.util.Set;

/**
 * Registers itself as the pager's listener, so each page change redraws the dot indicator.
 */
public class MyCompleteProfileFragment extends Fragment implements ViewPager.OnPageChangeListener {

    ViewPager photoPager;

    AppCompatTextView userInfoText, educInfoText, workInfoText;
    RecyclerView interestsRecycler;
    View profileImage;

    AppCompatImageView userInfoEditButton, educInfoEditButton, workInfoEditButton, interestsEditButton, photoEditButton;

    /**
     * The build methods called from loadData fill these strings, and populateSections copies them
     * into the text views.
     */
    String userInfoSummary = "", educInfoSummary = "", workInfoSummary = "";

    /**
     * Null until loadData calls setInterestSet and setPhotoList, so setupPager and setupInterests
     * depend on loadData having run first.
     */
    Set<String> interestSet;
    ArrayList<PhotoModel> photoList;

    private LinearLayout dotsLayout;
    /**
     * Holds one dot per photo and is rebuilt on every updateDots call.
     */
    private TextView[] dotViews;

    public MyCompleteProfileFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_complete_profile, container, false);


        photoPager = view.findViewById(R.id.viewPagerd);
        userInfoText            = view.findViewById(R.id.userinfotext);
        educInfoText            = view.findViewById(R.id.educinfotext);
        workInfoText            = view.findViewById(R.id.workinfotext);
        interestsRecycler       = view.findViewById(R.id.interestedinfotext);
        profileImage            = view.findViewById(R.id.image);

        userInfoEditButton      = view.findViewById(R.id.userinfoedit);
        educInfoEditButton      = view.findViewById(R.id.educinfoedit);
        workInfoEditButton      = view.findViewById(R.id.workinfoedit);
        interestsEditButton     = view.findViewById(R.id.interestedinfoedit);
        photoEditButton         = view.findViewById(R.id.editphoto);

        // layout for Dots
        dotsLayout   = view.findViewById(R.id.layoutDots);


        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);

        // Builds a badge with no text, an accent background and grey text color; it is placed on
        // tab index 2 of the shared bottom navigation.
        AHNotification notification = new AHNotification.Builder()
                .setText(null)
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.grey))
                .build();

        LoggedInActivity.bottomNavigation.setNotification(notification, 2);

        loadData();
        populateSections();
        setupEditListeners();

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is the index of the newly selected page and also indexes dotViews.
        updateDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateDots(int position) {

        // The dots are recreated rather than recolored: the array and the layout's children are
        // rebuilt on every call.
        dotViews = new TextView[photoList.size()];

        // Only the first color of each resource array is used.
        int[] colorActive = getResources().getIntArray(R.array.array_pager_active);
        int[] colorInActive = getResources().getIntArray(R.array.array_pager_inactive);

        dotsLayout.removeAllViews();

        for (int i=0; i < photoList.size(); i++) {
            dotViews[i] = new TextView(getActivity());
            // Each dot is a bullet character followed by a space, which forms the gap between
            // dots.
            dotViews[i].setText(Html.fromHtml("\u2022") + " ");
            dotViews[i].setTextSize(25);
            dotViews[i].setTextColor(colorInActive[0]);
            dotsLayout.addView(dotViews[i]);
        }

        // With no photos the loop adds nothing and this guard skips the highlight. Otherwise
        // position must be below photoList.size(); with 3 photos, for example, positions 0 to 2
        // are valid.
        if (dotViews.length > 0) {
            dotViews[position].setTextColor(colorActive[0]);
        }
    }

    private void populateSections() {
        setupPager();
        userInfoText.setText(userInfoSummary);
        educInfoText.setText(educInfoSummary);
        workInfoText.setText(workInfoSummary);
        setupInterests();
    }

    private void setupPager() {
        photoPager.addOnPageChangeListener(this);
        // Dots for the first page are drawn here directly, before the adapter is attached.
        updateDots(0);
        photoPager.setAdapter(new SlideImageAdapter(getActivity(), photoList));
        photoPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Turns each page about its vertical axis in proportion to its offset. The
                // centered page (0) stays flat, and a page one full width to the right (1) is
                // turned -20 degrees.
                page.setRotationY(position * -20);
            }
        });
    }

    private void setupInterests() {

        // Fixed catalog: interestsImages must keep the same order and length, because index i
        // pairs a name with its drawable.
        String[] interestsList = {"Dancing", "Gymnastic", "Cooking", "Painting", "Gaming", "Traveling", "Photography", "Reading", "Shopping", "Gardening"};

        int[] interestsImages = {R.drawable.dancing, R.drawable.gym, R.drawable.cooking, R.drawable.painting, R.drawable.gaming, R.drawable.travel, R.drawable.photography, R.drawable.reading, R.drawable.shopping, R.drawable.garden};
        ArrayList<String> formattedInterests = new ArrayList<>();
        ArrayList<Integer> formattedImages = new ArrayList<>();

        // The bound 10 equals the length of both arrays, so adding a catalog entry means changing
        // it as well.
        for (int i = 0; i < 10; i++) {
            // Only names present in interestSet are kept, in catalog order, and stored names
            // missing from the catalog are not shown. For example, {"Reading", "Cooking"} yields
            // Cooking, then Reading.
            if (interestSet.contains(interestsList[i])) {
                formattedInterests.add(interestsList[i]);
                formattedImages.add(interestsImages[i]);
            }
        }

        interestsRecycler.setHasFixedSize(true);
        interestsRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        interestsRecycler.setItemAnimator(new DefaultItemAnimator());
        interestsRecycler.setNestedScrollingEnabled(false);
        MyCompleteProfileInterestsAdapter adapter = new MyCompleteProfileInterestsAdapter(getActivity(), formattedInterests, formattedImages);
        interestsRecycler.setAdapter(adapter);
    }

    private void loadData() {

        UserMigration migration = new UserMigration();
        // Also refreshes the shared coin counter in LoggedInActivity with the stored value.
        LoggedInActivity.coinsLeft.setText(String.valueOf(migration.getCoinLeft()));
        PhotoMigration photoMigration = new PhotoMigration();

        // These locals shadow the fields of the same name; setInterestSet and setPhotoList at the
        // end copy them into the fields.
        Set<String> interestSet = migration.getInterests();
        String gender = migration.getGender();
        int age = migration.getAge();
        String height = migration.getHeight();
        String religion = migration.getReligion();
        String city = migration.getCity();

        String college = migration.getCollege();
        String degree = migration.getDegree();

        String job = migration.getJob();
        String company = migration.getCompany();
        String position = migration.getPosition();
        String salary = migration.getSalary();

        ArrayList<PhotoModel> photoList = photoMigration.getPhotos();

        buildUserInfo(gender, age, height, religion, city);
        buildEducInfo(college, degree);
        buildWorkInfo(company, position, salary, job);
        setInterestSet(interestSet);
        setPhotoList(photoList);

    }

    private void buildUserInfo(String gender, int age, String height, String religion, String city) {

        // For example, age 25, height "170 cm", gender "Female", religion "R" and city "C" give
        // "25, 170 cm Female, R" on one line and "C" on the next.
        userInfoSummary = age + ", " + height + " " + gender + ", " + religion + "\n" + city;

    }

    private void buildEducInfo(String college, String degree) {
        // Degree comes first. For example, "Masters" and "C" give "Masters, C".
        educInfoSummary = degree + ", " + college;
    }

    private void buildWorkInfo(String company, String position, String salary, String job) {

        // The position, company and salary are shown when job is "Working" or the salary is not
        // blank. Otherwise the job value itself is shown, so job "Student" with salary "" gives
        // "Student". "Not Working" is used only when job is null.
        if ((job != null && job.equals("Working")) || (salary != null && !salary.trim().isEmpty())) {
            workInfoSummary = position + ", " + company + "\n" + salary;
        } else if (job != null) {
            workInfoSummary = job;
        } else {
            workInfoSummary = "Not Working";
        }
    }

    private void setInterestSet(Set<String> interests) {
        interestSet = interests;
    }

    private void setPhotoList(ArrayList<PhotoModel> photos) {
        photoList = photos;
    }

    private void setupEditListeners() {

        userInfoEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Basic details are edited in a separate activity, not in a fragment placed in
                // this container.
                Intent intent = new Intent(getActivity(), BasicProfileActivity.class);
                startActivity(intent);
            }
        });

        educInfoEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Fragment fragment = new EducationProfileFragment();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // Replaces the content of container R.id.fragment under tag "1". addToBackStack
                // lets Back return here, and since replace destroys this view, onCreateView runs
                // again on return and reloads the stored data.
                fragmentTransaction.replace(R.id.fragment, fragment, "1");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        workInfoEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Same replace-and-back-stack pattern, opening the work edit screen.
                Fragment fragment = new WorkProfileFragment();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.fragment, fragment, "1");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        photoEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Same pattern, opening the photo edit screen.
                Fragment fragment = new PhotoProfileFragment();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.fragment, fragment, "1");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        interestsEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Same pattern, opening the interests edit screen.
                Fragment fragment = new InterestsProfileFragment();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.fragment, fragment, "1");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Runtime.getRuntime().freeMemory();
    }

}
