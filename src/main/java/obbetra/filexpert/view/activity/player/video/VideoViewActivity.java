/*
 * Full-screen video screen. It loads the playlist from its intent, builds the player and gesture
 * controllers, and binds ProxyService in video mode so the local media server can stream files.
 * Controllers report through onProgress codes: 0 closes the screen, 10 restarts the media server
 * and 45 toggles play and pause. Touches go to the gesture controller first, and lifting the
 * finger hides its overlay. On destroy it stops the media server, unbinds and stops the proxy
 * service, then releases the player.
 */
package obbetra.filexpert.view.activity.player.video;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import obbetra.filexpert.R;
import obbetra.filexpert.view.activity.player.PlaybackInfo;
import obbetra.filexpert.view.activity.player.ProgressListener;
import obbetra.filexpert.view.activity.player.proxy.ProxyService;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class VideoViewActivity extends AppCompatActivity implements ProgressListener {

    private String TAG = "VideoViewActivity";

    private VideoController playerController;
    private VideoGestureController gestureController;
    private ProxyService proxyService;

    /**
     * proxyService stays null until the bind completes, so every use checks it first.
     */
    private ServiceConnection proxyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            proxyService = ((ProxyService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void handleIntent(){
        Intent intent = getIntent();
        if(intent != null){
            String path = intent.getStringExtra("video_current_position");

            // The flag defaults to true, so an intent without it is read from its data URI. Only
            // an explicit false loads the playlist from the path extra.
            boolean play_file = intent.getBooleanExtra("from_other_app", true);
            if(!play_file){
                VideoPlaylist.loadFromPath(path);
            } else {
                VideoPlaylist.loadFromUri(this.getApplicationContext(), intent.getData());
            }
        }

        // The video action in the bind intent sets the proxy's media state to 0. The service is
        // reachable only after onServiceConnected runs.
        bindProxyService();
    }

    private void initViews(){
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.zx);
        View controlPanel = findViewById(R.id.zi);

        // The chromecast flag travels to the player in the playback info's completed field.
        boolean chromecastNow = false;
        if(getIntent() != null){
            chromecastNow = getIntent().getBooleanExtra("media_chromecast_now", false);
        }

        PlaybackInfo param = new PlaybackInfo();
        param.surface = surfaceView;
        param.view = controlPanel;
        param.completed = chromecastNow;

        playerController = new VideoController(VideoViewActivity.this, param, this);

        VideoGestureController.ControlViews params = new VideoGestureController.ControlViews();
        params.overlay = findViewById(R.id.zy);
        params.icon = (ImageView) findViewById(R.id.zz);
        params.progress = (ImageView) findViewById(R.id.a01);
        params.track = (ImageView) findViewById(R.id.a00);

        gestureController = new VideoGestureController(VideoViewActivity.this, params, this);
    }

    private void bindProxyService(){
        Intent intent = new Intent(this, ProxyService.class);
        intent.putExtra("proxy_service_service", "video_netdisc_service");
        bindService(intent, proxyConnection, BIND_AUTO_CREATE);
    }

    /**
     * Stops a running media server before unbinding. unbindService throws when the activity is not
     * bound, so the calls are wrapped and failures only logged. If unbinding throws, stopService
     * is skipped.
     */
    private void stopProxyService(){
        if(proxyService != null){
            if(proxyService.isServerRunning()){
                proxyService.stopMediaServer();
            }
        }

        try {
            Intent intent = new Intent(this, ProxyService.class);
            this.unbindService(proxyConnection);
            this.stopService(intent);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy:", e);
        }
    }

    @Override
    public void onProgress(int action) {
        switch (action){
            case 0:
                finish();
                break;
            // Restarts the media server. stopMediaServer nulls the field, so startMediaServer then
            // creates and starts a new instance.
            case 10:
                if(proxyService != null){
                    if(proxyService.isServerRunning()){
                        proxyService.stopMediaServer();
                    }
                    proxyService.startMediaServer();
                }
                break;
            case 45:
                playerController.togglePlayPause();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        ThemeHelper.applySkinTheme(VideoViewActivity.this);
        setContentView(R.layout.gl);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handleIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        stopProxyService();
        if(playerController != null){
            playerController.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back clears the playlist before the default handling closes the activity.
            VideoPlaylist.reset();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event the detector consumes ends here. Otherwise a finger lift ends the current swipe
        // and hides the overlay.
        if(gestureController.handleTouch(event)) return true;
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_UP:
                gestureController.hideOverlay();
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

}
