package com.google.firebase.analytics;

import android.content.Context;

/** Stand-in for Firebase Analytics: user properties are not reported anywhere. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void setUserProperty(String name, String value) {
    }
}
