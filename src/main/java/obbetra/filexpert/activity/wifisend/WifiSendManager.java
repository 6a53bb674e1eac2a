package obbetra.filexpert.activity.wifisend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Whether the app is ready to send files to devices on the same Wi-Fi, and the hand-over of a
 * file to the Wi-Fi send screen.
 */
public class WifiSendManager {
	private static WifiSendManager instance;
	private static boolean running;
	private final Context context;

	private WifiSendManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized WifiSendManager getInstance(Context context) {
		if (instance == null) {
			instance = new WifiSendManager(context);
		}
		return instance;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void start(Activity activity) {
		getInstance(activity);
		running = true;
	}

	public static void stop() {
		running = false;
	}

	/** Opens the Wi-Fi send screen with the file at path chosen. */
	public void sendFile(String path) {
		Intent intent = new Intent().setClassName(context, "obbetra.filexpert.activity.wifisend.WifiSendActivity");
		// a new hand-over: the screen searches for devices again
		WifiSendState.setHandled(false);
		ArrayList<String> dataList = new ArrayList<String>();
		dataList.add(path);
		intent.putStringArrayListExtra("dataList", dataList);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
