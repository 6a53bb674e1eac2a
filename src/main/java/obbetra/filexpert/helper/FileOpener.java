package obbetra.filexpert.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import obbetra.filexpert.R;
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
}
