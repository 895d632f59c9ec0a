/*
 * Stand-in for the Facebook SDK's user profile (com.facebook): written from the app's callers only,
 * which only fetch it. There is a profile while there is a current access token.
 */
package com.facebook;

public final class Profile {

    private Profile() {
    }

    public static Profile getCurrentProfile() {
        return AccessToken.getCurrentAccessToken() != null ? new Profile() : null;
    }
}
