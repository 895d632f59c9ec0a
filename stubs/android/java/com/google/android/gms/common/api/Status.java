/*
 * Stand-in for Play services' call status (com.google.android.gms.common.api): written from the
 * app's callers only.
 */
package com.google.android.gms.common.api;

/**
 * Call status whose isSuccess accepts only code 0, unlike Play services, which also counts
 * negative codes as success.
 */
public final class Status {

    public static final Status SUCCESS = new Status(0, "SUCCESS");

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
