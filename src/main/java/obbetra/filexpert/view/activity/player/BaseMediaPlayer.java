/*
 * Wraps a nullable Android MediaPlayer with start, pause, stop and position calls that do nothing
 * when no player exists and log IllegalStateException instead of throwing it. The constructor
 * keeps the path and network URI from a PlayerConfig. Within this class the mediaPlayer field is
 * never assigned a player; it is only cleared in stopPlayback. The listener callbacks mostly log:
 * onError resets the player and reports the error as unhandled, and onInfo only logs the info
 * code.
 */
package obbetra.filexpert.view.activity.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Basic media player
 */
public class BaseMediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
  private static final String TAG = BaseMediaPlayer.class.getSimpleName();
  protected Context context;
  protected String path;
  protected Uri uri;
  protected PlayerListener listener;
  /**
   * Last value computed by getPosition; every call resets it to 0 first.
   */
  protected int position = 0;
  protected MediaPlayer mediaPlayer;

  /**
   * Only mediaPath and netUri are taken from the config; its other fields are not read here.
   */
  public BaseMediaPlayer(Context context, PlayerConfig config, PlayerListener listener) {
    this.context = context;
    this.path = config.mediaPath;
    this.uri = config.netUri;
    this.listener = listener;
  }

  protected void startPlayback() {
    Log.d(TAG, "start");
    if (mediaPlayer != null) {
      try {
        mediaPlayer.start();
      } catch (IllegalStateException e) {
        Log.e(TAG, "start ", e);
      }
    }
  }

  protected void pausePlayback() {
    if (mediaPlayer != null) {
      try {
        mediaPlayer.pause();
      } catch (IllegalStateException e) {
        Log.e(TAG, "pause", e);
      }
    }
  }

  protected void stopPlayback() {
    if (mediaPlayer != null) {
      try {
        // Release frees the native player, and a released instance can't be started again, so the
        // field is cleared afterwards.
        mediaPlayer.stop();
        mediaPlayer.release();
      } catch (IllegalStateException e) {
        Log.e(TAG, "stop ", e);
      }
      // The field is cleared even when stop throws, so any later call on this object becomes a
      // no-op.
      mediaPlayer = null;
    }
  }

  /**
   * Reports one second behind the real position: 5000 ms gives 4000. With no player it returns 0,
   * and a position under 1000 ms gives a negative value.
   */
  protected Integer getPosition() {
    position = 0;
    if (mediaPlayer != null) {
      position = mediaPlayer.getCurrentPosition() - 1000;
    }
    return position;
  }

  protected boolean isPlaying() {
    // A missing player counts as not playing.
    return (mediaPlayer != null) ? mediaPlayer.isPlaying() : false;
  }

  @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {

  }

  @Override public void onCompletion(MediaPlayer mp) {
    Log.d(TAG, "onCompletion");
  }


  @Override public void onPrepared(MediaPlayer mp) {
    Log.d(TAG, "onPrepared");
  }

  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    try {
      // Reset returns the player to the Idle state, so it must be given a source and prepared
      // again before it can play.
      mp.reset();
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "onError", e);
    } catch (IllegalStateException e) {
      Log.e(TAG, "onError", e);
    }
    switch (what) {
      case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        Log.e(TAG, "MEDIA_ERROR_SERVER_DIED");
        break;
      case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
        // The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.
        Log.e(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
        break;
      case MediaPlayer.MEDIA_ERROR_UNKNOWN:
        Log.e(TAG, "MEDIA_ERROR_UNKNOWN");
        break;
      case MediaPlayer.MEDIA_ERROR_IO:
        // File or network related operation errors.
        Log.e(TAG, "MEDIA_ERROR_IO");
        break;
      case MediaPlayer.MEDIA_ERROR_MALFORMED:
        // Bitstream is not conforming to the related coding standard or file spec.
        Log.e(TAG, "MEDIA_ERROR_MALFORMED");
        break;
      case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
        // Some operation takes too long to complete, usually more than 3-5 seconds.
        Log.e(TAG, "MEDIA_ERROR_TIMED_OUT");
        break;
      case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
        // Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.
        Log.e(TAG, "MEDIA_ERROR_UNSUPPORTED");
        break;
    }

    // Returning false tells MediaPlayer the error was not handled, and MediaPlayer then calls its
    // OnCompletionListener.
    return false;
  }

  @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
    switch (what) {
      case MediaPlayer.MEDIA_INFO_UNKNOWN:
        Log.d(TAG, "MEDIA_INFO_UNKNOWN");
        break;
      case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
        break;
      case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
        Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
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
      case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
        Log.d(TAG, "MEDIA_INFO_NOT_SEEKABLE");
        break;
      case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
        Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
        break;
    }
    // Returning false marks every info code as not handled; each one is only logged.
    return false;
  }

  /**
   * Callback through which a player reports numeric events to its host; VideoViewActivity maps the
   * codes to actions.
   */
  public interface PlayerListener {
    void onPlayerEvent(int event);
  }
}
