package com.google.android.gms.cast;

import android.os.Bundle;

/** Stand-in for Google Cast's CastDevice: the device a route's extras name. */
public class CastDevice {
    private final String deviceId;

    CastDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null ? null : new CastDevice(extras.getString("com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID"));
    }

    public String getDeviceId() {
        return deviceId;
    }
}
