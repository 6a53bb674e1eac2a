/*
 * Builds launcher shortcuts for folders, files, sharing actions and category views, and later
 * turns the intents those shortcuts fire back into app actions. Each public create method picks an
 * icon, a type tag and a PATH (plus MODE for categories) and passes them to createShortcutIntent.
 * That method wraps either a file-open intent or a lister intent into an INSTALL_SHORTCUT
 * broadcast. When the app receives the intent again, FE_INTENT_TYPE in the extras selects the
 * branch. onNewIntentShortcutProcess opens or selects PagerTab tabs, processShortIntentIfNeeded
 * acts on the FileLister directly, and getStartDirFromShortcut only extracts a folder path.
 */
package obbetra.filexpert.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvolio.java.L;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.pagertab.PagerTab;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;

public class Shortcut {
	/**
	 * Extra key whose value is one of the type tags below; both processing methods switch on it.
	 */
	public static final String FE_INTENT_TYPE = "FileExpertShortcutIntentType";
	public static final String START_FOLDER = "startFolder";
	public static final String START_FILE = "startFile";
	public static final String FTP_SHARING = "startFtpSharing";
	public static final String WEB_SHARING = "startWebSharing";
	public static final String KINDS_INTENT = "startKinds";
	public static final String START_WEB_BROSER = "startWebBroser";

	/**
	 * Builds the launcher intent and broadcasts it, then toasts success or failure; it reads PATH
	 * from the pairs to decide between opening a file and opening the lister.
	 */
	private static void createShortcutIntent(Context context, String name,
			int iconId, String type, Map<String, String> keyValuePairs) {
		// A root folder has an empty name, so the label becomes the separator, e.g. "/", rather
		// than blank.
		if (name.length() == 0)
			name = File.separator;

		String filePath = keyValuePairs.get("PATH");
		Intent opnFile = null;
		File file = new File(filePath);
		Intent it = null;
		// An existing regular file gets the intent from OpenFiles.getOpenFileIntent as it is,
		// without the type tag or pairs, so it is not routed through the processing methods below.
		if (file.isFile()) {
			opnFile = OpenFiles.getOpenFileIntent(file, context);
			it = opnFile;
		} else {
			it = new Intent();
			it.setClass(context, FeUtil.getListerClass());
			// SINGLE_TOP lets a running lister receive the shortcut through onNewIntent instead of
			// stacking a new copy.
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			Bundle bdl = new Bundle();
			bdl.putString(FE_INTENT_TYPE, type);

			if (keyValuePairs != null) {
				Set<String> keySet = keyValuePairs.keySet();
				// Every pair becomes a string extra, so MODE travels as text and must be parsed
				// back with Integer.valueOf.
				for (String key : keySet) {
					bdl.putString(key, keyValuePairs.get(key));
				}
			}

			it.putExtras(bdl);
		}

		// Only the file branch can leave it null, when no open intent exists for that file type.
		if (it == null) {
			FeUtil.showToastSafeWay(R.string.file_type_not_found);
		} else {
			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式的标题
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			// 快捷方式的图标
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
					.fromContext(context, iconId);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
			// 发送广播
			context.sendBroadcast(shortcut);
			FeUtil.showToastSafeWay(R.string.create_success);
		}
	}

	/**
	 * Zips two parallel arrays into a map; returns null if either array is null or their lengths
	 * differ. Example: {"PATH"} and {"/sdcard/a"} give {PATH=/sdcard/a}, and a repeated key keeps
	 * its last value.
	 */
	private static Map<String, String> getKeyValuePairs(String[] keys,
			String[] values) {
		Map<String, String> keyValuePairs = null;
		if (null != keys && null != values && keys.length == values.length) {
			keyValuePairs = new HashMap<String, String>();
			for (int i = 0; i < keys.length; ++i) {
				keyValuePairs.put(keys[i], values[i]);
			}
		}
		return keyValuePairs;
	}

	public static void createFolderShortcut(Context context, FeLogicFile folder) {
		String[] keys = { "PATH" };
		String[] values = { folder.getPath() };
		// Type 1 gets the folder icon and START_FOLDER; any other type is sent to
		// createFileShortcut instead.
		if (folder.getType() == 1) {
			createShortcutIntent(context, folder.getName(),
					R.drawable.img_folder_icon, START_FOLDER,
					getKeyValuePairs(keys, values));
		} else {
			createFileShortcut(context, folder);
		}
	}

	public static void createKindsShortcut(Context context, int[] kindsInfo,
			String par_fe) {
		String path = (kindsInfo[1] == 3) ? "fe://cloud" : par_fe;
		Map<String, String> keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put("MODE", String.valueOf(kindsInfo[1]));
		keyValuePairs.put("PATH", path);
		createShortcutIntent(context, context.getString(kindsInfo[0]),
				kindsInfo[2], KINDS_INTENT, keyValuePairs);
	}

	/**
	 * Same as the array form, but the caller supplies the label, icon, mode and path directly.
	 */
	public static void createKindsShortcut(Context context, int icon, int type,
			String name, String path) {
		Map<String, String> keyValuePairs = new HashMap<String, String>();
		keyValuePairs.put("MODE", String.valueOf(type));
		keyValuePairs.put("PATH", path);
		createShortcutIntent(context, name, icon,
				KINDS_INTENT, keyValuePairs);
	}

	public static void createFileShortcut(Context context, FeLogicFile file) {
		String[] keys = { "PATH" };
		String[] values = { file.getPath() };
		int iconId = R.drawable.img_class_file_icon;
		String fileName = file.getName();
		// The first matching name test sets the icon, so order matters; both Excel tests share one
		// icon, and a name matching none keeps the generic file icon.
		if (FileOperator.isAudioFile(fileName)) {
			iconId = R.drawable.img_class_music_icon;
		} else if (FileOperator.isImageFile(fileName)) {
			iconId = R.drawable.img_class_gallery_icon;
		} else if (FileOperator.isPdfFile(fileName)) {
			iconId = R.drawable.img_type_pdf_icon;
		} else if (FileOperator.isWordFile(fileName)) {
			iconId = R.drawable.img_type_doc_icon;
		} else if (FileOperator.isPowerPointFile(fileName)) {
			iconId = R.drawable.img_type_ppt_icon;
		} else if (FileOperator.isExcelFile(fileName)) {
			iconId = R.drawable.img_type_xls_icon;
		} else if (FileOperator.isExcel07File(fileName)) {
			iconId = R.drawable.img_type_xls_icon;
		} else if (FileOperator.isApkPackage(fileName)) {
			iconId = R.drawable.img_class_app_icon;
		} else if (FileOperator.isVideoFile(fileName)) {
			iconId = R.drawable.img_class_video_icon;
		}
		createShortcutIntent(context, fileName, iconId, START_FILE,
				getKeyValuePairs(keys, values));
	}

	public static void createFtpSharingShortcut(Context context,
			FeLogicFile folder) {
		String[] keys = { "PATH" };
		String[] values = { folder.getPath() };
		createShortcutIntent(context, folder.getName(),
				R.drawable.img_share_ftp_icon, FTP_SHARING,
				getKeyValuePairs(keys, values));
	}

	public static void createWebSharingShortcut(Context context,
			FeLogicFile folder) {
		String[] keys = { "PATH" };
		String[] values = { folder.getPath() };
		createShortcutIntent(context, folder.getName(),
				R.drawable.img_mobile_desktop_icon, WEB_SHARING,
				getKeyValuePairs(keys, values));
	}

	/**
	 * Handles a shortcut intent arriving at a running app by opening or switching tabs; returns
	 * true when a branch consumed it, false otherwise.
	 */
	public static boolean onNewIntentShortcutProcess(
			PagerTab pagerTab, Intent intent) {

		if (intent != null) {
			Bundle bdl = intent.getExtras();
			if (bdl != null) {
				String type = bdl.getString(FE_INTENT_TYPE);
				if (type != null) {
					if (type.equals(START_FOLDER)) {
						L.d("Morgan", "mode=" + intent.getIntExtra("MODE", -1));
						L.d("Morgan", "path=" + intent.getStringExtra("PATH"));
						// The whole intent is passed on, so the new directory tab reads PATH from
						// its extras.
						int tabId = pagerTab.addNewTab(FileLister.TabType.DIR, intent);
						pagerTab.setCurrentTabById(tabId);
						return true;
					} else if (type.equals(START_FILE)) {
						String path = bdl.getString("PATH");
						FeLogicFile f = FeLogicFileFactory.getFeLogicFile(path);
						// The file is opened only while the current provider is local; otherwise
						// nothing happens, yet the intent still counts as handled.
						if(FileLister.getInstance().getCurrentProvider() instanceof LocalFileDataProviderBase) {
							if (f.exists()) {
								FileOperator.perform_file_operation(f,
										pagerTab.getLister());								
							} else {
								FeUtil.showToast(pagerTab.getCurrentFragment().getActivity(),
										R.string.file_not_exists);
							}
						}
						
						return true;
					} else if (type.equals(FTP_SHARING)) {
						// Without Wi-Fi the user is asked to connect instead of starting the
						// server; the tool tab is opened in both cases.
						boolean b = FeUtil
								.isWifiConnected(FileLister.getInstance());
						if (!b) {
							FeDialog.ask4WifiConnection(FileLister.getInstance());
						} else {
							ServerController.startFtpSharing(bdl.getString("PATH"), false);
						}
						
						// The tool tab reads its page from the lowercase "mode" extra.
						intent.putExtra("mode", 34);
						int tabId = pagerTab.addNewTab(FileLister.TabType.TOOL, intent);
						pagerTab.setCurrentTabById(tabId);
						return true;
					} else if (type.equals(WEB_SHARING)) {
						// Returns true only when the lister instance exists and the dialog call
						// does not throw; otherwise control falls through to return false.
						try {
							if (FileLister.getInstance() != null) {
								FeDialog.askInstallApp(FileLister.getInstance(), null, true);
								return true;
							}
						} catch (Exception e) {
							//do nothing
						}
					} else if (type.equals(KINDS_INTENT)) {
						String mode = bdl.getString("MODE");
						String path = bdl.getString("PATH");
						// Both values were put in together by createKindsShortcut; if either is
						// missing the intent is rejected.
						if(mode == null || path == null) {
							return false;
						}
						
						// MODE arrives as text, e.g. "3" becomes the integer 3, and is copied
						// under the lowercase keys the file tab reads.
						intent.putExtra("mode", Integer.valueOf(mode));
						intent.putExtra("path", path);
						int tabId = pagerTab.addNewTab(FileLister.TabType.FILE, intent);
						pagerTab.setCurrentTabById(tabId);
						return true;
					} else if (type.equals(START_WEB_BROSER)) {
						String path = bdl.getString("PATH");
						pagerTab.getLister().getCurrentFragment().pushPageData(
								new WebBrowserPageData(path));
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns PATH only for a folder shortcut and null for every other intent, so a caller can
	 * choose the start directory before building the UI.
	 */
	public static String getStartDirFromShortcut(Intent intent) {
		if (intent != null) {
			Bundle bdl = intent.getExtras();
			if (bdl != null) {
				String type = bdl.getString(FE_INTENT_TYPE);
				if (type != null) {
					if (type.equals(START_FOLDER)) {
						String path = bdl.getString("PATH");
						if (path != null) {
							return path;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Acts on a shortcut intent directly through the lister instead of through tabs; the sharing
	 * branches start their servers without a Wi-Fi check.
	 */
	public static boolean processShortIntentIfNeeded(
			FileLister lister, Intent intent) {
		if (intent != null) {
			Bundle bdl = intent.getExtras();
			if (bdl != null) {
				String type = bdl.getString(FE_INTENT_TYPE);
				if (type != null) {
					if (type.equals(START_FILE)) {
						String path = bdl.getString("PATH");
						FeLogicFile f = FeLogicFileFactory.getFeLogicFile(path);
						if (f.exists()) {
							FileOperator.perform_file_operation(f, lister);
						} else {
							FeUtil.showToast(lister,
									R.string.file_not_exists);
						}
					} else if (type.equals(FTP_SHARING)) {
						ServerController.startFtpSharing(bdl.getString("PATH"), false);
						return true;
					} else if (type.equals(WEB_SHARING)) {
						ServerController.startHttpSharing(bdl.getString("PATH"), false);
						return true;
					} else if (type.equals(KINDS_INTENT)) {
						String mode = bdl.getString("MODE");
						String path = bdl.getString("PATH");
						if(mode == null || path == null) {
							return false;
						}

						// The category path is entered as a forward navigation, with the mode
						// parsed from its decimal text form.
						lister.gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, Integer.valueOf(mode));
						return true;
					} else if (type.equals(START_WEB_BROSER)) {
						String path = bdl.getString("PATH");
						path = bdl.getString("PATH");
						lister.getCurrentFragment().pushPageData(
								new WebBrowserPageData(path));
						return true;
					}
				}
			}
		}

		return false;
	}
}
