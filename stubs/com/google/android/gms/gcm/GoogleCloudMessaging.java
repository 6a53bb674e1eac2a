package com.google.android.gms.gcm;

/** Stand-in for Play Services' GoogleCloudMessaging: the token scope name. */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
