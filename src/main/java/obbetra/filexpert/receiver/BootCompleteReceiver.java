/*
 * Reacts to connectivity broadcasts only when the kind of network differs from the last one seen,
 * which is kept in a static field shared by every receiver instance. On mobile it stops unfinished
 * downloads with the flag set, but only when the Wi-Fi limit setting is on, and then restarts
 * network discovery. On Wi-Fi it restarts those downloads under the same setting and tells the app
 * a network is available. On losing the connection it always stops them and restarts discovery.
 * Every broadcast first runs StartupHelper.init, and boot-completed does nothing beyond that.
 */
package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvolio.downloader.DownloadMain;
import com.valvolio.downloader.DownloaderService;
import com.valvolio.fejmdns.NetworkDiscovery;

import java.util.Iterator;
import java.util.Map;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.n.StartupHelper;
import obbetra.filexpert.settings.AppSettings2;

public class BootCompleteReceiver extends BroadcastReceiver {

	/**
	 * Both fields are looked up again on every connectivity broadcast, so they only hold values
	 * from the most recent call.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo activeNetworkInfo;
	// last network state: -1 unknown, 0 disconnected, 1 wifi, 2 mobile
	private static int lastNetworkType = -1;

	/**
	 * Calls stopBackgroudTask with true for every known download task. Does nothing when there are no
	 * tasks or the map is null.
	 */
	public void resumeDownloadsWithFlag() {
		Map<String, DownloadMain> tasks = DownloaderService.getUnFinishedMap();
		if (tasks != null && tasks.size() > 0) {
			Iterator<String> it = tasks.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				DownloaderService.stopBackgroudTask(true, key, tasks.get(key).getReasourceUrl());
			}
		}
	}

	/**
	 * Calls restartBackgroudTask for every known download task. Does nothing when there are no tasks or the
	 * map is null.
	 */
	public void resumeDownloads() {
		Map<String, DownloadMain> tasks = DownloaderService.getUnFinishedMap();
		if (tasks != null && tasks.size() > 0) {
			Iterator<String> it = tasks.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				DownloaderService.restartBackgroudTask(key, tasks.get(key).getReasourceUrl());
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs before the action check, so it happens for boot, connectivity and any other
		// delivered action.
		StartupHelper.init(context, false);
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
		}
		else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				AppSettings2 settingsStore = new AppSettings2(context);
				// mobile
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// Repeated broadcasts for the same type are ignored: two mobile broadcasts in
					// a row act only on the first, since lastNetworkType is already 2.
					if (lastNetworkType != 2) {
						if (settingsStore.isWifiLimited()) {
							resumeDownloadsWithFlag();
						}
						
						lastNetworkType = 2;
						
						NetworkDiscovery.restart();
					}
				} 
				
				//wifi
				else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (lastNetworkType != 1) {
						if (settingsStore.isWifiLimited()) {
							resumeDownloads();
						}
						
						lastNetworkType = 1;
						
						if (FileLister.getInstance() != null) {
							FeApp.onNetworkAvailable(FileLister.getInstance());
						}
					}
				}
			} else {
				if (lastNetworkType != 0) {
					resumeDownloadsWithFlag();
					
					lastNetworkType = 0;
					
					NetworkDiscovery.restart();
				}
			}
		}
	}
}
