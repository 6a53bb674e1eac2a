/*
 * Background service that cannot be bound. On creation it builds the event and state listeners,
 * gets the ActivityManager, and starts a WatchDogThread with itself, so the thread can reach these
 * package-private fields.
 */
package obbetra.filexpert.statistics.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WatchDogService extends Service {
	boolean running = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Null, so the service can be started but not bound.
		return null;
	}

	String lastForeground = "";

	ActivityManager activityManager;

	WatchDogEventListener eventListener;
	WatchDogStateListener stateListener;

	@Override
	public void onCreate() {
		super.onCreate();
		eventListener = new WatchDogEventListener(this);
		stateListener = new WatchDogStateListener(this);
		activityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		watchProcess();
	}

	private void watchProcess() {
		new WatchDogThread(this).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is cleared on destroy, and nothing else in this class changes it.
		running = false;
	}
}
