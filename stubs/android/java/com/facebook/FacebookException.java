/*
 * Stand-in for the Facebook SDK's error (com.facebook): written from the app's callers only.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
