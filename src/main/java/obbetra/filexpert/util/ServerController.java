package obbetra.filexpert.util;

import android.content.Context;
import android.content.Intent;

import obbetra.filexpert.FeApp;

/**
 * Starts and stops the app's FTP and HTTP sharing servers. The shared folder is the server's root
 * setting, which the services read when they start; the services are named by class so this class
 * does not need them to be built.
 */
public class ServerController {

	static final String FTP_SERVICE = "obbetra.filexpert.ftpserver.FTPServerService";
	static final String HTTP_SERVICE = "obbetra.filexpert.webserver.WebServerService";

	private static boolean ftpStarted;
	private static boolean httpStarted;

	private static Intent service(Context context, String className) {
		return new Intent().setClassName(context, className);
	}

	/** Shares path over FTP (the whole storage when path is null). */
	public static void startFtpSharing(String path, boolean notify) {
		Context c = FeApp.getInstance();
		if (path != null) FeApp.getSettings().setFtpRoot(path);
		c.startService(service(c, FTP_SERVICE).putExtra("notify", notify));
		ftpStarted = true;
	}

	public static void startFtpSharing(String path) {
		startFtpSharing(path, true);
	}

	/** Shares path over HTTP (the whole storage when path is null). */
	public static void startHttpSharing(String path, boolean notify) {
		Context c = FeApp.getInstance();
		if (path != null) FeApp.getSettings().setRootPath(path);
		c.startService(service(c, HTTP_SERVICE).putExtra("notify", notify));
		httpStarted = true;
	}

	public static void startHttpSharing(String path) {
		startHttpSharing(path, true);
	}

	public static void shutdownFtpServer(boolean notify) {
		Context c = FeApp.getInstance();
		c.stopService(service(c, FTP_SERVICE));
		ftpStarted = false;
	}

	public static void shutdownHttpServer(boolean notify) {
		Context c = FeApp.getInstance();
		c.stopService(service(c, HTTP_SERVICE));
		httpStarted = false;
	}

	public static boolean isFtpServerStarted() {
		return ftpStarted;
	}

	public static boolean isHttpServerStarted() {
		return httpStarted;
	}

	/** The FTP service stopped by itself. */
	static void onFtpStopped() {
		ftpStarted = false;
	}
}
