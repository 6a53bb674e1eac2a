package com.google.android.exoplayer.upstream;

import android.content.Context;

/** Stand-in for ExoPlayer r1's DefaultUriDataSource: file, asset, content or HTTP by the URI's scheme. */
public final class DefaultUriDataSource implements DataSource {
    private final String userAgent;

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.userAgent = userAgent;
    }
}
