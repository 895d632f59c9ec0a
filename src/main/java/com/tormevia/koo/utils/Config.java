package com.tormevia.koo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tormevia.koo.R;
import com.tormevia.koo.activities.AppExplainerActivity;
import com.tormevia.koo.activities.BasicProfileActivity;
import com.tormevia.koo.activities.BlockedProfileActivity;
import com.tormevia.koo.activities.DisapprovedProfileActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.fragments.AvailableConnectedFragment;
import com.tormevia.koo.fragments.AvailableHistoryFragment;
import com.tormevia.koo.fragments.AvailableMatchFragment;
import com.tormevia.koo.fragments.EducationProfileFragment;
import com.tormevia.koo.fragments.InterestsProfileFragment;
import com.tormevia.koo.fragments.MyCompleteProfileFragment;
import com.tormevia.koo.fragments.MyIncompleteProfileFragment;
import com.tormevia.koo.fragments.PhotoProfileFragment;
import com.tormevia.koo.fragments.UnavailableConnectedFragment;
import com.tormevia.koo.fragments.UnavailableHistoryFragment;
import com.tormevia.koo.fragments.UnavailableMatchFragment;
import com.tormevia.koo.fragments.WorkProfileFragment;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.UserModel;

import java.util.regex.Pattern;

/**
 * Shared helpers: toasts, logging, the contact-detail check and the screen router.
 */
public class Config {

    /**
     * verificationStatus values: 0 pending, 1 approved, 2 disapproved.
     */
    private static final int VERIFICATION_DISAPPROVED = 2;

    /**
     * Onboarding steps run 0 basic (an activity), 1 photo, 2 education, 3 work, 4 interests; 5 or
     * more is a complete profile.
     */
    private static final int ONBOARDING_COMPLETE = 5;

    // 10 or more digits, optionally after a "+" and separated by spaces or dashes.
    private static final Pattern PHONE = Pattern.compile("\\+?\\d(?:[\\s-]*\\d){9,}");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Pattern LINK = Pattern.compile(
            "(?i)(https?://|www\\.)\\S+|\\b[a-z0-9-]+\\.(com|net|org|in|io|co|me|info|biz|app|xyz)\\b");

    public Config() {
    }

    public static void toastShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastLongMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void logd(String tag, String message) {
        Log.d(tag, message);
    }

    public void setLogMessage(String message) {
        logd("errorE", message);
    }

    public static void hideNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * True when the text carries contact details: a phone number, an e-mail address or a link.
     */
    public static boolean isInvalidMessage(String message) {
        return PHONE.matcher(message).find() || EMAIL.matcher(message).find() || LINK.matcher(message).find();
    }

    /**
     * Screens 0 to 3 load LoggedInActivity's tab 0 match, 1 chat, 2 profile or 3 history into its
     * fragment container. Screen -1 routes from the stored user: explainer when logged out, then
     * blocked, disapproved, the next onboarding step, and LoggedInActivity once complete.
     */
    public void screenLoader(int screen, Activity activity, Class<?> caller) {
        if (screen >= 0) {
            loadFragment(activity, tabFragment(screen));
            return;
        }
        UserMigration userMigration = new UserMigration();
        int onboardingStep = userMigration.getOnboardingStep();
        Intent intent;
        if (!new UserModel().isUserLoggedIn()) {
            intent = new Intent(activity, AppExplainerActivity.class);
        } else if (userMigration.getIsBlocked() == 1) {
            intent = new Intent(activity, BlockedProfileActivity.class);
        } else if (userMigration.getVerificationStatus() == VERIFICATION_DISAPPROVED
                && caller != DisapprovedProfileActivity.class) {
            // Its "update" button comes back here and then goes on to the profile.
            intent = new Intent(activity, DisapprovedProfileActivity.class);
        } else if (onboardingStep == 0) {
            intent = new Intent(activity, BasicProfileActivity.class);
        } else if (activity instanceof LoggedInActivity) {
            if (onboardingStep < ONBOARDING_COMPLETE) {
                loadFragment(activity, stepFragment(onboardingStep));
            } else {
                LoggedInActivity.bottomNavigation.setCurrentItem(2, false);
                loadFragment(activity, tabFragment(2));
            }
            return;
        } else {
            // The profile tab while onboarding is open or after a profile edit, else matches.
            boolean profileTab = onboardingStep < ONBOARDING_COMPLETE
                    || caller == BasicProfileActivity.class || caller == DisapprovedProfileActivity.class;
            intent = new Intent(activity, LoggedInActivity.class);
            intent.putExtra("defaultTab", profileTab ? 2 : 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        if (activity instanceof AppExplainerActivity) {
            activity.finish();
        }
    }

    private Fragment tabFragment(int screen) {
        MatchMigration matchMigration = new MatchMigration();
        switch (screen) {
            case 0:
                if (matchMigration.getNumberOfMatches() > 0) return new AvailableMatchFragment();
                return new UnavailableMatchFragment();
            case 1:
                if (matchMigration.getNumberOfConnectedMatches() > 0) return new AvailableConnectedFragment();
                return new UnavailableConnectedFragment();
            case 2:
                if (new UserMigration().getOnboardingStep() >= ONBOARDING_COMPLETE) return new MyCompleteProfileFragment();
                return new MyIncompleteProfileFragment();
            default:
                if (matchMigration.getNumberOfHistoryMatches() > 0) return new AvailableHistoryFragment();
                return new UnavailableHistoryFragment();
        }
    }

    private Fragment stepFragment(int onboardingStep) {
        switch (onboardingStep) {
            case 1:
                return new PhotoProfileFragment();
            case 2:
                return new EducationProfileFragment();
            case 3:
                return new WorkProfileFragment();
            default:
                return new InterestsProfileFragment();
        }
    }

    /**
     * Replaces the content of LoggedInActivity's container. Edit screens opened from the profile
     * sit on the back stack, so it is cleared first; Back must not bring them over this screen.
     */
    private void loadFragment(Activity activity, Fragment fragment) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragmentManager.beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();
    }
}
