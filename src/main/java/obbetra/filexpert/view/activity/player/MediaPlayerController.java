/*
 * Wraps an Android MediaPlayer held in the player field, guarding start, pause and stop so that
 * calls with no player or in a wrong player state are logged instead of thrown. It listens to its
 * own MediaPlayer callbacks: errors reset the player and log the error code, info codes are
 * logged, and the buffering, completion and prepared events only log or do nothing. The
 * constructor copies the url and uri out of a PlaybackInfo. stop releases the player and clears
 * the field, so afterwards start, pause, isPlaying and getPosition behave as if no player exists.
 */
package obbetra.filexpert.view.activity.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class MediaPlayerController implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = MediaPlayerController.class.getSimpleName();


    protected Uri uri;
    protected String source;
    /**
     * Last value computed by getPosition; zero until then.
     */
    protected int position = 0;
    protected Context context;
    /**
     * Null when no player is active; each method that reads this field checks it for null first.
     */
    protected MediaPlayer player;
    protected ProgressListener listener;

    /**
     * Only stores references; no MediaPlayer is created or prepared here.
     */
    public MediaPlayerController(Context context, PlaybackInfo info, ProgressListener listener) {
        this.context = context;
        this.source = info.url;
        this.uri = info.uri;
        this.listener = listener;

    }

    /**
     * Does nothing without a player; an IllegalStateException from calling start in a state that
     * doesn't allow it is logged and swallowed.
     */
    protected void start() {
        Log.d(TAG, "start");
        if (player != null) {
            try {
                player.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "start ", e);
            }
        }
    }

    protected void pause() {
        if (player != null) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                Log.e(TAG, "pause", e);
            }
        }
    }

    protected void stop() {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop ", e);
            }
            // Cleared even when stop or release threw, so later calls treat the controller as
            // having no player.
            player = null;
        }
    }

    /**
     * Gives the current position in milliseconds less one second, e.g. 5000 ms returns 4000; with
     * no player it sets position to 0 and returns that.
     */
    protected Integer getPosition() {
        position = 0;
        if (player != null) {
            position = player.getCurrentPosition() - 1000;
        }
        return position;
    }

    protected boolean isPlaying() {
        boolean result = false;
        try {
            // Reading the field once into a local keeps the null check and the isPlaying call on
            // the same object.
            final MediaPlayer player = this.player;
            if (player != null && player.isPlaying()) {
                result = true;
            }
        } catch (final IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "isPlaying error msg " + e.getMessage());
        }
        return result;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d(TAG, "onCompletion");
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        try {
            // Resetting returns the player to its idle state, so it has to be set up and prepared
            // again before it can play.
            player.reset();
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "onError", e);
        }

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.e(TAG, "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.e(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.e(TAG, "MEDIA_ERROR_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Log.e(TAG, "MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e(TAG, "MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.e(TAG, "MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.e(TAG, "MEDIA_ERROR_UNSUPPORTED");
                break;
        }

        // Returning false tells MediaPlayer the error was not handled, so it goes on to call its
        // OnCompletionListener.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        // Codes not listed here are ignored without logging, and every code ends in returning
        // false.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.d(TAG, "MEDIA_INFO_BUFFERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.d(TAG, "MEDIA_INFO_BUFFERING_END");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                Log.d(TAG, "MEDIA_INFO_UNKNOWN");
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Log.d(TAG, "onPrepared");
    }
}
