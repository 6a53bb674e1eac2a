package com.google.android.gms.cast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Cast's RemoteMediaPlayer. No receiver answers here: every request ends with
 * a failed status and no media status is ever known.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    /** The outcome of a media channel request. */
    public interface MediaChannelResult extends Result {
    }

    private OnStatusUpdatedListener statusListener;

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    public String getNamespace() {
        return "urn:x-cast:com.google.cast.media";
    }

    public MediaStatus getMediaStatus() {
        return null;
    }

    public long getStreamDuration() {
        return 0;
    }

    public long getApproximateStreamPosition() {
        return 0;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }

    private static PendingResult<MediaChannelResult> refused(GoogleApiClient client) {
        if (client == null) {
            throw new IllegalArgumentException("no client");
        }
        return Cast.failed((MediaChannelResult) new MediaChannelResult() {
            public Status getStatus() {
                return new Status(ConnectionResult.SERVICE_MISSING);
            }
        });
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return refused(client);
    }

    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo info, boolean autoplay) {
        return refused(client);
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        return refused(client);
    }

    public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
        return refused(client);
    }

    public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
        return refused(client);
    }

    public PendingResult<MediaChannelResult> stop(GoogleApiClient client) {
        return refused(client);
    }
}
