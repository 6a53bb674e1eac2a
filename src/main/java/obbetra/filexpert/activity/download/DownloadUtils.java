package obbetra.filexpert.activity.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The app's downloads as a whole: whether some run, and pausing or ending them. */
public class DownloadUtils {
	/** The broadcast the download service follows: pause or release all its tasks. */
	public static final String ACTION_DOWNLOADS = "obbetra.filexpert.action.DOWNLOADS";
	private static volatile int activeDownloads;

	public static boolean hasActiveDownloads(Context context) {
		return activeDownloads > 0;
	}

	public static void setActiveDownloads(int count) {
		activeDownloads = count;
	}

	public static void pauseDownloads(Context context) {
		context.sendBroadcast(new Intent(ACTION_DOWNLOADS).putExtra("command", "pause"));
	}

	public static void releaseDownloads(Context context) {
		context.sendBroadcast(new Intent(ACTION_DOWNLOADS).putExtra("command", "release"));
	}

	/** Hands a download to the download service, which runs it. */
	public static void startDownload(Context context, DownloadMain task) {
		Intent intent = new Intent().setClassName(context, "obbetra.filexpert.activity.download.FeDownloaderService");
		intent.putExtra("data", task);
		context.startService(intent);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
