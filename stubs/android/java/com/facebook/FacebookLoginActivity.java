/*
 * Stand-in for the Facebook SDK's login screen (com.facebook): Facebook's servers are not
 * available. Started by LoginManager.logInWithReadPermissions, it shows nothing and finishes at
 * once: RESULT_OK with the user id and token from the system properties koo.facebook.userId and
 * koo.facebook.token (and the asked permissions as granted), or RESULT_CANCELED when
 * koo.facebook.userId is missing or empty.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookLoginActivity extends Activity {

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = System.getProperty("koo.facebook.userId", "");
        if (userId.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_USER_ID, userId);
            data.putExtra(EXTRA_TOKEN, System.getProperty("koo.facebook.token", ""));
            data.putStringArrayListExtra(EXTRA_PERMISSIONS,
                    getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
