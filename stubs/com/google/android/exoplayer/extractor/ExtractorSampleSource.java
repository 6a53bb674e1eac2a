package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

/** Stand-in for ExoPlayer r1's ExtractorSampleSource: the media at a URI, read through a data source. */
public final class ExtractorSampleSource implements SampleSource {
    public interface EventListener {
    }

    private final Uri uri;
    private final DataSource dataSource;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    public Uri getUri() {
        return uri;
    }
}
