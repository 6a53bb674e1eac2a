/*
 * Background service that shows a floating video window through VideoWindowHelper, started with
 * the current path and seek position that VideoViewActivity sends. Each start command reads those
 * extras, binds ProxyService and, when a path was given, builds a PlayerConfig and shows the
 * window. Window events come back through WindowCallback: they stop the service, switch back to
 * full-screen VideoViewActivity with the window's position and path, or restart the proxy media
 * server. Destroying the service stops the media server, then unbinds and stops ProxyService.
 */
package obbetra.filexpert.view.activity.player;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import obbetra.filexpert.view.activity.player.proxy.ProxyService;

/**
 * Play video in floating window
 */
public class VideoWindowService extends Service {

  private static String TAG = "VideoWindowService";
  private VideoWindowHelper videoWindowHelper;
  private ProxyService proxyService;
  private String mediaPath, netPath;
  private Integer seekPosition;
  private int startId;

  /**
   * Returns null, so the service can only be started, not bound.
   */
  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onDestroy() {
    Log.d(TAG, "onDestroy");
    if (proxyService != null && proxyService.isMediaRunning()) {
      proxyService.stopMediaServer();
    }
    try {
      Intent intent = new Intent(this, ProxyService.class);
      unbindService(proxyConnection);
      stopService(intent);
    } catch (Exception e) {
      Log.e(TAG, "onDestroy:", e);
    }
    super.onDestroy();
  }

  @Override public void onCreate() {
    Log.d(TAG, "onCreate");
    super.onCreate();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(TAG, "onStartCommand");
    // Kept so stopSelf(startId) stops the service only if no newer start request has arrived
    // since.
    this.startId = startId;
    initIntent(intent);
    initView();
    return super.onStartCommand(intent, flags, startId);
  }

  private void initIntent(Intent intent) {
    Log.d(TAG, "initIntent");
    if (intent != null) {
      mediaPath = intent.getStringExtra("video_current_position");
      seekPosition = intent.getIntExtra("video_seek_position", 0);
      if (mediaPath != null && !mediaPath.startsWith("file://")) {
        netPath = mediaPath;
      } else {
        netPath = null;
      }
    }
    // bind proxy
    Intent proxyIntent = new Intent(this, ProxyService.class);
    proxyIntent.putExtra("proxy_service_service", "video_netdisc_service");
    // proxyService is set only once onServiceConnected runs, so the window callback checks it for
    // null.
    bindService(proxyIntent, proxyConnection, BIND_AUTO_CREATE);
  }

  private void initView() {
    Log.d(TAG, "initView");
    // Without a path no window is shown, though the proxy is still bound.
    if (mediaPath != null) {
      PlayerConfig config = new PlayerConfig();
      config.mediaPath = mediaPath;
      if (netPath != null) {
        config.netUri = Uri.parse(netPath);
      }

      config.seekPosition = seekPosition;
      videoWindowHelper = new VideoWindowHelper(this, config, callback);
      videoWindowHelper.showPopupWindow();
    }
  }

  private void startFullscreenPlay() {
    Log.d(TAG, "startFullscreenPlay");
    Intent intent = new Intent(this, VideoViewActivity.class);
    // Starting an activity from a service context requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (videoWindowHelper != null) {
      intent.putExtra("video_seek_position", videoWindowHelper.getPosition());
      mediaPath = videoWindowHelper.getCurrentPath();
      // The window's URI is sent as the network path only when the shared playback state has no
      // valid current path.
      if (!PlaybackState.isCurrentPathValid()) {
        netPath = videoWindowHelper.getCurrentUri();
      } else {
        netPath = null;
      }
    } else {
      mediaPath = null;
      netPath = null;
    }

    if (mediaPath != null) {
      if (mediaPath.startsWith("file://")) {
        mediaPath = mediaPath.replace("file://", "");
        Log.d(TAG, "startFullscreenPlay: mMediaPath is " + mediaPath);
      }

      intent.putExtra("video_current_position", mediaPath);
      // With from_other_app false, the activity builds its playlist from this path rather than
      // from the Intent's data URI.
      intent.putExtra("from_other_app", false);
      intent.putExtra("video_window_play", true);
    }

    if (netPath != null) {
      Log.d(TAG, "startFullscreenPlay: mMediaNetPath is " + netPath);
      if (!netPath.startsWith("file://")) {
        intent.putExtra("video_net_path", netPath);
      }
    }

    startActivity(intent);
  }

  private WindowCallback callback = new WindowCallback() {
    @Override public void onWindowEvent(int event) {
      switch (event) {
        // Codes 0 and 2 close the window service, 1 returns to full-screen playback, and 3
        // restarts the proxy media server.
        case 0:
        case 2:
          stopSelf(startId);
          break;
        case 1:
          startFullscreenPlay();
          // The activity is started before the service stops itself, after the position and path
          // were read from the window helper into its Intent.
          stopSelf(startId);
          break;
        case 3:
          if (proxyService != null) {
            if (proxyService.isMediaRunning()) {
              proxyService.stopMediaServer();
            }
            proxyService.startMediaServer();
          }
          break;
      }
    }
  };

  private ServiceConnection proxyConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      ProxyService.LocalBinder binder = (ProxyService.LocalBinder) service;
      proxyService = binder.getService();
    }

    @Override public void onServiceDisconnected(ComponentName name) {
    }
  };

  public interface WindowCallback {
    void onWindowEvent(int event);
  }
}
