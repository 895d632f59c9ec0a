/*
 * Stand-in for the Facebook SDK's result router (com.facebook): written from the app's callers
 * only. onActivityResult turns the answer of FacebookLoginActivity (request code
 * LoginManager.REQUEST_CODE) into a LoginResult for the registered callback: RESULT_OK makes the
 * access token current and calls onSuccess, RESULT_CANCELED calls onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashSet;

public class CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Called by LoginManager.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> loginCallback) {
        this.loginCallback = loginCallback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            AccessToken accessToken = new AccessToken(
                    data.getStringExtra(FacebookLoginActivity.EXTRA_TOKEN),
                    data.getStringExtra(FacebookLoginActivity.EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(accessToken);
            ArrayList<String> permissions =
                    data.getStringArrayListExtra(FacebookLoginActivity.EXTRA_PERMISSIONS);
            loginCallback.onSuccess(new LoginResult(accessToken, permissions == null
                    ? new HashSet<String>() : new HashSet<>(permissions)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("Login failed"));
        }
        return true;
    }
}
