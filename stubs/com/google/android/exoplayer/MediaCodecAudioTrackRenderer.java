package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.drm.DrmSessionManager;

/** Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: holds what it is built with. */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public interface EventListener {
    }

    final SampleSource source;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector selector,
            DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
            EventListener eventListener, AudioCapabilities audioCapabilities, int streamType) {
        this.source = source;
    }
}
