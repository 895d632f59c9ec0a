package com.tormevia.koo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tormevia.koo.activities.BasicProfileActivity;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.migrations.MatchMigration;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do on screen, shared between them. */
final class Screens {
    private Screens() {
    }

    /** Lays a list out on a 1080x1920 screen, so that its rows exist. */
    static <T extends View> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Binds the rows again at once, as a list does when its data changed. */
    static void rebound(RecyclerView list) {
        list.getAdapter().notifyDataSetChanged();
        laidOut(list);
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Loads an image as the app's lists do (a centre-cropped bitmap, size by size) and waits for it.
     * Glide joins a load of the same image that is still running instead of starting another, so
     * once this returns, that load has landed wherever it still goes.
     */
    static Bitmap loaded(AppHost host, String url, int size) {
        Bitmap[] loaded = {null};
        Glide.with(host.current()).asBitmap().load(url).apply(RequestOptions.centerCropTransform())
                .into(new SimpleTarget<Bitmap>(size, size) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        loaded[0] = bitmap;
                    }
                });
        host.waitFor("the image " + url, () -> loaded[0] != null);
        return loaded[0];
    }

    /** The bitmap an image view shows, or null. */
    static Bitmap shown(ImageView image) {
        Drawable drawable = image.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The drawable resource an image view shows, or 0. */
    static int shownResource(ImageView image) {
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * An address of the image at url that no test has loaded yet, so Glide, whose caches outlive a
     * test, fetches it.
     */
    static String fresh(String url) {
        return url + "?" + System.nanoTime();
    }

    /** The fragment in LoggedInActivity's container. */
    static Fragment fragment(AppHost host) {
        return host.current(LoggedInActivity.class).getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Waits until the match on the match tab is stored as seen, as a user looks at a match before
     * answering it: the reply to the app's isSeen request stores the match as unanswered, so an
     * answer sent before that reply is back can be overwritten by it.
     */
    static void seen(AppHost host) {
        int id = ReflectionHelpers.getField(fragment(host), "matchId");
        host.waitFor("match " + id + " seen", () -> !new MatchMigration().getMatch(id).getSeenDateTime().isEmpty());
    }

    /** Taps a tab of LoggedInActivity's bottom navigation. */
    static void tab(AppHost host, int position) {
        LoggedInActivity.bottomNavigation.getViewAtPosition(position).performClick();
        host.settle();
    }

    /** The badge on a tab of LoggedInActivity's bottom navigation. */
    static String badge(int tab) {
        View item = LoggedInActivity.bottomNavigation.getViewAtPosition(tab);
        return ((TextView) item.findViewById(R.id.bottom_navigation_notification)).getText().toString();
    }

    /** A new user signs in and saves the basic information (onboarding step 1), then the shell follows. */
    static void pastBasicInformation(AppHost host, String facebookId) {
        BasicProfileActivity basic = (BasicProfileActivity) host.loginAs(facebookId);
        ((EditText) basic.findViewById(R.id.city)).setText("Pune");
        ((EditText) basic.findViewById(R.id.height)).setText("5'9");
        ((EditText) basic.findViewById(R.id.religion)).setText("Hindu");
        basic.findViewById(R.id.next).performClick();
        host.waitFor("the logged-in shell", () -> host.current() instanceof LoggedInActivity);
    }
}
