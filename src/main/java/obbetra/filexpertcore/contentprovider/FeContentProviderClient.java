package obbetra.filexpertcore.contentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import obbetra.filexpertcore.feprogress.ProgressData;

import java.util.ArrayList;

/**
 * How the screens talk to the app's content providers: queries and changes go through the
 * content resolver, a provider's id and capabilities through the selection and calls its
 * FeV7ContentProvider base answers.
 */
public class FeContentProviderClient {
	/** Progress data of the running copy and delete tasks, by task id. */
	private static final ArrayMap<Integer, Object> dataArrayMap = new ArrayMap<Integer, Object>();

	private final Context context;
	private final String authority;

	public FeContentProviderClient(Context context, String authority) {
		this.context = context;
		this.authority = authority;
	}

	public static ArrayMap<Integer, Object> getDataArrayMap() {
		return dataArrayMap;
	}

	/** Adds len bytes to the done count of the copy task id's progress. */
	public static void updateCopyIntentData(int len, int id) {
		Object data = dataArrayMap.get(id);
		if (data instanceof ProgressData) {
			((ProgressData) data).setDone(((ProgressData) data).getDone() + len);
		}
	}

	/** The root URI of a plug-in's files, named by the plug-in. */
	public static Uri buildPluginFileUri(String pluginName) {
		return Uri.parse("content://" + FeContentProviderContractBase.AUTHORITY_PREFIX + pluginName + "/");
	}

	public String getAuthority() {
		return authority;
	}

	private ContentResolver resolver() {
		return context.getContentResolver();
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			return resolver().query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public Uri insert(Uri uri, ContentValues values) {
		try {
			return resolver().insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		try {
			return resolver().update(uri, values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return resolver().delete(uri, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The id of the provider behind uri (1 local files, ...), or -1 when none answers. */
	public int getContentProviderId(Uri uri) {
		Cursor cursor = query(uri, null, FeContentProviderContractBase.CONTENT_PROVIDER_ID, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private Bundle call(Uri uri, String method, String arg, Bundle extras) {
		try {
			return resolver().call(uri, method, arg, extras);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The capabilities the provider behind uri has ("isSupportTab", ...). */
	public String[] getProviderCapList(Uri uri) {
		Bundle caps = call(uri, FeContentProviderContractBase.METHOD_CAP_LIST, uri.toString(), null);
		ArrayList<String> names = new ArrayList<String>();
		if (caps != null) {
			for (String key : caps.keySet()) {
				if (caps.getBoolean(key, false)) {
					names.add(key);
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** The local path of a file URI. */
	public String getFilePath(Uri uri) {
		Bundle result = call(uri, "getFilePath", uri.toString(), null);
		return result == null ? null : result.getString("path");
	}

	/** Makes the folder name under uri: 1 made, 2 there already, 0 failed. */
	public int mkDir(Uri uri, String name) {
		Bundle extras = new Bundle();
		extras.putString("name", name);
		Bundle result = call(uri, "mkdir", uri.toString(), extras);
		return result == null ? 0 : result.getInt("result");
	}

	/** mkDir(uri, name), then tells callback, the listener of the caller's wait dialog (with no dialog). */
	public int mkDir(Uri uri, String name, DialogInterface.OnCancelListener callback) {
		int result = mkDir(uri, name);
		if (callback != null) {
			callback.onCancel(null);
		}
		return result;
	}

	/** Gives the item of uri the name name: 1 renamed, 2 a file of that name is there already, 0 failed. */
	public int rename(Uri uri, String name) {
		Bundle extras = new Bundle();
		extras.putString("name", name);
		Bundle result = call(uri, "rename", uri.toString(), extras);
		return result == null ? 0 : result.getInt("result");
	}

	/** Tells the plug-in's provider to start (monitor true) or stop watching the local folder of the sync syncMode. */
	public void monitorLocalCommand(Uri uri, boolean monitor, int syncMode) {
		Bundle extras = new Bundle();
		extras.putBoolean("monitor", monitor);
		extras.putInt("syncMode", syncMode);
		call(uri, "monitorLocalCommand", uri.toString(), extras);
	}

	/** Asks a plug-in's provider to stop the server it runs for its files. */
	public void closePluginServer(Uri uri) {
		call(uri, "closePluginServer", uri.toString(), null);
	}

	/** The account a cloud URI belongs to: the number its path starts with, or -1. */
	public int getAccountId(Uri uri) {
		java.util.List<String> segments = uri.getPathSegments();
		try {
			return segments.isEmpty() ? -1 : Integer.parseInt(segments.get(0));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The accounts a network plug-in keeps (SMB, FTP), from the plug-in's provider named by its package. */
	public Cursor getCloudAccount(String pkgName) {
		return query(buildPluginFileUri(pkgName), null, "account", null, null);
	}

	/** Has the provider behind a remote file fetch it; the bundle names where it went. */
	public Bundle openFileInCloud(Uri uri) {
		return call(uri, "openFileInCloud", uri.toString(), null);
	}
}
