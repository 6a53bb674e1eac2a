/*
 * Background service that shows a floating video window through VideoWindowHelper and keeps
 * ProxyService bound in video mode while the window is up. Each start command records its start
 * id, binds and shows a popup. The popup reports actions to a listener that closes the window,
 * moves playback to the full-screen VideoViewActivity, or restarts the media server. On destroy it
 * stops the media server, then unbinds and stops the proxy service.
 */
package obbetra.filexpert.view.activity.player.video;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import obbetra.filexpert.view.activity.player.proxy.ProxyService;

public class VideoWindowService extends Service {

    private String TAG = "VideoWindowService";
    /**
     * Holds the id of the latest start. stopSelf(startId) stops the service only if no newer start
     * has arrived since.
     */
    private int startId;

    private ProxyService proxyService;

    private ServiceConnection proxyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            proxyService = ((ProxyService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void bindProxy() {
        Intent intent = new Intent(this, ProxyService.class);
        intent.putExtra("proxy_service_service", "video_netdisc_service");
        bindService(intent, proxyConnection, BIND_AUTO_CREATE);
    }

    public interface WindowActionListener {
        void onAction(int action);
    }

    private WindowActionListener windowListener = new WindowActionListener() {
        @Override
        public void onAction(int action) {
            // 0 and 2 close the window and clear the playlist. 1 opens the full-screen player and
            // then stops this service. 3 restarts the media server.
            switch (action) {
                case 0:
                case 2:
                    stopSelf(startId);
                    VideoPlaylist.reset();
                    break;
                case 1:
                    launchVideoActivity();
                    stopSelf(startId);
                    break;
                case 3:
                    if(proxyService != null){
                        if(proxyService.isServerRunning()){
                            proxyService.stopMediaServer();
                        }
                        proxyService.startMediaServer();
                    }
                default:
                    break;
            }
        }
    };

    private void startWindowController() {
        new VideoWindowHelper(this, windowListener).showPopup();
    }

    private void launchVideoActivity() {
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With from_other_app false, the activity loads its playlist from the path extra instead
        // of a data URI.
        intent.putExtra("from_other_app", false);
        intent.putExtra("video_window_play", true);
        startActivity(intent);
    }

    /**
     * Returns null because the service is only ever started, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if(proxyService != null){
            if(proxyService.isServerRunning()){
                proxyService.stopMediaServer();
            }
        }

        // unbindService throws if no bind is held. The exception is logged, and stopService in the
        // same block is then skipped.
        try {
            Intent intent = new Intent(this, ProxyService.class);
            this.unbindService(proxyConnection);
            this.stopService(intent);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy:", e);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        this.startId = startId;
        // Every start command binds again and shows another popup.
        bindProxy();
        startWindowController();
        return super.onStartCommand(intent, flags, startId);
    }
}
