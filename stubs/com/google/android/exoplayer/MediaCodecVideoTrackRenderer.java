package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

/** Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer: holds what it is built with. */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    final SampleSource source;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector selector,
            int scalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        this.source = source;
    }
}
