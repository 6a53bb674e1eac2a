package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Play Services' availability check: the services are not on this device. */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
