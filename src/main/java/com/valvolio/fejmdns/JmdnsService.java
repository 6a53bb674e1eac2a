/*
 * Runs an Android service that owns a WebServer: the first start command builds it with the root
 * path, NetworkDiscovery.SYS_HOST and app settings, and destroying the service stops it. onCreate
 * publishes the instance as a static Context.
 */
package com.valvolio.fejmdns;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

import obbetra.filexpert.settings.AppSettings2;
import obbetra.filexpert.webserver.WebServer;

public class JmdnsService extends Service {

	private boolean running = false;
	private WebServer webServer;
	private static Context context = null;

	public static Context getContext() {
		return context;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		running = false;
		super.onCreate();
		context = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			webServer.stop();
		} catch (Exception e) {

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The running flag makes repeated start commands keep the existing server; it turns true
		// only after construction succeeds, and a construction IOException stops the service
		// instead.
		if (!running) {
			super.onStartCommand(intent, flags, startId);
			try {
				webServer = new WebServer("/", NetworkDiscovery.SYS_HOST, new AppSettings2(
						JmdnsService.this), false);
				running = true;
			} catch (IOException e) {
				stopSelf();
			}
		}
		return START_STICKY;
	}

}
