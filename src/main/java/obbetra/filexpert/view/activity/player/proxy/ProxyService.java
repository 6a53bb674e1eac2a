/*
 * Android service that owns the local HTTP servers: a MediaServer on the loopback host for the
 * video and music players, and a SimpleWebServer on the LAN address that serves the file system
 * from its root. The extra sent when binding chooses video or music mode and records it in a
 * static state that MediaServer reads on every request. Clients then start or restart the media
 * server through the binder. Destroying the service closes the open media stream, stops both
 * servers and resets the state to -1.
 */
package obbetra.filexpert.view.activity.player.proxy;

import fi.iki.elonen.SimpleWebServer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ProxyService extends Service {

    private static final String TAG = ProxyService.class.getSimpleName();
    private boolean serverRunning = false;
    /**
     * The value is -1 when no player has bound, 0 for video and 1 for music. It is static so
     * MediaServer.serve can read it without a reference to the service.
     */
    private static int mediaState = -1;
    private final IBinder binder = new LocalBinder();

    private SimpleWebServer chromeServer = null;
    private MediaServer mediaServer = null;

    public static int getMediaState(){
        Log.d(TAG, "getMediaState: mediaState is " + mediaState);
        return mediaState;
    }

    public void startMediaServer(){
        Log.d(TAG, "startMediaServer");

        // Reuses the server created in onBind when one exists. The port is fixed at 8080, so a
        // start failure is only logged, and serverRunning then stays false.
        if(mediaServer == null){
            mediaServer = new MediaServer(ProxyHelper.getLoopbackHost(), 8080);
        }
        try {
            mediaServer.start();
            serverRunning = true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void stopMediaServer(){
        Log.d(TAG, "stopMediaServer");
        if(mediaServer != null){
            mediaServer.stop();
            mediaServer = null;
        }
        serverRunning = false;
    }

    public boolean isServerRunning(){
        return this.serverRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");

        // Each recognised action replaces mediaServer with a new instance that has not been
        // started. It only starts later, through startMediaServer.
        if(intent != null){
            String action = intent.getStringExtra("proxy_service_service");
            if(action.equals("video_netdisc_service")){
                mediaState = 0;
                mediaServer = new MediaServer(ProxyHelper.getLoopbackHost(), 8080);
            } else if(action.equals("music_netdisc_service")){
                mediaState = 1;
                mediaServer = new MediaServer(ProxyHelper.getLoopbackHost(), 8080);
            }
        }
        return binder;
    }

    public class LocalBinder extends Binder{
        public ProxyService getService(){
            return ProxyService.this;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        if(chromeServer != null){
            chromeServer.stop();
            chromeServer = null;
        }
        MediaServer.closeCurrentStream();
        stopMediaServer();
        mediaState = -1;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        if(intent != null){
            String action = intent.getStringExtra("proxy_service_service");
            // The LAN file server is rebuilt on every such command, and any previous one is
            // stopped first so port 8080 on that host is free again.
            if(action.equals("chrome_init_service")){
                if(chromeServer != null){
                    chromeServer.stop();
                }
                chromeServer = new SimpleWebServer(ProxyHelper.getLocalIpAddress(), 8080, new File("/"), true);
                try {
                    chromeServer.start();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
           return super.onStartCommand(intent, flags, startId);
    }
}
