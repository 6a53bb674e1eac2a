package obbetra.filexpert.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.valvolio.downloader.DownloadRequest;
import com.valvolio.downloader.DownloaderService;

import obbetra.filexpert.FeApp;

/**
 * Starts and stops the app's FTP and HTTP sharing servers, and starts the download service. The shared folder is the server's root
 * setting, which the services read when they start; the services are named by class so this class
 * does not need them to be built.
 */
public class ServerController {

	static final String FTP_SERVICE = "obbetra.filexpert.ftpserver.FTPServerService";
	static final String HTTP_SERVICE = "obbetra.filexpert.webserver.WebServerService";
	static final String DOWNLOAD_SERVICE = "com.valvolio.downloader.DownloaderService";

	private static boolean ftpStarted;
	private static boolean httpStarted;

	private static Intent service(Context context, String className) {
		return new Intent().setClassName(context, className);
	}

	/** Shares path over FTP (the whole storage when path is null). */
	public static void startFtpSharing(String path, boolean notify) {
		Context c = FeApp.getInstance();
		FeApp.getSettings().setFtpRoot(path != null ? path : Environment.getExternalStorageDirectory().getPath());
		c.startService(service(c, FTP_SERVICE).putExtra("notify", notify));
		ftpStarted = true;
	}

	public static void startFtpSharing(String path) {
		startFtpSharing(path, true);
	}

	/** Shares path over HTTP (the whole storage when path is null). */
	public static void startHttpSharing(String path, boolean notify) {
		Context c = FeApp.getInstance();
		FeApp.getSettings().setRootPath(path != null ? path : Environment.getExternalStorageDirectory().getPath());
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

	/** True once the download service has been created, so its queue can take a request directly. */
	public static boolean isDownloadServerStarted() {
		return DownloaderService.getInstance() != null;
	}

	/** Starts the download service; a non-empty url is queued as its first download. */
	public static void startDownloadService(Context context, String url, String fileName,
			long length, int threadNums, String savePath) {
		context.startService(service(context, DOWNLOAD_SERVICE).putExtra("data",
				new DownloadRequest(fileName, url, threadNums, length, savePath, false, false, false, "")));
	}

	/** The FTP service stopped by itself. */
	static void onFtpStopped() {
		ftpStarted = false;
	}
}
