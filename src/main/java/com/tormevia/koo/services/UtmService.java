/*
 * Receives a broadcast carrying a "referrer" extra, pulls the source value out of it, stores it
 * through UserMigration and, when a user is logged in and the value is not blank, posts it as a
 * referral through UserService. The value is the text after the first "=" (encoded or plain) and
 * before the next "&". A referrer with no separator throws an index error, which is caught,
 * printed and reported to FirebaseCrash instead of ending the receiver.
 */
package com.tormevia.koo.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.crash.FirebaseCrash;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.models.UserModel;

public class UtmService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        try {
            // The outer catch turns a null extras bundle or null referrer into a crash report.
            if (intent.getStringExtra("referrer") != null) {
                String referrerString = extras.getString("referrer");
                String utmSource = "";

                try {
                    // The referrer may come URL-encoded ("%3D") or plain ("="); the plain split is
                    // used only when the encoded one finds no separator.
                    String referrerHolder[] = referrerString.split("%3D");
                    if (referrerHolder.length < 2)
                        referrerHolder = referrerString.split("=");
                    // Example: "utm_source%3Dgoogle%26utm_medium%3Dcpc" splits into three pieces,
                    // and piece 1 is "google%26utm_medium"; with no separator at all there is no
                    // piece 1 and the inner catch reports it.
                    utmSource = referrerHolder[1];

                    try {
                        // Keeps only the text before an encoded or plain "&", so
                        // "google%26utm_medium" and "google&utm_medium" give "google".
                        utmSource = utmSource.split("%26|&")[0];

                        UserMigration userMigration = new UserMigration();
                        // Stored even when blank or when no user is logged in, so it is kept for
                        // later.
                        userMigration.setUtmSource(utmSource);

                        UserModel userModel = new UserModel();
                        // A blank value is stored but not posted.
                        if (userModel.isUserLoggedIn() && !utmSource.trim().isEmpty()) {
                            UserService userService = new UserService();
                            userService.postReferrals(context, utmSource);
                        }

                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        FirebaseCrash.report(new Exception(e));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    FirebaseCrash.report(new Exception(e));
                }

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            FirebaseCrash.report(new Exception(e));
        }
    }
}
