package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

/** Stand-in for Play Services' InstanceID: no token is issued without Play Services. */
public class InstanceID {
    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("Play Services are not available");
    }
}
