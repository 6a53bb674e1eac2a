package obbetra.filexpert.model.implement.net.privatecloud;

import android.os.Bundle;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;

import obbetra.filexpert.model.implement.net.ProgressListener;

/**
 * Client of the private cloud device. The private cloud server is not part of this build, so
 * this is a plain client that never connects: every call fails or answers nothing, and login
 * and the device query report 404 (no device found).
 */
public class RemoteFileClient {
	private static final int RESULT_FAILED = 0;
	private static final int RESULT_NO_DEVICE = 404;

	private static boolean connected;

	public static boolean isConnected() {
		return connected;
	}

	public static void disconnect() {
		connected = false;
	}

	public static Bundle login(String account, String password) {
		Bundle bundle = new Bundle();
		bundle.putInt("Result", RESULT_NO_DEVICE);
		return bundle;
	}

	public static void queryDevice(Bundle bundle) {
		bundle.putInt("Result", RESULT_NO_DEVICE);
	}

	public static void fetchQuota(String account) {
	}

	public static JSONObject listFiles(String path) {
		return null;
	}

	public static int upload(String path, InputStream in, long size, ProgressListener listener) {
		return RESULT_FAILED;
	}

	public static boolean download(String path, OutputStream out) {
		return false;
	}

	public static InputStream openDownloadStream(String path) {
		return null;
	}

	public static int createEntry(String path, boolean isFile) {
		return RESULT_FAILED;
	}

	public static boolean copyEntry(String path, String destPath) {
		return false;
	}

	public static boolean renameEntry(String path, String newPath) {
		return false;
	}

	public static boolean deleteEntry(String path) {
		return false;
	}

	/** The device's listing state; with no device there is none to report (0). */
	public static int getLevel() {
		return 0;
	}
}
