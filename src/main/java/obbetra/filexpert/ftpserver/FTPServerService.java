/*
 * Runs an FTP server as an Android service on its own background thread. onStart waits up to about
 * ten seconds for any earlier server thread to clear, then starts a thread whose run method reads
 * settings through configure, binds the listening socket, takes a Wi-Fi lock, and loops once a
 * second, replacing the TcpListener accept thread whenever it has died. Accepted sessions are
 * tracked through registerSessionThread, which also prunes finished ones. onDestroy sets
 * stopRequested and interrupts the thread; the loop then stops the clients and the listener and
 * releases the Wi-Fi lock. The thread, the flags and the lock are static, so they are shared by
 * every instance of the service.
 */
package obbetra.filexpert.ftpserver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.StoragePaths;
import obbetra.filexpert.settings.AppSettings2;
import com.valvolio.files.FileUtils;

/**
 * A {@link Service} implementing an FTP server.
 */
public class FTPServerService extends Service implements Runnable  {

	/**
	 * Set by configure; serverRunning must be true for run to bind the socket and keep a listener
	 * thread alive.
	 */
	protected static boolean serverRunning = false;
	protected static boolean serverPaused = false;
	protected static boolean serverStarted = false;
	/**
	 * Static so that a new service instance still sees a thread left by an earlier one; onStart
	 * waits on it, and onDestroy clears it only once the thread has ended.
	 */
	protected static Thread serverThread = null;
	protected static WifiManager.WifiLock wifiLock = null;
	
	protected ServerSocket serverSocket;
	
	private Intent startIntent;
	/**
	 * Per instance: set by onDestroy, polled by the run loop about once a second, and reset to
	 * false both in onStart and when run finishes.
	 */
	protected boolean stopRequested = false;
	private TcpListener acceptThread = null;
	/**
	 * Read and changed only inside synchronized(this), in registerSessionThread and stopClients.
	 */
	private List<SessionThread> clientSessions = new ArrayList<SessionThread>();
	
	NotificationManager notificationManager = null;
	
	protected static List<String> allowedUsers = new ArrayList<String>();
	protected static List<String> deniedUsers = new ArrayList<String>();
	
	public static void log(boolean fromClient, String msg) {}

	/** Whether the server thread is alive: it is from start until onDestroy has ended it. */
	public static boolean isRunning() {
		return serverThread != null && serverThread.isAlive();
	}

	/**
	 * Filled from the settings by configure before bindSocket uses it.
	 */
	protected static int port;
	protected static int defaultPort = FtpConfig.getDefaultPort();


	/**
	 * Returns null when the context is null, Wi-Fi is not enabled, or no address is assigned. The
	 * Wi-Fi state is read through FileLister's or the stored application context, not the one
	 * passed in.
	 */
	public static InetAddress getWifiAddress(Context context) {
		if (context == null) {
			return null;
		}
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (isWifiEnabled()) {
			int address = wifiManager.getConnectionInfo().getIpAddress();
			// getIpAddress packs the IPv4 address into an int, and 0 means none is assigned;
			// otherwise NetUtils turns the int into an InetAddress.
			return address == 0 ? null : NetUtils.intToInetAddress(address);
		}
		return null;
	}

	/**
	 * Returns false when the username or password is null, or when the resolved start path is not
	 * a directory; run then stops the service. The static running flags are already set before
	 * either check.
	 */
	private boolean configure(Intent intent) {

		AppSettings2 appSettings2 = new AppSettings2(this);

		port = appSettings2.getFtpPort();

		serverPaused = false;
		serverRunning = true;
		serverStarted = true;
		
		String username = appSettings2.getFtpUsername();
		String password = appSettings2.getFtpPassword();
		String startPath = appSettings2.getFtpRoot();
		
		if(startPath == null){
			// Fall back to the app-wide root, then to external storage.
			startPath = FeApp.getSettings().getFtpRoot();
			
			if(startPath == null) {
				startPath = Environment.getExternalStorageDirectory().getPath();
			}
			
		}
		
		if (username == null || password == null) {
			return false;
		}
		
		// A virtual-root start path collects up to six storage locations and hands them to
		// ServerContext as separate roots.
		if(startPath.equals(StoragePaths.virtualRoot) || startPath.equals("/"+StoragePaths.virtualRoot)){
			String path1 = StoragePaths.getPrimaryStorage();
			String path2 = StoragePaths.getSecondaryStorage();
			String path3 = StoragePaths.getTertiaryStorage();
			String path4 = StoragePaths.getExtraStorage(1);
			String path5 = StoragePaths.getExtraStorage(2);
			String path6 = StoragePaths.getExtraStorage(3);

			List<File> roots = new ArrayList<File>();
			
			if(path1 != null){
				roots.add(FileUtils.getFile(path1));
			}
			
			if(path2 != null){
				roots.add(FileUtils.getFile(path2));
			}
			
			if(path3 != null){
				roots.add(FileUtils.getFile(path3));
			}
			
			if(path4 != null){
				roots.add(new File(path4));
			}
			
			if(path5 != null){
				roots.add(new File(path5));
			}
			
			if(path6 != null){
				roots.add(new File(path6));
			}
			
			// Each root's name maps to its parent path, or to "/" for the root itself; for example
			// "/storage/sdcard0" gives "sdcard0" -> "/storage". Two roots with the same name keep
			// only the last one, because HashMap overwrites it.
			if(roots != null && roots.size()>0){
				
				Map<String,String> rootsMap  = new HashMap<String,String>();
				
				for (int i = 0; i < roots.size(); i++) {
					if(roots.get(i).getPath().equals("/")){
						rootsMap.put(roots.get(i).getName(), roots.get(i).getPath());
					}else{
						rootsMap.put(roots.get(i).getName(), roots.get(i).getParentFile().getPath());
					}
				}
				
				ServerContext.setRoots(rootsMap);
			}else{
				
				startPath = Environment.getExternalStorageDirectory().getPath();
				
			}
			
		}
		
		File directory = FileUtils.getFile(startPath);
		
		if (!directory.isDirectory()) {
			return false;
		}
		
		// Only reached once the directory check passes, so ServerContext never gets a
		// non-directory chroot from here.
		ServerContext.setChrootDir(directory);
		ServerContext.setUsername(username);
				
		return true;
	}
	
	/**
	 * Return whether WIFI is enabled.
	 */
	public static boolean isWifiEnabled() {
		
		// The Wi-Fi service is looked up through FileLister's context first and then the one
		// stored by onCreate, so this works with no Context argument.
		Context context = FileLister.getContext();
		if (context == null) {
			context = ServerContext.getContext();
		}
		
		if (context == null) {
			return false;
		}
		
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; clients cannot bind to it.
		return null;
	}

	
	@Override
	public void onCreate() {
		
		// Initialize server context.
		if (ServerContext.getContext() == null) {
			Context context = getApplicationContext();
			if (context != null) {
				ServerContext.setContext(context);
			}
		}
		
	}

	
	@Override
	public void onDestroy() {
		
		// Set before the interrupt so that the run loop exits at its next check even if the
		// interrupt arrives outside its sleep.
		stopRequested = true;
		
		if (serverThread != null) {
			
			// Ask the server thread to finish.
			serverThread.interrupt();
			
			try {
				// Waits at most 10 s. If the thread is still alive, serverThread stays set, and a
				// later onStart spends its retries waiting on it.
				serverThread.join(10000);
			} catch (InterruptedException e) {}
			
			if (!serverThread.isAlive()) {
				serverThread = null;
			}
			
			try {
				if(serverSocket!=null){
					serverSocket.close();
				}
			} catch (IOException e) {
			}
			
			if (wifiLock != null) {
				wifiLock.release();
				wifiLock = null;
			}
			
			AppUtils.onFtpServerStopped();
		
		}
	}
	
	
	/**
	 * stopService leads to onDestroy, which performs the actual shutdown; the Wi-Fi lock is also
	 * released here directly.
	 */
	public void stopServer() {
		
		Context context = getApplicationContext();
		Intent intent = new Intent(context, FTPServerService.class);
		context.stopService(intent);
		releaseWifiLock();
		
	}
	
	
	private void stopClients() {
		
		synchronized (this) {
			
			// Each session is stopped first and then cleaned up, under the same lock that
			// registerSessionThread uses.
			for (SessionThread session: clientSessions) {
				if (session != null) {
					session.stopSession();
					session.cleanup();
				}
			}
			
		}
	}

	
	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		
		stopRequested = false;
		
		// startIntent is per instance, so this early return applies only when this same instance
		// already launched the thread.
		if (startIntent != null && serverThread != null) {
			// This instance already started the server thread, so there is nothing to wait for.
			return;
		}
		
		// Polls 10 times, 1 s apart, for a previous thread to be cleared by onDestroy; if it is
		// still set after that, the start is abandoned without starting a thread.
		int retries = 10;
		
		while (serverThread != null) {
			
			if (retries <= 0) {
				return;
			}
			
			retries--;
			NetUtils.sleep(1000L);  
		}
		
		startIntent = intent;
		serverThread = new Thread(this);
		serverThread.start();
	}
	
	
	@Override
	public void run() {
		
		// A failed configure or bind stops the whole service instead of leaving an idle thread
		// behind.
		if (!configure(startIntent)) {
			stopServer();
			return;
		}
		
		if (serverRunning) {
			try {
				bindSocket();
			} catch (IOException e) {
				stopServer();
				return;
			}

			acquireWifiLock();
		}

		while (!stopRequested) {
			
			if (serverRunning) {
				
				// A listener that has exited is joined and then replaced on the next step, so it
				// is restarted within about a second.
				if (acceptThread != null && !acceptThread.isAlive()) {
					
					try {
						acceptThread.join();
					} catch (InterruptedException e) {}
					acceptThread = null;
				}
				
				if (acceptThread == null) {
					
					acceptThread = new TcpListener(serverSocket, this);
					acceptThread.start();

				}
				
			}
			
			if (serverPaused) {
			}
			
			try {
				// An interrupt from onDestroy only cuts this sleep short; the loop then sees
				// stopRequested and exits.
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
		
		stopClients();
		
		if (acceptThread != null) {
			acceptThread.quit();
			acceptThread = null;
		}
		
		stopRequested = false;
		
		releaseWifiLock();
	}
	
	
	void bindSocket() throws IOException {
		// Address reuse is turned on before bind so that a restart can bind the same port while
		// earlier connections still linger.
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
	}
	
	
	/**
	 * Before adding the new session, joins and cleans up every session that has ended. They are
	 * removed after the loop because removing inside the for-each would throw
	 * ConcurrentModificationException.
	 */
	public void registerSessionThread(SessionThread clientSession) {
		
		synchronized (this) {
			
			List<SessionThread> finishedSessions = new ArrayList<SessionThread>();
			
			for (SessionThread session : clientSessions) {
				
				if (!session.isAlive()) {
					
					try {
						session.join();
						finishedSessions.add(session);
						session.cleanup();
					} catch (InterruptedException e) {}
				}
			}
			
			for (SessionThread session : finishedSessions) {
				clientSessions.remove(session);
			}
			
			clientSessions.add(clientSession);
		}
	}
	
	
	private void releaseWifiLock() {
		if (wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
	}
	
	
	private void acquireWifiLock() {
		if (wifiLock == null) {
			WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = manager.createWifiLock("SwiFTP");
			// With reference counting off, one release undoes any number of acquire calls, so
			// acquireWifiLock can run more than once.
			wifiLock.setReferenceCounted(false);
		}
		
		wifiLock.acquire();
	}

	
}
