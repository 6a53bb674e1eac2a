/*
 * Full-screen video screen that reads what to play from its launch Intent, builds a playlist of
 * paths around it, and then creates one of two players: a VideoPlayerView when proxy playback is
 * chosen, otherwise an ExoPlayerController2. onCreate runs setup in a fixed order: Intent fields,
 * then the playlist (which may replace the video path and settles useProxy), then the player built
 * from those fields. It binds ProxyService, whose instance arrives asynchronously and is used to
 * restart or stop its media server. Vertical drags near the screen edges change volume or
 * brightness, and player events can finish, share, or hand playback to VideoWindowService.
 */
package obbetra.filexpert.view.activity.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obbetra.filexpert.R;
import obbetra.filexpert.analytics.EventLogger;
import obbetra.filexpert.model.implement.FileItem;
import obbetra.filexpert.view.activity.player.util.DeviceCompat;
import obbetra.filexpert.view.activity.player.exo.ExoPlayerController2;
import obbetra.filexpert.view.activity.player.music.MusicPlayService;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;
import obbetra.filexpert.view.activity.player.music.MusicQueue;
import obbetra.filexpert.view.activity.player.proxy.MediaServer;
import obbetra.filexpert.view.activity.player.proxy.ProxyService;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;
import obbetra.filexpert.view.theme.ThemeHelper;

/**
 * 视频播放
 */
public class VideoViewActivity extends AppCompatActivity implements BaseMediaPlayer.PlayerListener {

  private boolean chromecastNow = false;
  private boolean windowPlay = false; // windowPlay -> fullscreen
  private boolean fromOtherApp;
  /**
   * Set in initIntent and initPlaylist; initPlayer creates proxyPlayer when true and localPlayer
   * otherwise, so exactly one of the two is non-null afterwards.
   */
  private boolean useProxy = false;
  private Uri videoUri;

  private GestureDetector gestureDetector;
  private AudioManager audioManager;
  private ExoPlayerController2 localPlayer;
  private VideoPlayerView proxyPlayer;
  private View contentView;
  private ImageView volumeIcon;
  private ImageView indicatorBar;

  /**
   * playlistIndex stays 0 when the current path is not found in the playlist.
   */
  private int playlistIndex = 0, seekPosition = 0;
  /**
   * savedVolume and savedBrightness use -1 to mean no drag in progress; the first scroll of a drag
   * captures the baseline, and the finger-up reset returns them to -1.
   */
  private int maxVolume, savedVolume = -1;
  private float savedBrightness = -1f;

  private String videoPath;
  private String netPath;
  private List playlist;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so this precedes
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    ThemeHelper.applyTheme(this);
    setContentView(R.layout.fv);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Order matters: initPlaylist needs the Intent fields, and initPlayer needs the final
    // videoPath, playlist and useProxy.
    initIntent();
    initPlaylist();
    initPlayer();
  }

  private void initIntent() {
    // When the music playback service is running it is stopped; any exception from stopping it is
    // logged and setup continues.
    if (MusicPlayerHelper.isServiceRunning(this)) {
      try {
        stopService(new Intent(this, MusicPlayService.class));
      } catch (Exception e) {
        Log.e("VideoViewActivity", "initIntent", e);
      }
    }
    Intent intent = getIntent();
    if (intent != null) {
      // The current path arrives under this key; VideoWindowService sends its path under the same
      // key.
      videoPath = intent.getStringExtra("video_current_position");
      // Defaults to true, so an Intent without this extra is treated as coming from another app,
      // and the playlist is then built from the Intent's data URI.
      fromOtherApp = intent.getBooleanExtra("from_other_app", true);
      chromecastNow = intent.getBooleanExtra("media_chromecast_now", false);
      windowPlay = intent.getBooleanExtra("video_window_play", false);
      seekPosition = intent.getIntExtra("video_seek_position", 0);
      netPath = intent.getStringExtra("video_net_path");
      videoUri = intent.getData();
      Log.d("VideoViewActivity", "initIntent: videoPath is " + videoPath);
    }

    // bind proxy
    Intent proxyIntent = new Intent(this, ProxyService.class);
    proxyIntent.putExtra("proxy_service_service", "video_netdisc_service");
    // proxyService is only set when onServiceConnected runs, after this call returns, so every
    // later use checks it for null.
    bindService(proxyIntent, proxyConnection, BIND_AUTO_CREATE);
    if (netPath != null) {
      // Remote proxy playback is considered only when a network path was supplied.
      useProxy = PlaybackState.isRemote();
    }
  }

  private void initPlaylist() {
    this.playlist = new ArrayList();
    if (this.fromOtherApp || TextUtils.isEmpty(this.videoPath)) {
      loadPlaylistFromUri();
    } else {
      MusicQueue mq = new MusicQueue(this.videoPath);
      List fileList = mq.getFilteredSongs(1);
      Iterator it = fileList.iterator();

      while (it.hasNext()) {
        FileItem fi = (FileItem) it.next();
        this.playlist.add(fi.getPath());
        // When the same path appears more than once, the last match sets the index.
        if (this.videoPath.equals(fi.getPath())) {
          this.playlistIndex = this.playlist.size() - 1;
        }
      }
    }

    // The path is stored before its validity is asked, and the result is OR-ed in so a true value
    // from initIntent is kept.
    PlaybackState.setCurrentPath(this.videoPath);
    useProxy = useProxy || PlaybackState.isCurrentPathValid();
  }

  private void loadPlaylistFromUri() {
    // Without a usable URI the playlist stays empty and videoPath keeps its Intent value.
    if (this.videoUri == null || this.videoUri.getScheme() == null) {
      return;
    }

    String path = "";
    if (this.videoUri.getScheme().equals("file")) {
      path = this.videoUri.getPath();
    } else if (this.videoUri.getScheme().equals("content")) {
      // Asks the provider for its _data column; if the cursor is null or empty, or the column is
      // missing, path stays empty and nothing below runs.
      Cursor cursor = this.getContentResolver().query(
          this.videoUri, new String[] { "_data" }, (String) null, (String[]) null, (String) null);
      if (cursor != null) {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          int columnIndex = cursor.getColumnIndex("_data");
          if (columnIndex >= 0) {
            path = cursor.getString(columnIndex);
          }
        }

        cursor.close();
      }
    }

    // Only a non-empty path replaces videoPath; the playlist is built the same way as in
    // initPlaylist, keyed on this path.
    if (!TextUtils.isEmpty(path)) {
      MusicQueue mq = new MusicQueue(path);
      List fileList = mq.getFilteredSongs(1);
      Iterator it = fileList.iterator();

      while (it.hasNext()) {
        FileItem fi = (FileItem) it.next();
        this.playlist.add(fi.getPath());
        if (path.equals(fi.getPath())) {
          this.playlistIndex = this.playlist.size() - 1;
        }
      }

      this.videoPath = path;
    }
  }

  private void initPlayer() {
    PlayerConfig config = new PlayerConfig();
    SurfaceView view = (SurfaceView) findViewById(R.id.xu);
    View overlayView = findViewById(R.id.xt);

    config.surfaceView = view;
    config.overlayView = overlayView;
    config.mediaPath = this.videoPath;
    config.playlistIndex = playlistIndex;
    config.playlist = playlist;
    if (netPath != null) {
      config.netUri = Uri.parse(this.netPath);
    }
    config.windowPlay = this.windowPlay;
    config.seekPosition = this.seekPosition;
    config.chromecastNow = chromecastNow;

    // Only the chosen player is created; the other field stays null.
    if (this.useProxy) {
      this.proxyPlayer = new VideoPlayerView(this, config, this);
    } else {
      this.localPlayer = new ExoPlayerController2(this, config, this);
    }

    this.contentView = findViewById(R.id.xv);
    this.volumeIcon = (ImageView) findViewById(R.id.xw);
    this.indicatorBar = (ImageView) findViewById(R.id.xy);
    this.audioManager = (AudioManager) getSystemService("audio");
    // maxVolume is the scale that adjustVolume maps drag fractions onto.
    this.maxVolume = this.audioManager.getStreamMaxVolume(3);
    this.gestureDetector = new GestureDetector(this, new PlayerGestureListener());
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    boolean result;
    // The gesture detector gets the event first; only when it doesn't consume it does the masked
    // action code 1 clear the drag baseline, so the next drag starts from the current volume and
    // brightness.
    if (this.gestureDetector.onTouchEvent(event)) {
      result = true;
    } else {
      switch (event.getAction() & 255) {
        case 1:
          this.resetGesture();
          break;
      }

      result = super.onTouchEvent(event);
    }

    return result;
  }

  @Override protected void onStart() {
    super.onStart();
    EventLogger.logEvent(425);
  }

  @Override protected void onPause() {
    super.onPause();
    Log.d("VideoViewActivity", "onPause");
  }

  @Override protected void onRestart() {
    super.onRestart();
    Log.d("VideoViewActivity", "onRestart");
    if (localPlayer != null) {
      // Only the local player is resumed here; a proxy player gets no call on restart.
      localPlayer.resumeRemote();
    }
  }

  private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override public boolean onSingleTapConfirmed(MotionEvent event) {
      // Only the player matching useProxy is told about the tap, because only that one was
      // created.
      if (VideoViewActivity.this.useProxy) {
        if (VideoViewActivity.this.proxyPlayer != null) {
          VideoViewActivity.this.proxyPlayer.toggleControls();
        }
      } else if (VideoViewActivity.this.localPlayer != null) {
        VideoViewActivity.this.localPlayer.updateControls();
      }

      return super.onSingleTapConfirmed(event);
    }

    @Override public boolean onScroll(
        MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
      // The distance is measured from the drag's first touch, not from the previous scroll event,
      // so each call passes the whole drag so far.
      float firstX = event1.getX();
      float firstY = event1.getY();
      int lastY = (int) event2.getY();
      DisplayMetrics displayMetrics = new DisplayMetrics();
      VideoViewActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      int screenWidth = displayMetrics.widthPixels;
      int screenHeight = displayMetrics.heightPixels;
      float location;
      // right fifth of the screen adjusts volume, left fifth adjusts brightness
      if (firstX > (double) screenWidth * 4.0D / 5.0D) {
        // Upward drags give positive values: on a 1080x1920 screen a drag starting at x=900
        // (beyond 864) from y=1500 to y=900 gives (1500-900)/1920 = 0.3125 to adjustVolume. Drags
        // starting in the middle three fifths change nothing.
        location = (firstY - (float) lastY) / (float) screenHeight;
        VideoViewActivity.this.adjustVolume(location);
      } else if (firstX < (double) screenWidth / 5.0D) {
        location = (firstY - (float) lastY) / (float) screenHeight;
        VideoViewActivity.this.adjustBrightness(location);
      }

      return super.onScroll(event1, event2, distanceX, distanceY);
    }
  }

  @Override protected void onDestroy() {
    Log.d("VideoViewActivity", "onDestroy");
    if (this.localPlayer != null) {
      this.localPlayer.releaseRemote();
    }

    if (this.proxyPlayer != null) {
      // The proxy player is stopped on a background thread; shutdown still lets the submitted task
      // run and then ends the thread, so onDestroy doesn't wait for it.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.submit(new Runnable() {
        @Override public void run() {
          proxyPlayer.stopPlayback();
        }
      });
      executor.shutdown();
    }

    if (proxyService != null && proxyService.isMediaRunning()) {
      proxyService.stopMediaServer();
    }

    // Clears the shared current path, then unbinds and stops ProxyService; an exception from
    // unbinding, such as when not bound, is logged.
    PlaybackState.setCurrentPath(null);
    try {
      Intent intent = new Intent(this, ProxyService.class);
      unbindService(proxyConnection);
      stopService(intent);
    } catch (Exception e) {
      Log.e("VideoViewActivity", "onDestroy:", e);
    }

    super.onDestroy();
  }

  private void openWithOtherApp() {
    // Shares the local player's current URI path as a file with a video MIME type.
    String path = this.localPlayer.getCurrentUri().getPath();
    File file = new File(path);
    OperationViewHelper.shareFile(this, file, "video/*");
  }

  private void checkOverlayPermission() {
    if (!DeviceCompat.canShowOverlay(getApplicationContext())) {
      Log.d("VideoViewActivity", "checkOverlaysPermission: canDrawOverlays is false");
      // Without overlay permission the user gets a dialog whose action opens this app's settings;
      // otherwise playback moves to the floating window.
      showPermissionDialog();
    } else {
      Log.d("VideoViewActivity", "checkOverlaysPermission: canDrawOverlays is true");
      startWindowPlay();
    }
  }

  private void showPermissionDialog() {
    try {
      DialogHelper.showDialogWithAction(this, R.string.x7, R.string.c4, R.string.qj,
          new Runnable() {
            @Override public void run() {
              Log.d("VideoViewActivity", "showPermissionDialog");
              openAppSettings();
            }
          });
    } catch (Exception e) {
      Log.e("VideoViewActivity", e.getMessage());
      // If the dialog can't be shown, window playback is started anyway.
      startWindowPlay();
    }
  }

  private void startWindowPlay() {
    Log.d("VideoViewActivity", "startWindowPlay:");
    Intent intent = new Intent(getApplicationContext(), VideoWindowService.class);
    int position = 0;
    String currentPath = "";

    if (this.useProxy) {
      // In proxy mode the path comes from the shared playback state when it is valid, else from
      // the proxy player's URI.
      position = this.proxyPlayer.getPosition();
      if (PlaybackState.isCurrentPathValid()) {
        currentPath = PlaybackState.getCurrentFile().getPath();
      } else {
        currentPath = this.proxyPlayer.uri.toString();
      }
    } else {
      position = this.localPlayer.getCurrentPosition();
      currentPath = this.localPlayer.getCurrentUri().toString();
    }

    intent.putExtra("video_current_position", currentPath);
    intent.putExtra("video_seek_position", position);
    // finish only schedules this activity's destruction, so startService below still runs; the
    // path and position were already copied into the Intent.
    finish();

    this.startService(intent);
  }

  private void openAppSettings() {
    Log.d("VideoViewActivity", "moveToSettingActivity");
    Intent intent = new Intent();
    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Opens the system details screen for this app's own package.
    intent.setData(Uri.fromParts("package", this.getPackageName(), (String) null));
    this.startActivity(intent);
  }

  private ServiceConnection proxyConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      ProxyService.LocalBinder binder = (ProxyService.LocalBinder) service;
      proxyService = binder.getService();
    }

    @Override public void onServiceDisconnected(ComponentName name) {
    }
  };

  private ProxyService proxyService;

  @Override public void onPlayerEvent(int event) {
    // Codes: -1 closes the media server stream, 0 closes the screen, 2 shares the file, 3 moves to
    // the floating window, 10 restarts the proxy media server.
    switch (event) {
      case -1:
        MediaServer.closeStream();
        break;
      case 0:
        finish();
        break;
      case 2:
        openWithOtherApp();
        break;
      case 3:
        checkOverlayPermission();
        break;
      case 10:
        // Nothing happens before the proxy service has connected; a running server is stopped
        // first so start always begins a fresh one.
        if (proxyService != null) {
          if (proxyService.isMediaRunning()) {
            proxyService.stopMediaServer();
          }

          proxyService.startMediaServer();
        }
        break;
    }
  }

  private void resetGesture() {
    this.savedVolume = -1;
    this.savedBrightness = -1f;
    this.contentView.setVisibility(8);
  }

  /**
   * Volume is the drag's baseline plus the whole drag scaled to maxVolume, clamped to
   * 0..maxVolume.
   */
  private void adjustVolume(float percent) {
    if (this.savedVolume == -1) {
      this.savedVolume = this.audioManager.getStreamVolume(3);
      if (this.savedVolume < 0) {
        this.savedVolume = 0;
      }

      this.contentView.setVisibility(0);
    }

    // With maxVolume 15, baseline 6 and percent 0.3125, (int)4.6875 = 4 gives index 10; the cast
    // truncates toward zero, so a drag worth less than one step changes nothing.
    int index = (int) ((float) this.maxVolume * percent) + this.savedVolume;
    if (index > this.maxVolume) {
      index = this.maxVolume;
    } else if (index < 0) {
      index = 0;
    }

    if (index == 0) {
      this.volumeIcon.setImageResource(R.drawable.pt);
    } else if (index < this.maxVolume / 2) {
      this.volumeIcon.setImageResource(R.drawable.ps);
    } else {
      this.volumeIcon.setImageResource(R.drawable.pu);
    }

    this.audioManager.setStreamVolume(3, index, 0);
    ViewGroup.LayoutParams layout = this.indicatorBar.getLayoutParams();
    ViewGroup.LayoutParams wrap = this.findViewById(R.id.xx).getLayoutParams();
    // Bar width scales with volume in integer math: index 10 of 15 in a 300-pixel track gives 200.
    layout.width = index * wrap.width / this.maxVolume;
    this.indicatorBar.setLayoutParams(layout);
  }

  private void adjustBrightness(float percent) {
    if (this.savedBrightness < 0.0F) {
      this.savedBrightness = this.getWindow().getAttributes().screenBrightness;
      // A window brightness of zero or below, including the negative value meaning no override,
      // starts the drag from 0.5.
      if (this.savedBrightness <= 0.0F) {
        this.savedBrightness = 0.5F;
      }

      // Only a baseline between 0 and 0.01 is raised here.
      if (this.savedBrightness < 0.01F) {
        this.savedBrightness = 0.01F;
      }

      this.volumeIcon.setImageResource(R.drawable.h2);
      this.contentView.setVisibility(0);
    }

    android.view.WindowManager.LayoutParams layout = this.getWindow().getAttributes();
    // Brightness is the baseline plus the drag fraction, clamped to 0.01..1: 0.5 + 0.3125 =
    // 0.8125, which fills 243 pixels of a 300-pixel track.
    layout.screenBrightness = this.savedBrightness + percent;
    if (layout.screenBrightness > 1.0F) {
      layout.screenBrightness = 1.0F;
    } else if (layout.screenBrightness < 0.01F) {
      layout.screenBrightness = 0.01F;
    }

    this.getWindow().setAttributes(layout);
    ViewGroup.LayoutParams barLayout = this.indicatorBar.getLayoutParams();
    ViewGroup.LayoutParams wrap = this.findViewById(R.id.xx).getLayoutParams();
    barLayout.width = (int) (layout.screenBrightness * (float) wrap.width);
    this.indicatorBar.setLayoutParams(barLayout);
  }
}
