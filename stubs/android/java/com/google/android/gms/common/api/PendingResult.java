/*
 * Stand-in for Play services' pending result (com.google.android.gms.common.api): written from the
 * app's callers only. The stand-in's results are ready when made, so await returns at once.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
