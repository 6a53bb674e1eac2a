/*
 * Drives an OBEX FTP server from an Android service through static controls. start asks the system
 * to start the service and also spawns a thread for the given root path. The service records
 * itself in instance when it is created, so stop can later call stopSelf on it. The started flag
 * is shared by the static controls and onDestroy, and it decides whether ObexFtpServer.stop runs.
 */
package obbetra.filexpert.bluetooth.ObexFTP;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.io.IOException;

public class FeObexFTPServerService extends Service {
	private static FeObexFTPServerService instance = null;
	public static boolean started = false;
	private static Thread serverThread;

	public static FeObexFTPServerService getInstance() {
		return instance;
	}
	
	public static void start(Activity activity,String rootPath) {
		//启动bt ftp
		Intent i = new Intent();
		i.setClass(activity, FeObexFTPServerService.class);
		activity.startService(i);			
		serverThread = new ObexServerThread(rootPath);
		serverThread.start();
	}
	
	public static void stop() {
		if (started) {
			ObexFtpServer.stop();
		}
		// started is cleared even when it was already false, so a second stop call skips
		// ObexFtpServer.stop.
		started = false;		
		FeObexFTPServerService service = getInstance();
		// instance stays null until onCreate has run, so a stop issued before the service exists
		// only resets the flag.
		if (service != null) {
			service.stopSelf();
		}
	}
	
	public static void restart(Activity activity,String rootPath) {
		stop();
		start(activity, rootPath);
	}
	
	public static void startObexFTPService(Activity activity, String rootPath) {
		start(activity, rootPath);
	}

	/** Stops the server and tells the user with message. */
	public static void stopObexFTPService(Activity activity, String message) {
		stop();
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	public boolean startFtpServer(String rootPath){
		try {			
			// Passes this service as the server's context; an IOException makes the method return
			// false and leaves started unchanged.
			ObexFtpServer.start(FeObexFTPServerService.this,rootPath);
		} catch (IOException e) {
			return false;
		}
		// started turns true only after ObexFtpServer.start succeeds. onDestroy stops the server
		// only while it is true.
		started = true;
		return true;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;	
	}
	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (started) {
			ObexFtpServer.stop();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
