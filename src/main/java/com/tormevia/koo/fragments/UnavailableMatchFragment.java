/*
 * Shows a countdown to the user's next match time on the timer button. Creating the view sets up
 * the activity's bars and coin counter, then asks MatchService for that time. The nextMatchTime
 * callback parses it and starts a CountDown that ticks once a second, writing hours, minutes and
 * seconds onto the button, and writes Finish when time runs out. The other MatchService callbacks
 * are left empty on this screen.
 */
package com.tormevia.koo.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.tormevia.koo.R;
import com.tormevia.koo.activities.LoggedInActivity;
import com.tormevia.koo.interfaces.MatchServiceInterface;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.services.MatchService;

import java.sql.Timestamp;

public class UnavailableMatchFragment extends Fragment implements MatchServiceInterface {
    AppCompatButton timerButton;
    /**
     * These fields are recomputed from scratch on every tick.
     */
    long hoursLeft, minutesLeft, secondsLeft;
    CountDown countDown;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unavailable_match, container, false);
        timerButton = view.findViewById(R.id.timer);
        LoggedInActivity.floatingActionButton.setVisibility(View.GONE);
        LoggedInActivity.bottomNavigation.setVisibility(View.VISIBLE);
        UserMigration user = new UserMigration();
        LoggedInActivity.coinsLeft.setText(String.valueOf(user.getCoinLeft()));
        MatchService matchService = new MatchService(this);
        matchService.getNextMatchTime();
        return view;
    }

    @Override
    public void nextMatchTime(JsonObject result) {
        // Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...], reads it in the
        // device's default time zone, and throws IllegalArgumentException for any other form.
        Timestamp ts = Timestamp.valueOf(result.get("nextMatchTime").getAsString());
        long time = ts.getTime();
        // The countdown length is the gap from now in milliseconds. A time already past gives zero
        // or less, and CountDownTimer then calls onFinish without ticking.
        countDown = new CountDown(time - System.currentTimeMillis(), 1000);
        countDown.start();
    }

    public class CountDown extends CountDownTimer {
        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, minutes and seconds. For example,
            // 3725000 ms gives 3725 s, which becomes 62 min and 5 s, then 1 h, 2 min and 5 s.
            secondsLeft = millisUntilFinished / 1000;
            minutesLeft = 0;
            hoursLeft = 0;
            if (secondsLeft >= 60) {
                minutesLeft = secondsLeft / 60;
                secondsLeft = secondsLeft % 60;
            }
            if (minutesLeft >= 60) {
                hoursLeft = minutesLeft / 60;
                minutesLeft = minutesLeft % 60;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Come Back in ");
            stringBuilder.append(String.format("%02d", hoursLeft) + ":");
            stringBuilder.append(String.format("%02d", minutesLeft) + ":");
            stringBuilder.append(String.format("%02d", secondsLeft));
            timerButton.setText(stringBuilder);
        }

        @Override
        public void onFinish() {
            timerButton.setText("Finish");
        }
    }

    /**
     * Left empty here, because this screen only needs the next-match time.
     */
    @Override
    public void updateMatchFinished(JsonObject matchObject, JsonObject responseObject) {

    }

    @Override
    public void getMatchesFinished(String nextMatchId, String nextMatchName, String nextMatchPhotoUrl, int newMatchCount) {

    }

    @Override
    public void getAndStoreProfileOfMatchFinished(String matchId, String matchTitle,
                                                  String matchPhotoUrl, int status, int isDefaultPosition) {

    }

    @Override
    public void getSampleMatchesFinished() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown writes to this view; a recreated view fetches the time and starts its own.
        if (countDown != null) countDown.cancel();
        Runtime.getRuntime().freeMemory();
    }
}
