package obbetra.filexpert.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The network state and the messages screens show about it.
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return obbetra.filexpert.util2.NetworkUtils.isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/** This device's IPv4 address on its network, or null. */
	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isLoopback() || !ni.isUp()) continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address) return a.getHostAddress();
				}
			}
		} catch (Exception e) {
			// no interfaces
		}
		return null;
	}

	/** A message box with OK; onOk and onCancel (either may be null) run on their buttons. */
	public static void showMessage(Context context, String message, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onCancel) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, onOk);
		if (onCancel != null) b.setNegativeButton(android.R.string.cancel, onCancel);
		b.show();
	}

	public static void showNotice(Context context, String message, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onCancel) {
		showMessage(context, message, onOk, onCancel);
	}
}
