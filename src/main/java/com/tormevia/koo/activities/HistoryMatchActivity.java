/*
 * Shows one stored match from the history list, identified by the "userId" extra. onCreate reads
 * the user's onboarding step first, then loadMatch pulls the MatchModel and the set* helpers turn
 * its fields into display strings and state in fields, and setupViews finally pushes that state
 * into the views. The order is required: setEducation and setWork gate on onboardingStep, and
 * setupPager, updateDots and setupInterests read photos and interests, which stay null until
 * loadMatch has run. Back opens LoggedInActivity on tab 3 rather than simply finishing.
 */
package com.tormevia.koo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tormevia.koo.R;
import com.tormevia.koo.adapters.MyCompleteProfileInterestsAdapter;
import com.tormevia.koo.adapters.SlideImageAdapter;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.MatchModel;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.responses.GiftSentResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HistoryMatchActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    AppCompatImageView cancelButton, giftImage, statusIcon;
    ViewPager photoPager;
    ViewGroup transitionContainer;
    /**
     * Rebuilt on every page change by updateDots, one dot per photo.
     */
    private TextView[] dots;
    AppCompatTextView userInfoText, educationText, workText;
    RecyclerView interestsList;
    ArrayList<PhotoModel> photos;
    Set<String> interests;
    /**
     * Raw status from the match, mapped to an icon in updateStatusIcon.
     */
    int interestStatus;
    private LinearLayout dotsLayout;
    /**
     * Start empty so setupViews can tell whether any gift URL was found.
     */
    String userInfo = "", educationInfo = "", workInfo = "", giftImageUrl = "";
    /**
     * Holds -1 until onCreate reads the stored step; education and work text unlock at steps 3 and
     * 4.
     */
    int onboardingStep = -1;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_match);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        Bundle bundle = getIntent().getExtras();
        // The extra key is "userId" but the value is used as the match id for the lookup; 0 when
        // absent.
        int matchId = bundle.getInt("userId", 0);
        photoPager = findViewById(R.id.viewPagerd);
        transitionContainer = findViewById(R.id.transition_container);
        statusIcon = findViewById(R.id.passorfail);
        giftImage = findViewById(R.id.giftsent);
        userInfoText = findViewById(R.id.userinfotext);
        educationText = findViewById(R.id.educinfotext);
        workText = findViewById(R.id.workinfotext);
        interestsList = findViewById(R.id.interestedinfoholder);
        dotsLayout = findViewById(R.id.layoutDots);
        UserMigration userMigration = new UserMigration();
        // Must be read before loadMatch, because the education and work strings are chosen from it
        // there.
        onboardingStep = userMigration.getOnboardingStep();
        this.loadMatch(matchId);
        this.setupViews();
    }

    // fetch match
    private void loadMatch(int matchId) {
        MatchMigration matchMigration = new MatchMigration();
        // Every field below is copied out and handed to a setter that only stores state; no view
        // is touched until setupViews.
        MatchModel match = matchMigration.getMatch(matchId);
        String firstName = match.getFirstName();
        String lastName = match.getLastName();
        int age = match.getAge();
        String height = match.getHeight();
        String religion = match.getReligion();
        String city = match.getCity();
        String college = match.getCollege();
        String degree = match.getDegree();
        String job = match.getJob();
        String company = match.getCompany();
        String position = match.getPosition();
        String salary = match.getSalary();
        String interests = match.getInterests();
        int isInterested = match.getIsInterested();
        String expiryDateTime = match.getExpiryDateTime();
        GiftSentResponse giftSentByMe = match.getGiftSentByMe();
        GiftSentResponse giftSentToMe = match.getGiftSentToMe();
        ArrayList<PhotoModel> photos = match.getPhoto();
        setUserInfo(firstName, lastName, age, height, religion, city); // set user info
        setEducation(college, degree); // set education
        setWork(company, position, salary, job); // set work
        parseInterests(interests); // set interests
        setPhotos(photos); // set photos
        setInterestStatus(isInterested); // set connect status
        setGiftImage(giftSentByMe, giftSentToMe); // set gift image
    }

    // setup views
    private void setupViews() {
        // The activity itself is the listener, so onPageSelected redraws the dots as the user
        // swipes.
        photoPager.addOnPageChangeListener(this);
        this.setupPager();
        userInfoText.setText(userInfo); // set user info
        educationText.setText(educationInfo); // set education
        workText.setText(workInfo); // set work
        // giftImageUrl stays empty when neither gift had a nonzero id, so no request is made; a
        // failed load shows the redrose drawable instead.
        if (!giftImageUrl.trim().isEmpty()) {
            Glide.with(this).asBitmap().load(giftImageUrl).apply(
                    RequestOptions.centerCropTransform().error(R.drawable.redrose).diskCacheStrategy(DiskCacheStrategy.ALL)
            ).into(giftImage);
        }
        this.setupInterests(); // set interests
        this.updateStatusIcon();
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override public void onPageSelected(int position) {
        this.updateDots(position);
    }
    @Override public void onPageScrollStateChanged(int state) {
    }

    // setup pager
    private void setupPager() {
        // Dots are drawn before the adapter is set, with the first one active to match the pager's
        // starting page.
        this.updateDots(0);
        SlideImageAdapter adapter = new SlideImageAdapter(this, photos);
        photoPager.setAdapter(adapter); // set pager
        photoPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override public void transformPage(View page, float position) {
                // Rotates each page around its vertical axis by -20 degrees per page of offset,
                // e.g. -10 degrees when half a page to the right.
                page.setRotationY(position * -20);
            }
        });
    }

    // update status icon
    private void updateStatusIcon() {
        // Zero or negative means expired, 1 passed, 2 liked, 3 connected; any value above 3 shows
        // the unmatched icon.
        if (interestStatus <= 0) {
            statusIcon.setImageResource(R.drawable.expired);
        } else if (interestStatus == 1) {
            statusIcon.setImageResource(R.drawable.passed);
        } else if (interestStatus == 2) {
            statusIcon.setImageResource(R.drawable.liked);
        } else if (interestStatus == 3) {
            statusIcon.setImageResource(R.drawable.connected);
        } else {
            statusIcon.setImageResource(R.drawable.unmatched);
        }
    }

    // update page indicator dots
    private void updateDots(int position) {
        // Only the first colour of each array is used, one for the selected dot and one for the
        // rest.
        int[] colorsActive = getResources().getIntArray(R.array.array_pager_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_pager_inactive);
        // All dots are recreated rather than recoloured, so their count always follows
        // photos.size(); with no photos nothing is highlighted.
        dots = new TextView[photos.size()];
        dotsLayout.removeAllViews();
        for (int i = 0; i < photos.size(); i++) {
            dots[i] = new TextView(this);
            // The HTML entity renders as a bullet character, followed by a space to separate the
            // dots.
            dots[i].setText(Html.fromHtml("&#8226;").toString() + " ");
            dots[i].setTextSize(25);
            dots[i].setTextColor(colorsInactive[0]);
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0)
            dots[position].setTextColor(colorsActive[0]);
    }

    // setup interests
    private void setupInterests() {
        // activities and images are parallel arrays: entry i of one pairs with entry i of the
        // other, and the loop bound of 10 matches their length.
        String[] activities = {"Dancing", "Gymnastic", "Cooking", "Painting", "Gaming", "Traveling", "Photography", "Reading", "Shopping", "Gardening"};
        int[] images = {R.drawable.dancing, R.drawable.gym, R.drawable.cooking, R.drawable.painting, R.drawable.gaming, R.drawable.travel, R.drawable.photography, R.drawable.reading, R.drawable.shopping, R.drawable.garden};
        ArrayList<String> interestNames = new ArrayList<>();
        ArrayList<Integer> interestImages = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Matching is exact and case-sensitive, and the list keeps this array's order rather
            // than the stored order; "Reading,Cooking" yields Cooking then Reading. Entries are
            // not trimmed, so " Reading" would not match.
            if (interests.contains(activities[i])) {
                interestNames.add(activities[i]);
                interestImages.add(images[i]);
            }
        }
        interestsList.setHasFixedSize(true);
        // Three vertical columns whose items may differ in height.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        interestsList.setLayoutManager(staggeredGridLayoutManager);
        interestsList.setItemAnimator(new DefaultItemAnimator());
        interestsList.setNestedScrollingEnabled(false);
        MyCompleteProfileInterestsAdapter interestsAdapter = new MyCompleteProfileInterestsAdapter(this, interestNames, interestImages);
        interestsList.setAdapter(interestsAdapter);
    }

    // basic details
    private void setUserInfo(String firstName, String lastName, int age, String height, String religion, String city) {
        // Builds three lines: "first last", then "age, height religion", then the city, e.g. "A
        // B\n27, 170cm X\nCity".
        userInfo = firstName + " " + lastName + "\n" + age + ", " + height + " " + religion + "\n" + city;
    }

    // education details
    private void setEducation(String college, String degree) {
        // Below step 3 the education is replaced by an unlock prompt instead of the real values.
        if (onboardingStep < 3) {
            educationInfo = "Complete your profile to unlock education";
        } else {
            educationInfo = degree + ", " + college;
        }
    }

    // work details
    private void setWork(String company, String position, String salary, String job) {
        // Below step 4 the work details are hidden behind a prompt.
        if (onboardingStep < 4) {
            workInfo = "Complete your profile to unlock work";
        } else if (job != null && job.equals("Working") || salary != null && !salary.trim().isEmpty()) {
            workInfo = position + ", " + company + "\n" + (salary == null ? "" : salary);
        } else if (job != null) {
            workInfo = job;
        } else {
            workInfo = "Not Working";
        }
    }

    // parse interests from comma separated string
    private void parseInterests(String commaSeparatedInterests) {
        // Splits on commas and stores a set, so duplicates collapse: "Dancing,Gaming,Dancing"
        // gives {Dancing, Gaming}. A string of only commas splits to an empty array, which leaves
        // the empty set.
        String[] interests = commaSeparatedInterests.split(",");
        Set<String> interestSet = new HashSet<>();
        if (interests.length > 0) {
            interestSet = new HashSet<>(Arrays.asList(interests));
        }
        this.interests = interestSet;
    }

    // set photos
    private void setPhotos(ArrayList<PhotoModel> photos) {
        // Keeps the match's own list, which setupPager and updateDots read later.
        this.photos = photos;
    }

    // set interest status
    private void setInterestStatus(int status) {
        this.interestStatus = status;
    }

    // get gift image
    private void setGiftImage(GiftSentResponse giftSentByMe, GiftSentResponse giftSentToMe) {
        // A gift id of 0 means no gift; a gift sent by the user takes precedence over one
        // received, and with neither the URL stays empty.
        if (giftSentByMe.getGiftId() != 0) {
            giftImageUrl = giftSentByMe.getImageUrl();
        } else if (giftSentToMe.getGiftId() != 0) {
            giftImageUrl = giftSentToMe.getImageUrl();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }

    /**
     * super is not called; back starts LoggedInActivity with defaultTab 3, the index that activity
     * routes to its history screen, over the screens it clears, and closes this screen.
     */
    @Override public void onBackPressed() {
        Intent intent = new Intent(this, LoggedInActivity.class);
        intent.putExtra("defaultTab", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
