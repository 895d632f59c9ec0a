/*
 * Shows one locally stored match at a time: loadMatchData reads the matches, coin count and user
 * interests from local storage, and showBadge either shows the next unanswered match or hands off
 * to screenLoader once none remain. For each match, bindCurrentMatch builds the info strings,
 * interest set, photo list, gift image URL and countdown into fields, and populateViews then
 * pushes them into the pager, dots, texts, gift image and interest grid. Like, pass and the gift
 * dialog's send all go through MatchService.updateIsInterested. The reply arrives in
 * updateMatchFinished, which stores it, refreshes the coin label, advances matchIndex and
 * answeredCount together and calls showBadge again. On a match's first view (isInterested -1), an
 * isSeen request is sent instead, and the timer starts only when its reply brings the expiry time.
 */
package com.tormevia.koo.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.adapters.GiftsMatchAdapter;
import com.tormevia.koo.adapters.MyCompleteProfileInterestsAdapter;
import com.tormevia.koo.adapters.SlideImageAdapter;
import com.tormevia.koo.interfaces.MatchServiceInterface;
import com.tormevia.koo.migrations.GiftMigration;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.GiftModel;
import com.tormevia.koo.models.MatchModel;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.responses.GiftSentResponse;
import com.tormevia.koo.services.MatchService;
import com.tormevia.koo.utils.Config;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Page changes drive the dot indicator, and MatchServiceInterface delivers server replies;
 * updateMatchFinished is the only callback here with a body.
 */
public class AvailableMatchFragment extends Fragment implements ViewPager.OnPageChangeListener, MatchServiceInterface {

    /**
     * A copy of the logged-in user's own interests, rebuilt from storage each time loadMatchData
     * runs.
     */
    private ArrayList<String> interestList;
    private PublisherAdView adView;
    AppCompatButton likeButton, passButton, skipButton;
    AppCompatImageView giftSentImage;
    View userInfoView, educInfoView, workInfoView, interestedInfoView;
    AppCompatTextView timerText, workInfoText, educInfoText, userInfoText;
    CountDown countDown;
    RelativeLayout countdownView;
    ViewPager photoPager;
    RecyclerView interestsRecycler, giftsRecycler;
    private LinearLayout dotsLayout;
    private TextView[] pagerDots;
    /**
     * onboardingStep gates the education text below 3 and the work text below 4. matchIndex points
     * into matches, answeredCount counts accepted answers, and matchCount minus answeredCount is
     * the remaining count shown on the badge. A selectedGiftId of 0 means no gift is chosen.
     */
    int onboardingStep = -1, matchId, matchCount, matchIndex, selectedGiftAmount, selectedGiftId, answeredCount;
    /**
     * Written per match by the build methods and pickGiftImage and read afterwards by
     * populateViews, so they always describe the last bound match.
     */
    String userInfoString = "", educationString = "", workString = "", giftImageUrl = "";
    ArrayList<MatchModel>matches;
    ArrayList<PhotoModel> photos;
    ArrayList<GiftModel> gifts;
    /**
     * The current match's interests, parsed from its comma-separated string; setupInterests
     * intersects this set with the fixed hobby list.
     */
    Set<String> interests;
    ViewGroup transitionContainer;
    /**
     * Static, so it outlives any single dialog and is reachable without a fragment reference.
     */
    public static OnClickListener giftClickListener;
    /**
     * A single-slot holder for the container layout; the skip handler and the countdown's finish
     * both clear its children.
     */
    final LinearLayout[] containerHolder = new LinearLayout[1];
    /**
     * Container size in dp. Both values stay 0 until the runnable posted in onCreateView has run
     * after layout.
     */
    int containerWidthDp = 0, containerHeightDp = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_available_match, container, false);

        countdownView = view.findViewById(R.id.countdownView);

        // Converts pixels to dp; for example, a 1080 px width at density 3.0 gives 360 dp.
        final float density = getResources().getDisplayMetrics().density;
        containerHolder[0] = view.findViewById(R.id.linearlayout);
        userInfoView = view.findViewById(R.id.userinfo);
        educInfoView = view.findViewById(R.id.educinfo);
        workInfoView = view.findViewById(R.id.workinfo);
        interestedInfoView = view.findViewById(R.id.interestedinfo);
        photoPager = view.findViewById(R.id.viewPagerd);
        transitionContainer = view.findViewById(R.id.transition_container);
        giftSentImage = view.findViewById(R.id.giftsent);
        likeButton = view.findViewById(R.id.like);
        passButton = view.findViewById(R.id.pass);
        skipButton = view.findViewById(R.id.skip);
        userInfoText = view.findViewById(R.id.userinfotext);
        educInfoText = view.findViewById(R.id.educinfotext);
        workInfoText = view.findViewById(R.id.workinfotext);
        interestsRecycler = view.findViewById(R.id.interestedinfoholder);
        timerText = view.findViewById(R.id.timer);
        dotsLayout = view.findViewById(R.id.layoutDots);

        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);


        // Read once per view creation; buildEducation and buildWork compare against this value for
        // every match.
        onboardingStep = new UserMigration().getOnboardingStep();

        // The order matters: loadMatchData must fill matches and the counts before showBadge reads
        // them and binds the first match, and bindListeners sets up the buttons before they become
        // visible.
        loadMatchData();
        bindListeners();
        showBadge();
        // The posted runnable runs after the layout pass, so the measured sizes are real; reading
        // them directly here would give 0.
        containerHolder[0].post(new Runnable() {
            @Override
            public void run() {
                // Measures the container size in dp
                containerWidthDp = (int)(containerHolder[0].getMeasuredWidth()/ density);
                containerHeightDp = (int)(containerHolder[0].getMeasuredHeight()/ density);
            }
        });

    return view;
    }

    /**
     * Resets the cursor state, so each new view starts at the first stored match with nothing
     * answered and no gift chosen.
     */
    private void loadMatchData(){
        matches= new MatchMigration().getMatches();
        matchCount = matches.size();
        matchIndex = 0;
        answeredCount = 0;

        matchId = 0;
        selectedGiftId = 0;

        /* Set coin count */
        UserMigration userMigration = new UserMigration();
        LoggedInActivity.coinsLeft.setText(String.valueOf(userMigration.getCoinLeft()));

        /* Set interest list */
        Set<String> interests = userMigration.getInterests();
        interestList = new ArrayList<>();
        for (String e : interests)
        {
            interestList.add(e);
        }
    }

    private void bindListeners() {

        photoPager.addOnPageChangeListener(this);
        // Loaded once per view; each dialog opening sizes its selection flags from this same list,
        // so the positions line up.
        gifts = new GiftMigration().getGifts();

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchService matchService = new MatchService(AvailableMatchFragment.this);
                // Like sends the value 2 with gift id 0, pass sends 1, and the gift dialog sends 2
                // with the chosen gift id. Nothing advances here; the move to the next match waits
                // for updateMatchFinished.
                matchService.updateIsInterested(getActivity(), matchId, 2, 0);

            }
        });

        passButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchService matchService = new MatchService(AvailableMatchFragment.this);
                matchService.updateIsInterested(getActivity(), matchId, 1, 0);

            }
        });

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                countDown.cancel();

                containerHolder[0].removeAllViews();
                adView.destroy();

                // While answers remain, the views are shown again for the current matchIndex;
                // otherwise screenLoader is called with 0 for this fragment class.
                if(matchCount > answeredCount) showMatchViews();
                else new Config().screenLoader (0, getActivity(), AvailableMatchFragment.class);
            }
        });

        // Each tap on the floating button builds a fresh dialog and clears any earlier selection
        // first, so a stale gift cannot be sent.
        LoggedInActivity.floatingActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                selectedGiftId = 0;
                selectedGiftAmount = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.adapter_dialogue_gifts_list, null);
                builder.setView(view);


                giftsRecycler = view.findViewById(R.id.recyclerView);
                giftsRecycler.setHasFixedSize(true);
                // Three columns, scrolling vertically; nested scrolling is off so the list scrolls
                // inside the dialog as one block.
                giftsRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                giftsRecycler.setItemAnimator(new DefaultItemAnimator());
                giftsRecycler.setNestedScrollingEnabled(false);

                // Selected flags to be used when the item is selected (and updated) later
                final boolean[] selected = new boolean[gifts.size()];

                // Stored in a static field, presumably for the adapter to read; it is replaced
                // each time the dialog opens, so only the latest dialog's listener is active, and
                // cleared when the view is destroyed.
                giftClickListener =
                        new GiftSelectListener(getActivity(), gifts, selected);

                // The adapter and the listener share the same selected array, so a flag set by the
                // listener shows up when the adapter redraws after notifyDataSetChanged.
                GiftsMatchAdapter giftAdapter = new GiftsMatchAdapter(gifts, selected, getActivity());
                giftsRecycler.setAdapter(giftAdapter);

                final AlertDialog dialog = builder.create();
                // Gives the dialog window a translucent dark background in place of the default
                // one.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_black)));
                dialog.show();

                view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clearing the selection on cancel means a later send with nothing chosen
                        // reaches the toast branch.
                        selectedGiftId = 0;
                        selectedGiftAmount=0;
                        dialog.dismiss();
                    }
                });

                view.findViewById(R.id.send).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A value of 0 here means no gift was tapped since the dialog opened.
                        if(selectedGiftId != 0){

                            // When coins are short, hasEnoughCoins shows the toast and the dialog
                            // stays open. Otherwise the selection is cleared and the dialog
                            // dismissed as soon as the request is issued, without waiting for the
                            // reply.
                            if(hasEnoughCoins()){
                                MatchService matchService = new MatchService(AvailableMatchFragment.this);
                                matchService.updateIsInterested(getActivity(), matchId, 2, selectedGiftId);
                                selectedGiftId = 0;
                                selectedGiftAmount=0;
                                dialog.dismiss();
                            }
                        }else{
                            Config.toastShortMessage(getActivity(), "Please select one gift :)");
                        }
                    }
                });
            }
        });
    }

    /**
     * Fades the content in after an answer, then either shows the next match with a count badge on
     * tab 0 or clears the badge and leaves through screenLoader.
     */
    private void showBadge() {

        // Skipped while answeredCount is 0, so the fade runs only after an answer, not on the
        // first display.
        if(answeredCount != 0) {
            transitionContainer.animate().alpha(0.25f).setDuration(300);
            transitionContainer.animate().alpha(0.5f).setDuration(300);
            transitionContainer.animate().alpha(0.75f).setDuration(300);
            transitionContainer.animate().alpha(1).setDuration(300);
        }


        // For example, with matchCount 5 and answeredCount 2 the next match is shown and the badge
        // reads "3".
        if(matchCount > answeredCount){

            showMatchViews();

            AHNotification notification = new AHNotification.Builder()
                    .setText(String.valueOf(matchCount-answeredCount))
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.grey))
                    .build();

            LoggedInActivity.bottomNavigation.setNotification(notification, 0);

        }else{

            // A null text leaves the tab badge with no count once every match is answered.
            AHNotification notification = new AHNotification.Builder()
                    .setText(null)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                    .setTextColor(ContextCompat.getColor(getActivity(), R.color.grey))
                    .build();
            LoggedInActivity.bottomNavigation.setNotification(notification, 0);
            new Config().screenLoader (0, getActivity(), AvailableMatchFragment.class);
        }

    }

    /**
     * Swaps the container out for the match views and hides skip. bindCurrentMatch must run before
     * populateViews, because populateViews reads the strings and photos it sets.
     */
    private void showMatchViews() {
        LoggedInActivity.floatingActionButton.setVisibility(View.VISIBLE);

        containerHolder[0].setVisibility(View.GONE);

        photoPager.setVisibility(View.VISIBLE);
        dotsLayout.setVisibility(View.VISIBLE);
        userInfoView.setVisibility(View.VISIBLE);
        workInfoView.setVisibility(View.VISIBLE);
        educInfoView.setVisibility(View.VISIBLE);
        interestedInfoView.setVisibility(View.VISIBLE);

        countdownView.setVisibility(View.VISIBLE);
        giftSentImage.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.VISIBLE);
        passButton.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.GONE);

        bindCurrentMatch();
        populateViews();
    }




    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Rebuilds every dot so that only the page at the new position is highlighted.
        updateDots(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void bindCurrentMatch() {

        // matchIndex advances only together with answeredCount, and showBadge calls this only
        // while matchCount exceeds answeredCount, so the index stays below matches.size().
        MatchModel nextMatch = matches.get(matchIndex);

        int id = nextMatch.getId();
        String fName = nextMatch.getFirstName();
        String lName = nextMatch.getLastName();
        int age = nextMatch.getAge();
        String height = nextMatch.getHeight();
        String religion = nextMatch.getReligion();
        String city = nextMatch.getCity();
        String college = nextMatch.getCollege();
        String degree = nextMatch.getDegree();
        String job = nextMatch.getJob();
        String companyName = nextMatch.getCompany();
        String designation = nextMatch.getPosition();
        String income = nextMatch.getSalary();
        String interests = nextMatch.getInterests();
        int isInterested = nextMatch.getIsInterested();
        String expiryDateTime = nextMatch.getExpiryDateTime();
        GiftSentResponse giftSentByMe = nextMatch.getGiftSentByMe();
        GiftSentResponse giftSentToMe = nextMatch.getGiftSentToMe();
        ArrayList<PhotoModel> photo = nextMatch.getPhoto();

        buildUserInfo(fName, lName, age, height, religion, city);
        buildEducation( college, degree);
        buildWork(companyName, designation, income, job);
        parseInterests(interests);
        setPhotos(photo);
        // On a first view this sends the isSeen request instead of starting a timer; the timer
        // then starts in updateMatchFinished.
        handleCountdown(id, isInterested, expiryDateTime);
        pickGiftImage(giftSentByMe, giftSentToMe);


        // Set after binding, so the like, pass and send handlers target the match now on screen,
        // with any earlier gift choice dropped.
        matchId = id;
        selectedGiftId = 0;
        selectedGiftAmount=0;
    }

    private void populateViews() {

        // setupPager reads photos, which setPhotos has just replaced with the current match's
        // list.
        setupPager();

        userInfoText.setText(userInfoString);
        educInfoText.setText(educationString);
        workInfoText.setText(workString);

        // Glide is called only with a non-empty URL; a load failure falls back to the rose
        // drawable. Without a gift the previous match's image is cleared.
        if(!giftImageUrl.trim().isEmpty()){
            Glide.with(this)
                    .asBitmap()
                    .load(giftImageUrl)
                    .apply(RequestOptions.centerCropTransform().error(R.drawable.redrose).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(giftSentImage);
        } else {
            Glide.with(this).clear(giftSentImage);
        }

        setupInterests();

    }

    private void setupPager() {

        // Dots are drawn before the adapter is set, with the first page marked active.
        updateDots(0);

        SlideImageAdapter adapter = new SlideImageAdapter(getActivity(), photos);
        photoPager.setAdapter(adapter);

        photoPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, final float position) {
                // Pages rotate around the Y axis by -20 degrees per page offset; for example,
                // position 0.5 gives -10 degrees and the centred page (0) stays flat.
                page.setRotationY(position * -20);
            }
        });

    }

    /**
     * One dot per photo, recreated on every call; only the first entry of each color array is
     * used.
     */
    private void updateDots(int position) {

        pagerDots = new TextView[photos.size()];
        int[] colorsActive = getResources().getIntArray(R.array.array_pager_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_pager_inactive);

        dotsLayout.removeAllViews();

        for(int i = 0; i<pagerDots.length; i++){
            pagerDots[i] = new TextView(getActivity());
            // A bullet character followed by a space, which keeps the dots apart in the horizontal
            // row.
            pagerDots[i].setText(Html.fromHtml("\u2022")+" ");
            pagerDots[i].setTextSize(25);
            pagerDots[i].setTextColor(colorsInactive[0]);
            dotsLayout.addView(pagerDots[i]);
        }

        // Guards against a match with no photos, where the array is empty and no dot can be
        // highlighted.
        if(pagerDots.length > 0 ) {
            pagerDots[position].setTextColor(colorsActive[0]);
        }
    }

    /**
     * Only the ten fixed hobbies can appear, in this list's order, and only when a name in the
     * match's set matches exactly, case included. For example, "Reading,Cooking" shows Cooking,
     * then Reading, and unknown names are dropped.
     */
    private void setupInterests() {
        String[] hobbies = {"Dancing","Gymnastic","Cooking","Painting","Gaming","Traveling","Photography","Reading","Shopping","Gardening"};
        // This array runs parallel to hobbies, so each image must stay at the same index as its
        // name.
        int[] hobbyImages = {R.drawable.dancing,R.drawable.gym,R.drawable.cooking,R.drawable.painting,R.drawable.gaming,R.drawable.travel,R.drawable.photography,R.drawable.reading,R.drawable.shopping,R.drawable.garden};

        ArrayList<String> myHobbies = new ArrayList<>();
        ArrayList<Integer> myHobbiesImages = new ArrayList<>();

        for (int hobbyNo = 0; hobbyNo < hobbies.length; hobbyNo++){
            if(interests.contains(hobbies[hobbyNo])){
                myHobbies.add(hobbies[hobbyNo]);
                myHobbiesImages.add(hobbyImages[hobbyNo]);
            }
        }


        interestsRecycler.setHasFixedSize(true);
        interestsRecycler.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
        interestsRecycler.setItemAnimator(new DefaultItemAnimator());
        interestsRecycler.setNestedScrollingEnabled(false);

        MyCompleteProfileInterestsAdapter interestAdapter = new MyCompleteProfileInterestsAdapter(getActivity(), myHobbies, myHobbiesImages);
        interestsRecycler.setAdapter(interestAdapter);
    }

    /**
     * Builds three lines: full name, then age, height and religion, then city.
     */
    private void buildUserInfo(String name, String lastName, int age, String height, String religion, String city) {
        userInfoString = name+" "+lastName+"\n"+
                age+", "+height + " " + religion + "\n" + city;
    }

    private void buildEducation( String college, String degree) {
        // Compares against the viewing user's own onboarding step, not the match's profile, so the
        // same placeholder shows for every match until the user's step reaches 3.
        if(onboardingStep < 3) {
            educationString = "Complete your profile to unlock education";
        }else {
            educationString = degree+", "+college;
        }
    }

    /**
     * With step 4 or more: a job of "Working" gives "designation, company" plus the salary line,
     * or an empty line when the salary is null. Any other job with a blank salary shows the job
     * alone, or "Not Working" when it is null. Any other job with a salary gives the same
     * designation, company and salary form. For example, a job of "Student" with salary "" gives
     * "Student".
     */
    private void buildWork(String company, String designation, String salary, String job) {

        if(onboardingStep < 4) {
            workString = "Complete your profile to unlock work";
        }else {
            if(job == null || !job.equals("Working")) {
                if(salary == null || salary.trim().isEmpty()){
                    if(job == null){
                        job = "Not Working";
                    }
                    workString = job;
                }else{
                    workString = designation + ", " + company + "\n" + salary;
                }
            }else{
                workString = designation + ", " + company + "\n" + (salary == null ? "" : salary);
            }
        }
    }

    private void parseInterests(String interestsString) {

        // split always returns at least one element for a non-null string, so the first branch is
        // taken. An empty string yields a set holding only "", which matches no hobby, and spaces
        // after commas are kept, so " Cooking" would not match.
        String[] myHobbies = interestsString.split(",");
        interests = myHobbies.length > 0 ? new HashSet<>(Arrays.asList(myHobbies)) : new HashSet<String>();

    }

    private void setPhotos(ArrayList<PhotoModel> photoArraylist) {
        // Keeps the match's own list; setupPager hands it to the adapter and updateDots sizes the
        // dots from it.
        photos = photoArraylist;
    }

    private void pickGiftImage(GiftSentResponse giftSentByMe, GiftSentResponse giftSentToMe) {
        // A gift id of 0 means no gift. A gift sent by this user takes precedence over one
        // received; with neither the URL is emptied, so no earlier match's gift carries over.
        if (giftSentByMe.getGiftId() != 0) {
            giftImageUrl = giftSentByMe.getImageUrl();
        } else if(giftSentToMe.getGiftId() !=0){
            giftImageUrl = giftSentToMe.getImageUrl();
        } else {
            giftImageUrl = "";
        }
    }

    // Marks the match as seen on first load, otherwise starts the countdown until the match expires.
    private void handleCountdown(int id, int isInterested, String expiryDateTime) {
        // The previous match's countdown stops here, also when this one's waits for the isSeen reply.
        if (countDown != null) countDown.cancel();
        /* -1 is for first time loaded */
        if (isInterested == -1){
            /* update isSeen in server */
            MatchService matchService = new MatchService(this);
            matchService.updateIsSeen(getActivity(), id);

        } else {
            /* Update the UI with timer */
            Timestamp match_expiry_timestamp = Timestamp.valueOf(expiryDateTime);
            // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
            // IllegalArgumentException otherwise; the time is read in the device's default time
            // zone.
            long milliseconds = match_expiry_timestamp.getTime();

            // The remaining time is the expiry minus now. If the expiry has already passed, this
            // is zero or negative, and the timer finishes at once, showing 00:00:00.
            countDown = new CountDown(milliseconds - System.currentTimeMillis(), 1000, false);
            countDown.start();

        }
    }

    /**
     * Shows the time left as HH:MM:SS each second in timerText. When created with skipAd,
     * finishing also clears the container and destroys the ad view.
     */
    public class CountDown extends CountDownTimer {

        boolean skipAd;
        public CountDown(long millisInFuture, long countDownInterval, boolean skipAd) {
            super(millisInFuture, countDownInterval);
            this.skipAd = skipAd;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // For example, 3,725,000 ms gives 3725 s, which becomes 62 min 5 s, then 1 h 2 min,
            // shown as "01:02:05". Hours are not wrapped at 24, so two days shows 48 hours.
            long seconds = millisUntilFinished / 1000;
            long minutes = 0;
            long hours = 0;
            if (seconds >= 60) {
                minutes = seconds / 60;
                seconds = seconds % 60;
            }
            if(minutes >= 60) {
                hours = minutes / 60;
                minutes = minutes % 60;
            }

            String time = String.format("%02d", hours)+":";
            time += String.format("%02d", minutes)+":";
            time += String.format("%02d", seconds);
            timerText.setText(time);
        }

        @Override
        public void onFinish() {
            timerText.setText("00:00:00");

            if(skipAd) {
                containerHolder[0].removeAllViews();
                try {
                    adView.destroy();
                } catch (Exception e) {
                }
            }

        }
    }

    private Boolean hasEnoughCoins() {

        // Reads the stored coin count rather than the label, so it reflects the last count saved
        // from a server reply.
        int coinLeft = new UserMigration().getCoinLeft();

        //user do have enough coins
        if(coinLeft >= selectedGiftAmount){
            return true;
        }

        //user does not have enough coins
        Config.toastLongMessage(getActivity(),"You are running out of coins. Get more coin by clicking the coin icon :). You can earn coin by watching the ads as well.");
        return false;
    }

    /**
     * This callback and the later empty ones are required by MatchServiceInterface and do nothing
     * on this screen.
     */
    @Override
    public void nextMatchTime(JsonObject errorObject) {

    }

    @Override
    public void updateMatchFinished(JsonObject matchObject, JsonObject responseObject) {
        MatchMigration matchMigration = new MatchMigration();
        UserMigration userMigration = new UserMigration();

        // The request's "fields" value tells which kind of update this reply answers, isSeen or
        // isInterested.
        if(matchObject.get("fields").getAsString().equals("isSeen")) {

            /* Update the UI with timer */
            Timestamp match_expiry_timestamp = Timestamp.valueOf(responseObject.get("expiryDateTime").getAsString());
            long milliseconds = match_expiry_timestamp.getTime();

            // The old timer is cancelled before being replaced, so two timers never write to the
            // same text.
            if (countDown != null) countDown.cancel();
            countDown = new CountDown(milliseconds - System.currentTimeMillis(), 1000, false);
            countDown.start();

            // Storing the reply keeps the local match record in step with the server, including
            // the expiry that was just displayed.
            matchMigration.updateIsSeen(responseObject);

        } else if(matchObject.get("fields").getAsString().equals("isInterested")) {

            // The reply carries both the updated match and the new coin balance; the label is
            // refreshed from storage after the balance is saved.
            matchMigration.updateIsInterested(responseObject);
            userMigration.updateCoinLeft(responseObject);
            LoggedInActivity.coinsLeft.setText(String.valueOf(userMigration.getCoinLeft()));


            // Advancing both counters together keeps the next index and the badge count in step;
            // showBadge then binds matches.get(matchIndex) or leaves the screen.
            matchIndex++;
            answeredCount++;
            showBadge();

        }
    }

    @Override
    public void getSampleMatchesFinished() {

    }

    @Override
    public void getMatchesFinished(String nextMatchId, String nextMatchName, String nextMatchPhotoUrl, int newMatchCount) {

    }

    @Override
    public void getAndStoreProfileOfMatchFinished(String matchId, String matchTitle, String matchPhotoUrl, int status, int isDefaultPosition) {

    }

    /**
     * Allows a single choice: each click clears every flag, marks the clicked row and copies its
     * id and price into the fragment's selection fields.
     */
    private class GiftSelectListener implements OnClickListener {

        private final Context context;
        /**
         * This is the same array the adapter holds, so changing it here changes what the adapter
         * draws.
         */
        private boolean[] selected;
        private final ArrayList<GiftModel> gifts;

        private GiftSelectListener(Context context, ArrayList<GiftModel> gifts, boolean[] selected) {
            this.context = context;
            this.selected = selected;
            this.gifts = gifts;
        }

        @Override
        public void onClick(View view) {
            // Reset the selected flags
            Arrays.fill(selected, false);

            //And now, select only the one we are interested in
            int itemPosition = giftsRecycler.getChildPosition(view);

            // NO_POSITION means the clicked view is no longer a child of the list, so nothing is
            // selected and the previous gift id and amount are left as they were.
            if (itemPosition != RecyclerView.NO_POSITION) {
                selected[itemPosition] = true;

                // The send handler and hasEnoughCoins read these fields when the user confirms the
                // gift.
                selectedGiftId = gifts.get(itemPosition).getId();
                selectedGiftAmount = gifts.get(itemPosition).getAmount();

                //We need to notify the view about the dataset changed
                giftsRecycler.getAdapter().notifyDataSetChanged();
            }
        }
    }


/**
 * Clean-up when the fragment's view is torn down, while the fragment itself may stay alive.
 */
@Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown writes to this view; a recreated view starts its own.
        if (countDown != null) countDown.cancel();
        // Clearing the static listener drops its hold on this dialog's activity, gift list and
        // flags once the view is gone.
        giftClickListener = null;

        Runtime.getRuntime().freeMemory();
    }

}
