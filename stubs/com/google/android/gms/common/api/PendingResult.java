package com.google.android.gms.common.api;

/** Stand-in for Play Services' PendingResult: a call's outcome, handed to a callback. */
public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
