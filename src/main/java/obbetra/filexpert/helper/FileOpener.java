package obbetra.filexpert.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.EditText;

import com.valvolio.java.FileTransferOverStream.ByteStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.wifisend.WifiSendState;
import obbetra.filexpert.db.table.impl.WifiSendDeviceTable;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.feprogress.FeProgressDialog;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.MimeUtils;

/** Opens files and the app's store page, and asks the user to rate the app. */
public class FileOpener {

	/** Opens the app's page in the store app. */
	public static void rateApp(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ activity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			CommonUtils.showToast(activity, R.string.file_unable_open);
		}
	}

	/**
	 * Asks for a rating: rating now stores isComment 1, "later" stores isComment 2 and the time,
	 * so the question comes back after 90 days.
	 */
	public static void showRateDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.score_setting_title).setMessage(R.string.score_info)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsStore.getInstance().put("isComment", 1);
						rateApp(activity);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsStore.getInstance().put("isComment", 2);
						SettingsStore.getInstance().put("feRefuseTime", System.currentTimeMillis());
					}
				}).show();
	}

	/** Hears the name typed in showInputDialog. */
	public interface InputListener {
		void onInput(String input);
	}

	/** Asks for a new folder's name; OK hands the text typed to listener. */
	public static void showInputDialog(Activity activity, final InputListener listener) {
		final EditText edit = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle(R.string.create_new_folder).setView(edit)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onInput(edit.getText().toString().trim());
					}
				}).show();
	}

	/** The start-up advert slot: no advert network is built in, so nothing is shown. */
	public static void showAd(SettingsStore preferences, Activity activity) {
	}

	public static void showGcloudLogin(Activity activity) {
		activity.startActivity(new Intent().setClassName(activity, "obbetra.filexpert.activity.login.LoginActivity"));
	}

	public static void showLoginResult(Activity activity, String account, int type) {
		CommonUtils.showToast(activity, R.string.login_fail);
	}

	public static void showLoginTimeout(Activity activity, String account, int type) {
		CommonUtils.showToast(activity, R.string.network_no_connection);
	}

	public static void showLoginDenied(Activity activity, String account, int type) {
		CommonUtils.showToast(activity, R.string.login_fail);
	}

	/** Opens a local file in the app chosen for its type. */
	public static void openLocalFile(Activity activity, String path, String title) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), MimeUtils.getMimeType(file));
		try {
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException e) {
			CommonUtils.showToast(activity, R.string.file_unable_open);
		}
	}

	/** Opens a safe-box file (its path in the box) decrypted, behind a progress dialog. */
	public static void openSafeboxFile(final Activity activity, final String path) {
		final FeProgressDialog progressDlg = new FeProgressDialog(activity);
		progressDlg.show();
		new Thread() {
			@Override
			public void run() {
				openSafeboxFile(activity, path, progressDlg, false);
			}
		}.start();
	}

	/**
	 * On a worker thread: writes the safe-box file of path decrypted into the cache folder, which the
	 * box screen empties when it closes, then on the UI thread dismisses progressDlg and opens that
	 * copy in the app chosen, or with share set shares it.
	 */
	public static void openSafeboxFile(final Activity activity, String path, final FeProgressDialog progressDlg,
			final boolean share) {
		CachedFile file = new CachedFile(path);
		final String copy = CommonUtils.getCachePath(file.getName());
		final boolean written = writeDecrypted(file, new File(copy));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDlg.dismiss();
				if (!written) {
					CommonUtils.showToast(activity, R.string.file_unable_open);
				} else if (share) {
					FileShareHelper.shareFile(copy, activity, false);
				} else {
					openFile(activity, copy);
				}
			}
		});
	}

	/** Writes the safe-box file decrypted into target; whether it was written. */
	public static boolean writeDecrypted(CachedFile file, File target) {
		InputStream in = file.openInputStream();
		if (in == null) {
			return false;
		}
		try {
			FileUtils.copyStream(in, new FileOutputStream(target), 0, null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Opens a file of a provider by its URI. */
	public static void openRemoteFile(Activity activity, String uri, String title, String name, int providerId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(uri), MimeUtils.getMimeTypeByName(name));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException e) {
			CommonUtils.showToast(activity, R.string.file_unable_open);
		}
	}

	/** The title of a search screen: what it searches for. */
	public static String getSearchTitle(Activity activity) {
		return String.valueOf(activity.getTitle());
	}

	/** Whether the list titled title can be opened in the cloud dialog. */
	public static boolean canOpen(Activity activity, String title) {
		return title != null && !title.isEmpty();
	}

	/** Asks, then puts the settings of the settings screen back to their defaults and redraws it. */
	public static void showResetDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.setting_reset)
				.setMessage(R.string.setting_reset)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsStore settings = SettingsStore.getInstance(activity);
						String[] keys = {"settingShowSimple", "settingShowHide", "settingRoot", "settingZipEncode",
								"settingSlideHeader", "settingKeepSort", "settingImageOpen", "settingMusicOpen",
								"settingTextOpen"};
						for (String key : keys) {
							settings.remove(key);
						}
						activity.recreate();
					}
				})
				.show();
	}

	/**
	 * Lets the user pick the kinds of file a search covers. tabStates holds, for keys 0 to 6,
	 * whether each kind is picked; on OK, items holds the names of the kinds picked and
	 * filterArgs[0] those names joined by commas ("" for all).
	 */
	public static void showFilterDialog(Activity activity, final String[] filterArgs, boolean searching,
			final ArrayMap tabStates, final ArrayList<String> items) {
		final String[] names = { activity.getString(R.string.all_picture), activity.getString(R.string.all_video),
				activity.getString(R.string.all_music), activity.getString(R.string.document),
				activity.getString(R.string.app), activity.getString(R.string.zip), activity.getString(R.string.other) };
		final boolean[] checked = new boolean[names.length];
		for (int i = 0; i < names.length; i++) {
			checked[i] = Boolean.TRUE.equals(tabStates.get(i));
		}
		new AlertDialog.Builder(activity)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						items.clear();
						for (int i = 0; i < names.length; i++) {
							tabStates.put(i, checked[i]);
							if (checked[i]) {
								items.add(names[i]);
							}
						}
						filterArgs[0] = TextUtils.join(",", items);
					}
				})
				.show();
	}

	/** Shows a local folder as a new tab of the local files screen. */
	public static void openPath(Activity activity, String path, String title) {
		Intent intent = new Intent().setClassName(activity, "obbetra.filexpert.activity.local.LocalFileActivity");
		intent.putExtra("add_new_fragment", FeContentProviderContractBase.buildLocalFileUri(path));
		intent.putExtra("tab_name", title);
		activity.startActivity(intent);
	}

	/** Opens a local file in the app chosen for its type. */
	public static void openFile(Activity activity, String path) {
		openLocalFile(activity, path, activity.getString(R.string.file));
	}

	/** Hands the files (their URIs) to the quick send screen. */
	public static void sendFiles(Activity activity, ArrayList<String> uris) {
		Intent intent = new Intent().setClassName(activity, "obbetra.filexpert.activity.quicksend.QuickSendActivity");
		intent.putStringArrayListExtra("select_files", uris);
		activity.startActivity(intent);
	}

	/**
	 * The Wi-Fi send screen's search: asks every address of this device's subnet for a Wi-Fi
	 * receiver (port 46199, "FileExpert" then its name), puts the devices found in the screen's
	 * device table and reloads its lists. uris: the files to send, which the list's rows send.
	 */
	public static void sendOverWifi(final Activity activity, ArrayList<String> uris) {
		WifiSendState.setHandled(true);
		new Thread() {
			@Override
			public void run() {
				String own = NetworkUtil.getLocalIpAddress();
				if (!own.contains(".")) {
					return;
				}
				String base = own.substring(0, own.lastIndexOf('.'));
				// Keyed by the device's name, as the older search does: a device answering on
				// several addresses is listed once, under the last of them.
				Map<String, String> found = new LinkedHashMap<String, String>();
				for (int end = 1; end < 255; end++) {
					String ip = base + "." + end;
					if (ip.equals(own)) {
						continue;
					}
					Socket socket = new Socket();
					try {
						socket.connect(new InetSocketAddress(ip, 46199), 200);
						InputStream in = socket.getInputStream();
						if ("FileExpert".equals(ByteStream.toString(in))) {
							found.put(ByteStream.toString(in), ip);
						}
					} catch (IOException e) {
						// no receiver at this address
					} finally {
						try {
							socket.close();
						} catch (IOException e) {
							// already closed
						}
					}
				}
				WifiSendDeviceTable table = new WifiSendDeviceTable(activity, true);
				table.clear();
				for (Map.Entry<String, String> device : found.entrySet()) {
					ContentValues values = new ContentValues();
					values.put("_data", device.getValue());
					values.put("title", device.getKey());
					values.put("is_file", 1);
					values.put("uri", "content://obbetra.filexpertcore.contentprovider.wifisend/" + device.getValue());
					table.insert(values);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity instanceof FeMainActivityBase) {
							for (ContentListFragmentBase fragment : ((FeMainActivityBase) activity).fragments) {
								fragment.reloadContent();
							}
						}
					}
				});
			}
		}.start();
	}

	/** Lets the user pick one of the labels and files the items (their URIs) under it. */
	public static void makeTab(final Activity activity, final ArrayList<String> uris) {
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		final ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(Uri.parse("content://obbetra.filexpertcore.contentprovider.label"),
					null, "parent", null, null);
			while (cursor != null && cursor.moveToNext()) {
				ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
				names.add(cursor.getString(cursor.getColumnIndex("labelType")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		new AlertDialog.Builder(activity).setTitle(R.string.make_tab)
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (String uri : uris) {
							ContentValues values = new ContentValues();
							values.put("uri", uri);
							values.put("_id", ids.get(which));
							activity.getContentResolver().insert(
									Uri.parse("content://obbetra.filexpertcore.contentprovider.labelfile/labelfile"), values);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Asks, then deletes the items (their URIs) through their providers on a worker thread;
	 * onDeleted runs on the UI thread afterwards.
	 */
	public static void deleteFiles(final Activity activity, final ArrayList<String> uris, final Runnable onDeleted) {
		new AlertDialog.Builder(activity).setTitle(R.string.delete).setMessage(
				activity.getString(R.string.delete_hiht_tip).replace("&", String.valueOf(uris.size())))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.okey, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								for (String uri : uris) {
									try {
										activity.getContentResolver().delete(Uri.parse(uri), null, null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (onDeleted != null) {
									activity.runOnUiThread(onDeleted);
								}
							}
						}.start();
					}
				}).show();
	}

	/** Asks, then deletes a local file (a path or a "file://" URI) through the local provider. */
	public static void deleteFile(Activity activity, String path) {
		ArrayList<String> uris = new ArrayList<String>();
		uris.add(FeContentProviderContractBase.buildLocalFileString(
				path.startsWith("file://") ? path.substring("file://".length()) : path));
		deleteFiles(activity, uris, null);
	}

	/** The details screen of one item (its provider URI). */
	public static void showFileInfo(Activity activity, String uri, boolean fromImage) {
		Intent intent = new Intent().setClassName(activity, "obbetra.filexpert.activity.DetailActivity");
		intent.putExtra("file_uri", uri);
		intent.putExtra("from_image_activity", fromImage);
		activity.startActivity(intent);
	}

	/** The details screen of the items selected: one item's own, or the sum of several from the provider providerId. */
	public static void showFileInfo(Activity activity, ArrayList<String> uris, int providerId) {
		if (uris.size() == 1) {
			showFileInfo(activity, uris.get(0), false);
			return;
		}
		Intent intent = new Intent().setClassName(activity, "obbetra.filexpert.activity.DetailAllActivity");
		intent.putStringArrayListExtra("file_uri", uris);
		intent.putExtra("contentProviderId", providerId);
		activity.startActivity(intent);
	}

	/** Deletes items of a source (download tasks, the safe box, ...) through that source's provider. */
	public static void deleteFromSource(Activity activity, ArrayList<String> uris, Runnable onDeleted, int sourceType) {
		deleteFiles(activity, uris, onDeleted);
	}

	/** Shows a folder of a provider (by its URI) as a new tab of the local files screen. */
	public static void browseUri(Activity activity, String uri, String title, String path, int providerId) {
		Intent intent = new Intent().setClassName(activity, "obbetra.filexpert.activity.local.LocalFileActivity");
		intent.putExtra("add_new_fragment", Uri.parse(uri));
		intent.putExtra("tab_name", title);
		activity.startActivity(intent);
	}

	/** Opens a file of a provider by its URI, as the type mimeType. */
	public static void openUri(Activity activity, String uri, String path, String mimeType, int providerId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(uri), TextUtils.isEmpty(mimeType) ? MimeUtils.getMimeTypeByName(path) : mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.file)));
		} catch (ActivityNotFoundException e) {
			CommonUtils.showToast(activity, R.string.file_unable_open);
		}
	}

	/** Lets the user choose a folder and copies the items (their URIs) there. */
	public static void downloadFiles(Activity activity, ArrayList<String> uris, boolean fileOperation, int titleRes,
			int tabLimit) {
		Intent intent = new Intent().setClassName(activity,
				"obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivity");
		intent.putStringArrayListExtra("FILE_PATH_LIST", uris);
		intent.putExtra("DLG_TITLE", titleRes);
		intent.putExtra("SHOW_TAB_LIMIT", tabLimit);
		intent.putExtra("IS_FILE_OPER", fileOperation);
		intent.putExtra("IS_URI", true);
		activity.startActivity(intent);
	}

	/** Opens the local file of a provider URI in another app. */
	public static void open(Activity activity, String uri) {
		openLocalFile(activity, FeContentProviderContractBase.buildLocalFilePath(Uri.parse(uri)),
				activity.getString(R.string.file));
	}
}
