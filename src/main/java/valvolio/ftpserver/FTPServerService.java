/*
 * Runs an FTP server as an Android service on a background thread. onStart starts run() on a new
 * thread, first waiting up to ten seconds for an earlier server thread to be cleared. run() loads
 * the port, user name and root directory from settings, binds the listening socket and takes a
 * Wi-Fi lock. It then checks once a second, until stopRequested is set, that a TcpListener is
 * running, and replaces it when it has died. onDestroy sets that flag, interrupts and joins the
 * thread and closes the socket; addSession records each SessionThread so closeSessions can close
 * them when the loop ends.
 */
package valvolio.ftpserver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;

import valvolio.Gfile.GFile;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.StoragePaths;

public class FTPServerService extends Service implements Runnable {
    /**
     * Set true by loadSettings; run() opens the socket and starts listeners only while it is true.
     */
    protected static boolean serverEnabled;
    protected static int serverPort;
    protected ServerSocket serverSocket;
    protected boolean stopRequested = false;
    /**
     * Replaced by run() whenever it has died, and told to quit when the loop ends.
     */
    private TcpListener listenerThread = null;
    /**
     * Guarded by synchronized(this) in addSession and closeSessions, since sessions are added from
     * other threads.
     */
    private List<SessionThread> sessions = new ArrayList();


    NotificationManager notificationManager = null;
    /**
     * Static, so a new service instance still sees a thread left by an earlier one and waits for
     * it. onDestroy clears it only once that thread has ended.
     */
    protected static Thread serverThread = null;
    /**
     * Set just before the thread starts. Together with a set serverThread, it makes a repeated
     * onStart on the same instance return at once.
     */
    private Intent startIntent;
    protected static boolean restartPending;
    protected static boolean ready;
    protected static WifiManager.WifiLock wifiLock = null;

    protected static List<String> userList = new ArrayList<String>();
    protected static List<String> pathList = new ArrayList<String>();

    protected static int timeout = Defaults.getTimeout();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Stores the application context once, so static helpers such as isWifiEnabled work when
        // no activity is on top.
        if(ServerGlobals.getContext() == null) {
            Context context = this.getApplicationContext();
            if(context != null) {
                ServerGlobals.setContext(context);
            }
        }

    }



    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Clears a stop flag left from an earlier stop; otherwise the loop in run() would exit on
        // its first check.
        this.stopRequested = false;
        if(startIntent != null && serverThread != null) {
            // This instance already started the server thread, so there is nothing to wait for.
            return;
        }
        int retries = 10;
        // Wait up to ten seconds for a previous server thread to finish
        while(serverThread != null) {
            // If serverThread is still set after ten one-second waits, return without starting a
            // server.
            if(retries <= 0) {
                return;
            }
            --retries;
            ServerUtils.sleep(1000L);
        }
        startIntent = intent;
            Thread thread = new Thread(this);
        // The field is static, so every instance shares this thread.
        this.serverThread = thread;
            this.serverThread.start();

    }



    @Override
    public void onDestroy() {
        // run() checks this flag once per loop, so the thread leaves after its current pass.
        this.stopRequested = true;
        if(this.serverThread != null) {
            // Wakes the thread from its one-second sleep so it sees the flag without waiting.
            this.serverThread.interrupt();

            try {
                // Waits at most ten seconds. If the thread is still alive, serverThread stays set
                // and a later onStart waits for it.
                this.serverThread.join(10000L);
            } catch (InterruptedException ignored) {
                ;
            }

            if(!this.serverThread.isAlive()) {
                this.serverThread = null;
            }



            try {
                if(this.serverSocket != null) {
                    this.serverSocket.close();
                }
            } catch (IOException ignored) {
                ;
            }


            if(wifiLock != null) {
                wifiLock.release();
                wifiLock = null;
            }
        }

    }

    /**
     * Reads the port (default 2211), user name, password and share path from SettingsStore. It
     * publishes the root directory and user name to ServerGlobals and returns true only if the
     * resolved path is a directory. The intent parameter is not read.
     */
    private boolean loadSettings(Intent instant) {
        boolean value = false;
        SettingsStore settingsStore = SettingsStore.getInstance();
        serverPort = settingsStore.getInt("ftp_port", 2211);
        restartPending = false;
        serverEnabled = true;
        ready = true;

        String userName = settingsStore.getString("ftp_user_name","");
        String password = settingsStore.getString("ftp_possword","");
        String path = SettingsStore.getInstance().getString("ftp_share_all_path", null);
        // With no stored share path, the external storage directory is served.
        if(path == null){
            path = Environment.getExternalStorageDirectory().getPath();
        }

        if(userName != null && password != null) {

            // When the share path is the all-storage marker, with or without a leading slash,
            // every known storage volume is gathered into a map instead of one root.
            if(path.equals(StoragePaths.allStoragePath)||path.equals("/" + StoragePaths.allStoragePath)){
                String sdCardPath = StoragePaths.getPrimaryStoragePath();
                String sdCard1224Path = StoragePaths.getSecondaryStoragePath();
                String sdCard58Path = StoragePaths.getTertiaryStoragePath();
                String storage1 = StoragePaths.getStoragePath(1);
                String storage2 = StoragePaths.getStoragePath(2);
                String storage3 = StoragePaths.getStoragePath(3);

                List<File> env = new ArrayList<File>();

                if(sdCardPath != null){
                    env.add(GFile.fromPath(sdCardPath));
                }
                if(sdCard1224Path != null){
                    env.add(GFile.fromPath(sdCard1224Path));
                }
                if(sdCard58Path != null){
                    env.add(GFile.fromPath(sdCard58Path));
                }

                if(storage1 != null){
                    env.add(new File(storage1));
                }
                if(storage2 != null){
                    env.add(new File(storage2));
                }
                if(storage3 != null){
                    env.add(new File(storage3));
                }

                if(env != null && env.size() > 0)
                {
                    // Maps each storage name to the directory that contains it
                    Map<String,String> viewMap = new HashMap<String,String>();
                    // Each key is a volume's name and each value is its parent directory; for
                    // example /storage/sdcard1 gives "sdcard1" mapped to "/storage". A volume at
                    // "/" maps to "/" itself, since it has no parent. Two volumes with the same
                    // name keep only the later one.
                    for(int i =0 ;i < env.size();i++){
                        if(env.get(i).getPath().equals("/")){
                            viewMap.put(env.get(i).getName(),env.get(i).getPath());
                        }else{
                            viewMap.put(env.get(i).getName(),env.get(i).getParentFile().getPath());
                        }
                    }
                    ServerGlobals.setStorageRoots(viewMap);
                }else{
                    // With no volumes found, fall back to external storage so the directory check
                    // below can pass.
                    path = Environment.getExternalStorageDirectory().getPath();
                }

            }

            File rootFile = GFile.fromPath(path);

            // A path that is not an existing directory leaves the result false, and run() then
            // stops the service.
            if(rootFile.isDirectory()) {
                ServerGlobals.setRootDir(rootFile);
                ServerGlobals.setUserName(userName);
                value =	 true;
            }
        }

        return value;
    }



    /**
     * SO_REUSEADDR is set before bind so a restart can bind the same port while the old socket
     * lingers in TIME_WAIT. It binds on every local address and throws IOException if the port is
     * taken.
     */
    void openServerSocket() throws IOException {
        this.serverSocket = new ServerSocket();
        this.serverSocket.setReuseAddress(true);
        this.serverSocket.bind(new InetSocketAddress(serverPort));
    }

    @Override
    public void run() {
        // Bad settings stop the service. stopService leads to onDestroy, which sets the stop flag.
        if(!this.loadSettings(startIntent)) {
            this.shutdownService();
        } else {
            if(serverEnabled) {
                try {
                    this.openServerSocket();
                } catch (IOException e) {
                    // A bind failure, such as the port being in use, also stops the service.
                    this.shutdownService();
                    e.printStackTrace();
                    return;
                }

                // Keeps the Wi-Fi radio awake while the server listens.
                this.acquireWifiLock();
            }

            while(!this.stopRequested) {
                if(serverEnabled) {
                    // A listener that has ended is joined and dropped, so a fresh one is built
                    // below on the same server socket.
                    if(this.listenerThread != null && !this.listenerThread.isAlive()) {
                        try {
                            this.listenerThread.join();
                        } catch (InterruptedException ignored) {
                            ;
                        }

                        this.listenerThread = null;
                    }

                    if(this.listenerThread == null) {
                        this.listenerThread = new TcpListener(this.serverSocket, this);
                        this.listenerThread.start();
                    }
                }

                if(restartPending) {
                    ;
                }

                try {
                    // Stop requests and dead listeners are noticed within about one second.
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                    ;
                }
            }

            // After the loop, open sessions are closed and the listener is stopped. The flag is
            // reset so a later run can loop again.
            this.closeSessions();
            if(this.listenerThread != null) {
                this.listenerThread.quit();
                this.listenerThread = null;
            }

            this.stopRequested = false;
            this.releaseWifiLock();
        }
    }

    /**
     * Closes both connections of every recorded session under the same lock as addSession. The
     * sessions stay in the list.
     */
    private void closeSessions() {
        synchronized(this) {
            Iterator iterator = this.sessions.iterator();

            while(true) {
                if(!iterator.hasNext()) {
                    break;
                }

                SessionThread session = (SessionThread)iterator.next();
                if(session != null) {
                    session.closeDataConnection();
                    session.closeSocket();
                }
            }
        }
    }

    /**
     * Asks Android to stop this service, which leads to onDestroy, and drops the Wi-Fi lock at
     * once.
     */
    public void shutdownService()
    {
        Context context = this.getApplicationContext();
        Intent intent = new Intent(context, FTPServerService.class);
        context.stopService(intent);
        this.releaseWifiLock();
    }

    private void acquireWifiLock() {
        if(wifiLock == null) {
            WifiManager wifiMgr = (WifiManager)this.getSystemService("wifi");
            // Created once and kept in the static field, so every instance shares one lock.
            wifiLock = wifiMgr.createWifiLock("SwiFTP");
            // With reference counting off, any number of acquire calls is undone by a single
            // release.
            wifiLock.setReferenceCounted(false);
        }

        wifiLock.acquire();
    }

    private void releaseWifiLock() {
        if(wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }

    }

    /**
     * Returns null with no context, when Wi-Fi is off, or when no address is assigned (raw value
     * 0). Whether Wi-Fi is on is judged through the top activity or the stored application
     * context, not the given context.
     */
    public static InetAddress getWifiIpAddress(Context context) {
        if(context == null) {
            return null;
        } else {
            WifiManager wifiMgr = (WifiManager)context.getSystemService("wifi");
            // Wi-Fi state is read through isWifiEnabled; the given context only supplies the
            // WifiManager for the address.
            if(isWifiEnabled()) {
                int ip = wifiMgr.getConnectionInfo().getIpAddress();
                return ip == 0?null:ServerUtils.intToInetAddress(ip);
            } else {
                return null;
            }
        }
    }

    public static boolean isWifiEnabled() {
        // Falls back to the stored application context when no activity is on top.
        Context context = BaseActivity.getTopActivity();
        if(context == null) {
            context = ServerGlobals.getContext();
        }
        // 3 is WifiManager.WIFI_STATE_ENABLED
        return context == null?false:((WifiManager)context.getSystemService("wifi")).getWifiState() == 3;
    }

    public static void log(boolean in, String line) {
        // Logging of FTP traffic is disabled
    }
    /**
     * Before adding the new session, it joins each session whose thread has ended, closes its
     * socket and removes it. Dead sessions are collected first so the list is not changed while it
     * is being iterated. If a join is interrupted, that session stays until a later call.
     */
    public void addSession(SessionThread session) {
        synchronized(this) {
            ArrayList deadSessions = new ArrayList();
            Iterator iterator = this.sessions.iterator();

            while(iterator.hasNext()) {
                SessionThread sess = (SessionThread)iterator.next();
                if(!sess.isAlive()) {
                    try {
                        sess.join();
                        deadSessions.add(sess);
                        sess.closeSocket();
                    } catch (InterruptedException ignored) {
                        ;
                    }
                }
            }

            iterator = deadSessions.iterator();

            while(iterator.hasNext()) {
                SessionThread deadSession = (SessionThread)iterator.next();
                this.sessions.remove(deadSession);
            }

            this.sessions.add(session);
        }
    }


}
