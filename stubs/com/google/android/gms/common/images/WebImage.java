package com.google.android.gms.common.images;

import android.net.Uri;

/** Stand-in for Play Services' WebImage: an image at a URL. */
public final class WebImage {
    private final Uri mUrl;

    public WebImage(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }
}
