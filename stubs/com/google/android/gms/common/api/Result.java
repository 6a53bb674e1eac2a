package com.google.android.gms.common.api;

/** Stand-in for Play Services' Result: the outcome of a call. */
public interface Result {
    Status getStatus();
}
