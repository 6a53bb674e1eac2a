/*
 * Lists the APK files found by the SD-card scanner as one flat page. Each archive is sorted into
 * one of three cached buckets by comparing its version with the installed package of the same
 * name, and an app can be restored when a matching .bak data file sits in the backup folder.
 * gotoDir scans, calls checkIsInstalled for each file, fills installedList, unInstallList and
 * needUpdateList, then copies the buckets chosen by the numeric path into result, which the
 * index-based getters, sorting and selection code read. The buckets, current_type and apkNames are
 * static, so every instance shares them until onShredderDone drops the buckets. onOperationDone
 * and onMoveOutDone trim the buckets, and only onOperationDone also deletes .bak twins; neither
 * changes result.
 */
package obbetra.filexpert.dataprovider.clss.apk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.SDCardScanner;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.GCloud.GCloud;
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.FakeDirLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

/**
 * Also serves as its own FilenameFilter: an instance built with only an extension is what
 * initBackDataList passes to listFiles to pick out .bak files.
 */
public class ApkItemDataProvider extends LegacyDataProviderBase implements
		FilenameFilter, PasteboardDataProvider, FeLogicFileDataProvider, IsLocalFile {

	/**
	 * A backed-up app is an .apk whose data sits at the same path with .bak in place of .apk;
	 * onItemClick, restore and deleteFile all derive that path with String.replace.
	 */
	public static final String backAppSuffix = ".apk";
	public static final String backAppDataSuffix = ".bak";
	/**
	 * checkIsInstalled returns these three values, which are also the bucket keys. As path or
	 * current_type values the numbers select differently: 0 shows all buckets, 1 installedList, 2
	 * unInstallList and 3 needUpdateList.
	 */
	private static final int INSTALLED = 0;
	private static final int UNINSTALLED = 1;
	private static final int NEEDUPDATE = 2;
	/**
	 * Full paths of the .bak files found in the backup folder by initBackDataList; stays null
	 * until at least one is found.
	 */
	private List<String> dataList = null;
	/**
	 * Static, so the last gotoDir on any instance decides which buckets getClassName,
	 * onMoveOutDone, onCutDone and onOperationDone work on.
	 */
	private static int current_type = INSTALLED;
	/**
	 * Maps each scanned apk path to its label, or to its file name when the label is empty; shared
	 * by all instances like the buckets.
	 */
	private static Map<String, String> apkNames = null;
	/**
	 * Read only by accept; the default empty string makes accept true for every name, since any
	 * string ends with "".
	 */
	private String extension = "";
	/**
	 * Scan cache shared across instances; when all three are null, a numeric-path gotoDir has
	 * nothing to reuse and rescans.
	 */
	private static List<ApkLogicFile> unInstallList = null;
	private static List<ApkLogicFile> installedList = null;
	private static List<ApkLogicFile> needUpdateList = null;
	/**
	 * Items shown on this page, rebuilt on each gotoDir from the buckets; positions passed to the
	 * getters index into this list.
	 */
	private List<ApkLogicFile> result = new ArrayList<ApkLogicFile>();


	/**
	 * Bare instance used only as a filename filter; it skips init, so it has no search or toolbar
	 * client.
	 */
	public ApkItemDataProvider(String extension) {
		super();
		this.extension = extension;
	}

	/**
	 * The view provider must be a LegacyDataViewProviderBase, or the cast throws
	 * ClassCastException.
	 */
	public ApkItemDataProvider(LegacyPageData<?> pageData,
			DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(getLister(), this));
		setToolbarClient(new FileOperateToolbarClient(this, false));
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_APK_ITEM_MODE;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.endsWith(extension);
	}

	public List<String> getDataList() {
		return dataList;
	}

	/**
	 * Serves a page from the cached buckets when it can. An empty path or a pull-to-refresh always
	 * rescans through the two-argument gotoDir. Otherwise path must be a decimal 0 to 3, since
	 * parseInt throws on anything else. If the needed bucket is cached, result is filled without
	 * touching PackageManager; an uncached bucket or an unknown number falls back to a rescan.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode,
			boolean callFromPullToRefresh) {
		initResult();
		boolean isOk = false;
		if (TextUtils.isEmpty(path) || callFromPullToRefresh) {
			return gotoDir(path, mode);
		}

		current_type = Integer.parseInt(path);
		switch (current_type) {
		case INSTALLED:
			// Case 0 goes ahead when any one bucket is cached and then adds all three.
			if (installedList != null || unInstallList != null
					|| needUpdateList != null) {
				result.addAll(installedList);
				result.addAll(unInstallList);
				result.addAll(needUpdateList);
				isOk = true;
			}
			break;
		case UNINSTALLED:
			if (installedList != null) {
				result.addAll(installedList);
				isOk = true;
			}
			break;
		case NEEDUPDATE:
			if (unInstallList != null) {
				result.addAll(unInstallList);
				isOk = true;
			}
			break;
		case 3:
			if (needUpdateList != null) {
				result.addAll(needUpdateList);
				isOk = true;
			}
			break;
		default:
			break;
		}

		if (isOk && result != null) {
			// apkNames is rebuilt here only when it is null or empty; a filled map from an earlier
			// scan is kept as is.
			if (apkNames == null || apkNames.size() < 1) {
				apkNames = new HashMap<String, String>();
				for (ApkLogicFile file : result) {
					apkNames.put(file.getPath(), file.data.getApkName());
				}
			}
			initBackDataList();
			return result.size();
		} else {
			return gotoDir(path, mode);
		}
	}

	/**
	 * Empties result before each gotoDir so that items are not added twice.
	 */
	private void initResult() {
		if (result == null)
			result = new ArrayList();
		else
			result.clear();
	}

	/**
	 * Resets the four shared caches before a scan. Existing lists are cleared in place rather than
	 * replaced, so any holder of these list objects sees them emptied.
	 */
	private static void initData() {
		if (apkNames == null)
			apkNames = new HashMap<String, String>();
		else
			apkNames.clear();
		if (unInstallList == null)
			unInstallList = new ArrayList<ApkLogicFile>();
		else
			unInstallList.clear();
		if (installedList == null)
			installedList = new ArrayList<ApkLogicFile>();
		else
			installedList.clear();
		if (needUpdateList == null)
			needUpdateList = new ArrayList<ApkLogicFile>();
		else
			needUpdateList.clear();

	}

	/**
	 * Full rescan: asks SDCardScanner for every file with the apk extension, puts each into one
	 * bucket by checkIsInstalled and records its label in apkNames, then fills result from the
	 * buckets the path selects. An empty path means 0, which shows all three. All three buckets
	 * are filled whatever the path, and the return value is the number of items shown.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		initData();
		List<FeLogicFile> tempResult = SDCardScanner.getSearchResultForType(
				FileOperator.apk_extend_name, this);

		if (TextUtils.isEmpty(path)) {
			current_type = INSTALLED;
		} else {
			current_type = Integer.parseInt(path);
		}
		PackageManager pm = getLister().getPackageManager();
		for (FeLogicFile data : tempResult) {
			ApkLogicFile file = new ApkLogicFile(data);
			// checkIsInstalled also writes the label, versions and package name into file.data, so
			// it must run before apkNames reads getApkName.
			int checkResult = checkIsInstalled(pm, file);
			apkNames.put(file.getPath(), file.data.getApkName());
			switch (checkResult) {
			case INSTALLED:
				installedList.add(file);
				break;
			case UNINSTALLED:
				unInstallList.add(file);
				break;
			case NEEDUPDATE:
				needUpdateList.add(file);
				break;
			default:
				break;
			}
		}

		switch (current_type) {
		case INSTALLED:
			result.addAll(installedList);
			result.addAll(unInstallList);
			result.addAll(needUpdateList);
			break;
		case UNINSTALLED:
			result.addAll(installedList);
			break;
		case NEEDUPDATE:
			result.addAll(unInstallList);
			break;
		case 3:
			result.addAll(needUpdateList);
			break;
		default:
			break;
		}
		// Refreshes dataList after each scan so that onItemClick can see new backups.
		initBackDataList();
		return result != null ? result.size() : -1;
	}

	/**
	 * Lists the backup folder from the settings through a throwaway filter instance that accepts
	 * names ending in .bak. dataList is replaced only when at least one such file exists; a
	 * missing folder or one with no .bak files leaves the old value in place.
	 */
	public void initBackDataList() {
		FileExpertSettings mSetting = FeApp.getSettings();
		String backUpPath = FePackage.getBackupPath(mSetting);
		if (!TextUtils.isEmpty(backUpPath)) {
			File allBackFile = new File(backUpPath);
			if (allBackFile != null && allBackFile.exists()) {
				File[] dataFiles = allBackFile
						.listFiles(new ApkItemDataProvider(backAppDataSuffix));
				if (dataFiles != null && dataFiles.length > 0) {
					dataList = new ArrayList<String>();
					for (File file : dataFiles) {
						dataList.add(file.getPath());
					}
				}
			}
		}
	}

	// Returns INSTALLED, UNINSTALLED or NEEDUPDATE for the given apk file
	public int checkIsInstalled(PackageManager pm, ApkLogicFile file) {
		// Copies label, version code, version name and package name from the archive into
		// file.data, then compares the archive version with the installed one. Equal versions give
		// INSTALLED; a newer archive gives NEEDUPDATE, e.g. 12 against an installed 10. An older
		// archive, e.g. 8 against 10, or a package that is not installed gives UNINSTALLED. A null
		// file or one whose exists() is false returns UNINSTALLED without being read.
		if (file != null && file.exists()) {
			int i = 0;
			PackageInfo pi = pm.getPackageArchiveInfo(file.getPath(),
					PackageManager.GET_ACTIVITIES);
			int versionCode = 0;
			String packageName = "";
			if (pi != null && pm != null) {
				// Pointing both source dirs at the archive lets getApplicationLabel load the label
				// from a package that is not installed.
				pi.applicationInfo.sourceDir = file.getPath();
				pi.applicationInfo.publicSourceDir = file.getPath();
				ApplicationInfo appInfo = pi.applicationInfo;
				versionCode = pi.versionCode;
				String versionName = pi.versionName;
				String apkName = pm.getApplicationLabel(appInfo).toString();
				packageName = pi.packageName;
				if (!TextUtils.isEmpty(apkName)) {
					file.data.setApkName(apkName);
				} else {
					file.data.setApkName(file.getName());
				}
				file.data.setVersionCode(versionCode);
				file.data.setVersionName(versionName);
				file.data.setPackageName(packageName);
			} else {
				// An unreadable archive gets only its file name, and the lookup below then runs
				// with an empty package name and version code 0.
				file.data.setApkName(file.getName());
			}

			try {
				PackageInfo pgInfo = pm.getPackageInfo(packageName,
						PackageManager.GET_META_DATA
								| PackageManager.GET_ACTIVITIES);
				if (pgInfo != null) {
					int pi_versionCode = pgInfo.versionCode;
					if (versionCode == pi_versionCode) {
						file.data.setInstalled(true);
						file.data.setInstalledVersionCode(pi_versionCode);
						i = INSTALLED;
					} else if (versionCode > pi_versionCode) {
						file.data.setInstalled(true);
						file.data.setInstalledVersionCode(pi_versionCode);
						i = NEEDUPDATE;
					} else {
						// An older archive is not marked installed, even though the package is
						// present on the device.
						i = UNINSTALLED;
					}
				} else {
					i = UNINSTALLED;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A package that is missing from the device ends up here.
				i = UNINSTALLED;
				e.printStackTrace();
			}

			return i;
		}
		return UNINSTALLED;
	}

	/**
	 * Sorts result in place with the comparator for the current sort mode; order mode 1 wraps that
	 * comparator so the order is reversed.
	 */
	@Override
	public void sortResultIfNeeded() {
		Comparator<ApkLogicFile> comparator = getStringComparator();
		if (comparator != null) {
			if (getOrderMode() == 1) {
				Collections.sort(result, new ApkReverseComparatorStrng(
						comparator));
			} else {
				Collections.sort(result, comparator);
			}
		}
	}

	/**
	 * Maps the sort-mode string resource id to a comparator; any other id gets the default order
	 * of label first, then newest version.
	 */
	public Comparator<ApkLogicFile> getStringComparator() {
		if (getSortMode() == R.string.sort_by_name) {
			// Orders by apk label, ignoring case, and not by package name.
			return new ApkPackageNameComparator();
		} else if (getSortMode() == R.string.sort_by_size) {
			return new APKSizeComparator();
		} else if (getSortMode() == R.string.sort_by_versioncode) {
			return new ApkVersioncodeComparator();
		} else if (getSortMode() == R.string.sort_by_last_modify) {
			// Orders by label first; the modification time only breaks ties between equal labels.
			return new ApkLastModifyComparator();
		} else {
			return new ApkLogicFileDefaultComparator();
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	/**
	 * Returns the shared static map itself, not a copy.
	 */
	public Map<String, String> getApkNames() {
		return apkNames;
	}

	/**
	 * Returns the file names of result in order, skipping null entries. When result is empty it
	 * returns null rather than an empty list.
	 */
	@Override
	public List<String> getContentsNames() {
		if (result != null && result.size() != 0) {
			List<String> names = new ArrayList<String>();
			for (FeLogicFile file : result) {
				if (file != null)
					names.add(file.getName());
			}
			return names;
		}
		return null;
	}

	/**
	 * Returns null for an index at or past the end of result.
	 */
	@Override
	public String getName(int index) {
		return result != null && index < result.size() ? result.get(index)
				.getName() : null;
	}

	@Override
	public String getPath(int index) {
		return result != null && index < result.size() ? result.get(index)
				.getPath() : null;
	}

	/**
	 * Takes the title resource from row current_type of ApkDataProvider.apk_kinds, so the title
	 * follows the path number; any other value uses row 0.
	 */
	public String getClassName() {

		int name = 0;
		switch (current_type) {
		case INSTALLED:
			name = ApkDataProvider.apk_kinds[0][0];
			break;
		case UNINSTALLED:
			name = ApkDataProvider.apk_kinds[1][0];
			break;
		case NEEDUPDATE:
			name = ApkDataProvider.apk_kinds[2][0];
			break;
		case 3:
			name = ApkDataProvider.apk_kinds[3][0];
			break;
		default:
			name = ApkDataProvider.apk_kinds[INSTALLED][0];
			break;
		}
		return getLister().getString(name);
	}

	@Override
	public String getReadablePath() {
		return null;
	}

	/**
	 * A long press only ever selects. An unchecked item is marked in the selection and its check
	 * view toggled on; a checked one is left alone. The check view's id depends on whether the
	 * page is in list mode, and the event is always consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		CheckedTextView ctv_select_btn;
		if (getListMode() == LegacyPageData.LIST_MODE) {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		} else {
			ctv_select_btn = (CheckedTextView) view
					.findViewById(R.id.ctv_select);
		}
		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Uses a fresh logic file built from the item's path, not the cached ApkLogicFile.
		final FeLogicFile file = getWritableLogicFile(position);
		// In file-picker mode the tapped file is sent back and the screen closes, so no restore or
		// file operation takes place.
		if (getLister().isFilePickerMode()) {
			getLister().sendContentBack(new File(file.getPath()));
			getLister().finish();
			return;
		}

		// String.replace swaps every ".apk" in the whole path, so "/b/a.apk" maps to "/b/a.bak". A
		// file opens the restore dialog only when its .bak twin is listed in dataList and exists.
		File dataFile = new File(file.getPath().replace(backAppSuffix,
				backAppDataSuffix));
		if (dataList != null
				&& dataList.contains(file.getPath().replace(backAppSuffix,
						backAppDataSuffix)) && dataFile.exists()) {
			showRestoreDialog(getLister(), file);
		} else {
			FileOperator.perform_file_operation(file, getLister());
		}

	}

	/**
	 * Cancel does nothing; OK starts restore, then clears the current provider's selection and
	 * refreshes the lister.
	 */
	public void showRestoreDialog(Context context, final FeLogicFile file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tip)
				.setMessage(R.string.restore_apk_confirm)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.Okay,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								restore(file);
								FileLister.getInstance().getCurrentProvider()
										.deselectAll();
								FileLister.getInstance().refresh();
							}
						});
		builder.create().show();
	}

	/**
	 * Runs the reinstall as a BackgroudTask. doWork passes the apk, its .bak twin, a cache folder
	 * and the package name to GCloud.installApk. onEnd drops the cached buckets through
	 * onShredderDone, so the next numeric-path gotoDir rescans, then shows success or failure
	 * based on the task tag.
	 */
	public void restore(final FeLogicFile file) {
		BackgroudTask task = new BackgroudTask(new BackgroudCallbacks() {

			@Override
			public void onStart(BackgroudTask task) {
				task.setText(
						mLister.getString(R.string.restore_local_app_ing),
						mLister);

			}

			@Override
			public void onEnd(BackgroudTask task) {
				onShredderDone();
				// doWork leaves the task's tag set when the restore failed.
				FeDialog.showTipDialog(mLister, R.string.tip, task.getTag() == null
						? R.string.restore_local_app_finished : R.string.install_fail);
			}

			@Override
			public void onCancel(BackgroudTask task) {

			}

			@Override
			public void doWork(BackgroudTask task) {
				PackageManager pm = getLister().getPackageManager();
				// Cleared only once the install is handed on; an unreadable archive or any
				// exception leaves it set, so onEnd reports the failure.
				task.setTag(file);
				try {
					File dataFile = new File(file.getPath().replace(
							backAppSuffix, backAppDataSuffix));
					// The package name is read from the archive again here, apart from whatever
					// checkIsInstalled stored.
					PackageInfo pi = pm.getPackageArchiveInfo(file.getPath(),
							PackageManager.GET_ACTIVITIES);
					if (pi != null && pm != null) {
						pi.applicationInfo.sourceDir = file.getPath();
						pi.applicationInfo.publicSourceDir = file.getPath();
						String packageName = pi.packageName;
						File fileCache = new File(
								FeUtil.getTempDirName()+ "/.cacheBackData");
						if (!fileCache.exists()) {
							fileCache.mkdirs();
						} else {
							fileCache.delete();
							fileCache.mkdirs();
						}
						// The .bak path is not checked here; onItemClick opens the dialog only
						// when that file exists.
						GCloud.installApk(file.getPath(), dataFile.getPath(),
								fileCache.getPath(), packageName);
						task.setTag(null);
					}
				} catch (Exception e) {

				}

			}
		}, true, false, true, false);
		task.start(mLister);

	}

	/**
	 * Returns the cached ApkLogicFile with its apk data, unlike getWritableLogicFile, which looks
	 * the file up by path; null past the end.
	 */
	public ApkLogicFile getFileByPosi(int index) {

		return result != null && index < result.size() ? result.get(index)
				: null;
	}

	/**
	 * Removes every index from the set that getMulResult returns, one by one through its iterator;
	 * result and the buckets are left untouched.
	 */
	public void removeSelected() {
		final Set<Integer> indexs = getMulResult();
		if (indexs != null && !indexs.isEmpty()) {

			Iterator<Integer> ite = indexs.iterator();
			while (ite.hasNext()) {
				ite.next();
				ite.remove();
			}
		}
	}

	/**
	 * Deletes only the .bak data twin of the given apk, and only when that path is listed in
	 * dataList and is still on disk; the apk file itself is not touched here.
	 */
	public void deleteFile(FeLogicFile file) {

		if (file != null && file.exists()) {
			if (dataList != null && dataList.size() > 0
					&& dataList.contains(file.getPath().replace(backAppSuffix,
							backAppDataSuffix))) {
				File fileData = new File(file.getPath().replace(backAppSuffix,
						backAppDataSuffix));
				if (fileData != null && fileData.exists()) {
					fileData.delete();
				}
			}
		}
	}

	/**
	 * File wrapper around an ApkData record. Path, name, size and time are copied from the scanned
	 * file once, and later only onCutDone changes name and path. It has no folder operations, and
	 * it keeps Object's equals, so list lookups match only the same instance.
	 */
	public class ApkLogicFile implements FeLogicFile {

		private ApkData data = new ApkData();
		/**
		 * Set true at construction and never changed, so exists() does not check the disk.
		 */
		private boolean exist;

		public ApkLogicFile(FeLogicFile file) {
			data.setFilePath(file.getPath());
			data.setFileName(file.getName());
			data.setSize(file.getSize());
			data.setLastModified(file.lastModified());
			exist = true;
		}

		public ApkData getApkData() {
			return data;
		}

		@Override
		public InputStream getInputStream() {
			if (data != null) {
				File file = new File(data.getFilePath());
				if (file != null && file.exists()) {
					try {
						return new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		public OutputStream getOutputStream() {
			if (data != null) {
				File file = new File(data.getFilePath());
				if (file != null && file.exists()) {
					try {
						return new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		public String getName() {
			return data.getFileName();
		}

		@Override
		public String getPath() {
			return data.getFilePath();
		}

		@Override
		public String getHumanReadablePath() {
			return data.getFilePath();
		}

		@Override
		public boolean delete() {
			if (data != null) {
				File file = new File(data.getFilePath());
				if (file != null) {
					return file.delete();
				}
			}
			return false;
		}

		@Override
		public boolean renameTo(String newName) {
			if (data != null) {
				File file = new File(data.getFilePath());
				if (file != null) {
					return file.renameTo(new File(newName));
				}
			}
			return false;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			return FeLogicFile.TYPE_FILE;
		}

		@Override
		public long getSize() {
			return data.getSize();
		}

		@Override
		public boolean create(String name, int type) {
			return false;
		}

		@Override
		public long lastModified() {
			return data.getLastModified();
		}

		@Override
		public long length() {
			return data.getSize();
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return ApkItemDataProvider.this;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}

		@Override
		public boolean mkdir() {
			return false;
		}

		@Override
		public FeLogicFile[] listFiles() {
			return null;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile src, String filename) {
			return null;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}
	}

	/**
	 * Paste data is a logic file looked up from the item's path, as getWritableLogicFile returns
	 * it.
	 */
	@Override
	public Object getSinglePasteDataCopy(int index) {
		return getWritableLogicFile(index);
	}

	/**
	 * Drops the three shared buckets but keeps apkNames and current_type; the next gotoDir with a
	 * numeric path then finds nothing cached and rescans.
	 */
	public static void onShredderDone() {
		installedList = null;
		unInstallList = null;
		needUpdateList = null;
	}

	/**
	 * Removes whatever removeFiles contains from the buckets that current_type shows, all three
	 * for 0; result itself is not changed.
	 */
	public void onMoveOutDone(List<FeLogicFile> removeFiles) {
		if (removeFiles != null) {
			switch (current_type) {
			case INSTALLED:
				if (installedList != null)
					installedList.removeAll(removeFiles);
				if (unInstallList != null)
					unInstallList.removeAll(removeFiles);
				if (needUpdateList != null)
					needUpdateList.removeAll(removeFiles);
				break;
			case UNINSTALLED:
				if (installedList != null)
					installedList.removeAll(removeFiles);
				break;
			case NEEDUPDATE:
				if (unInstallList != null)
					unInstallList.removeAll(removeFiles);
				break;
			case 3:
				if (needUpdateList != null)
					needUpdateList.removeAll(removeFiles);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * After a move, rewrites the name and path of the matching cached item in the buckets that
	 * current_type shows. indexOf uses mFile's equals, so mFile must match a cached item. result
	 * holds the same item objects, so its entries see the new path too.
	 */
	public void onCutDone(FeLogicFile mFile, File newFile) {
		if (result == null || mFile == null || newFile == null)
			return;
		int posi = -1;
		ApkLogicFile f = null;
		switch (current_type) {
		case INSTALLED:
			if (installedList != null) {
				posi = installedList.indexOf(mFile);
				if (posi > -1) {
					f = installedList.get(posi);
					if (f != null) {
						f.data.setFileName(newFile.getName());
						f.data.setFilePath(newFile.getPath());
					}
				}
			}
			if (unInstallList != null) {
				posi = unInstallList.indexOf(mFile);
				if (posi > -1) {
					f = unInstallList.get(posi);
					if (f != null) {
						f.data.setFileName(newFile.getName());
						f.data.setFilePath(newFile.getPath());
					}
				}

			}
			if (needUpdateList != null) {
				posi = needUpdateList.indexOf(mFile);
				if (posi > -1) {
					f = needUpdateList.get(posi);
					if (f != null) {
						f.data.setFileName(newFile.getName());
						f.data.setFilePath(newFile.getPath());
					}
				}
			}
			break;
		case UNINSTALLED:
			if (installedList != null) {
				posi = installedList.indexOf(mFile);
				if (posi > -1) {
					f = installedList.get(posi);
					if (f != null) {
						f.data.setFileName(newFile.getName());
						f.data.setFilePath(newFile.getPath());
					}
				}
			}
			break;
		case NEEDUPDATE:
			if (unInstallList != null) {
				posi = unInstallList.indexOf(mFile);
				if (posi > -1) {
					f = unInstallList.get(posi);
					if (f != null) {
						f.data.setFileName(newFile.getName());
						f.data.setFilePath(newFile.getPath());
					}
				}
			}
			break;
		case 3:
			if (needUpdateList != null) {
				posi = needUpdateList.indexOf(mFile);
				if (posi > -1) {
					f = needUpdateList.get(posi);
					if (f != null) {
						f.data.setFileName(newFile.getName());
						f.data.setFilePath(newFile.getPath());
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Acts only on operation code 2 with a non-empty selection. It maps the selected indexes to
	 * items, drops those items from the shown buckets, then deletes each item's .bak twin through
	 * deleteFile. The selection and result are left as they are.
	 */
	@Override
	public void onOperationDone(int operation) {
		if (operation != 2 || result == null)
			return;
		Set<Integer> selected = getMulResult();
		if (selected == null || selected.size() == 0)
			return;
		List<FeLogicFile> removeFiles = new ArrayList();
		int size = result.size();
		// Indexes past the end are skipped: with a result of size 3 and selection {0, 5}, only
		// item 0 is taken.
		for (int i : selected) {
			if (size > i) {
				removeFiles.add(result.get(i));
			}
		}
		switch (current_type) {
		case INSTALLED:
			if (installedList != null)
				installedList.removeAll(removeFiles);
			if (unInstallList != null)
				unInstallList.removeAll(removeFiles);
			if (needUpdateList != null)
				needUpdateList.removeAll(removeFiles);
			break;
		case UNINSTALLED:
			if (installedList != null)
				installedList.removeAll(removeFiles);
			break;
		case NEEDUPDATE:
			if (unInstallList != null)
				unInstallList.removeAll(removeFiles);
			break;
		case 3:
			if (needUpdateList != null)
				needUpdateList.removeAll(removeFiles);
			break;
		default:
			break;
		}
		for (FeLogicFile file : removeFiles) {
			deleteFile(file);
		}

	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return result != null && index < result.size() ? FeLogicFileFactory
				.getFeLogicFile(result.get(index).getPath()) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Only casts; an object that is not an FeLogicFile throws ClassCastException.
		return obj == null ? null : (FeLogicFile) obj;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		List<FeLogicFile> files = new ArrayList<FeLogicFile>();
		files.addAll(result);
		return new FakeDirLogicFile(files, "SIMU_FOLDER");
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		if (result == null)
			return null;
		Set<Object> objs = new HashSet<Object>();
		Set<Integer> selection = getMulResult();
		for (Integer index : selection) {
			if (result != null && index < result.size()) {
				objs.add(result.get(index));
			}
		}
		return objs;
	}

	/**
	 * Ascending by byte size. A null f1 sorts first, even against another null, and a null f2
	 * sorts after a non-null f1.
	 */
	protected class APKSizeComparator implements Comparator<ApkLogicFile> {

		@Override
		public int compare(ApkLogicFile f1, ApkLogicFile f2) {
			int i = -1;
			if (f1 != null) {
				if (f2 == null)
					return 1;
				long s1 = f1.getSize();
				long s2 = f2.getSize();
				if (s1 == s2)
					return 0;
				else if (s1 > s2)
					return 1;
				else
					return -1;

			}

			return i;
		}

	}

	/**
	 * Wraps another comparator and reverses its order; sortResultIfNeeded uses it for order mode
	 * 1.
	 */
	public class ApkReverseComparatorStrng implements
			Comparator<ApkLogicFile>, Serializable {

		private static final long serialVersionUID = 1L;
		private Comparator<ApkLogicFile> com;

		public ApkReverseComparatorStrng(Comparator<ApkLogicFile> mComparator) {
			com = mComparator;
		}

		@Override
		public int compare(ApkLogicFile o1, ApkLogicFile o2) {
			// Plain -cmp would leave Integer.MIN_VALUE negative. OR-ing in cmp >>> 1 first turns
			// it into -1073741824, which negates to 1073741824, and any negative input becomes a
			// value that negates to a positive one.
			int cmp = com.compare(o1, o2);
			// flips the sign of cmp, keeping 0 as 0
			return -(cmp >>> 1 | cmp);
		}

	}

	/**
	 * Label order ignoring case, with equal labels put in ascending version code, e.g. two apks
	 * labelled Foo with versions 5 and 3 put 3 first. A null or data-less f1 sorts first and a
	 * null f2 sorts last.
	 */
	public class ApkVersioncodeComparator implements
			Comparator<ApkLogicFile> {

		@Override
		public int compare(ApkLogicFile f1, ApkLogicFile f2) {
			int packageRes = 0;
			if (f1 != null && f1.data != null) {
				if (f2 != null && f2.data != null) {
					packageRes = f1.data.getApkName().toLowerCase()
							.compareTo(f2.data.getApkName().toLowerCase());
					if (packageRes == 0) {
						int v1 = f1.data.getVersionCode();
						int v2 = f2.data.getVersionCode();
						if (v1 == v2) {
							return 0;
						} else if (v1 > v2) {
							return 1;
						} else {
							return -1;
						}
					} else {
						return f1.data.getApkName().toLowerCase()
								.compareTo(f2.data.getApkName().toLowerCase());
					}
				} else {
					return 1;
				}
			} else {
				return -1;
			}
		}

	}

	/**
	 * Both branches return the same label comparison, so this is a plain label order, ignoring
	 * case, with no tie-breaker.
	 */
	public class ApkPackageNameComparator implements
			Comparator<ApkLogicFile> {

		@Override
		public int compare(ApkLogicFile f1, ApkLogicFile f2) {
			int packageRes = 0;
			if (f1 != null && f1.data != null) {
				if (f2 != null && f2.data != null) {
					packageRes = f1.data.getApkName().toLowerCase()
							.compareTo(f2.data.getApkName().toLowerCase());
					if (packageRes == 0) {
						return f1.data.getApkName().toLowerCase()
								.compareTo(f2.data.getApkName().toLowerCase());

					} else {
						return f1.data.getApkName().toLowerCase()
								.compareTo(f2.data.getApkName().toLowerCase());
					}
				} else {
					return 1;
				}
			} else {
				return -1;
			}
		}

	}

	/**
	 * Label order like the others, but equal labels put the higher version code first: with
	 * versions 3 and 5, compare(3, 5) returns 1, so 5 comes first.
	 */
	public class ApkLogicFileDefaultComparator implements
			Comparator<ApkLogicFile> {

		@Override
		public int compare(ApkLogicFile f1, ApkLogicFile f2) {
			int packageRes = 0;
			if (f1 != null && f1.data != null) {
				if (f2 != null && f2.data != null) {
					packageRes = f1.data.getApkName().toLowerCase()
							.compareTo(f2.data.getApkName().toLowerCase());
					if (packageRes == 0) {
						int v1 = f1.data.getVersionCode();
						int v2 = f2.data.getVersionCode();
						if (v1 == v2) {
							return 0;
						} else if (v1 <= v2) {
							return 1;
						} else {
							return -1;
						}
					} else {
						return f1.data.getApkName().toLowerCase()
								.compareTo(f2.data.getApkName().toLowerCase());
					}
				} else {
					return 1;
				}
			} else {
				return -1;
			}
		}

	}

	/**
	 * Label first; equal labels go oldest first by lastModified, which is the time copied at scan
	 * time, not read from disk.
	 */
	public class ApkLastModifyComparator implements
			Comparator<ApkLogicFile> {

		@Override
		public int compare(ApkLogicFile f1, ApkLogicFile f2) {
			int packageRes = 0;
			if (f1 != null && f1.data != null) {
				if (f2 != null && f2.data != null) {
					packageRes = f1.data.getApkName().toLowerCase()
							.compareTo(f2.data.getApkName().toLowerCase());
					if (packageRes == 0) {
						long v1 = f1.lastModified();
						long v2 = f2.lastModified();
						if (v1 == v2) {
							return 0;
						} else if (v1 <= v2) {
							return -1;
						} else {
							return 1;
						}
					} else {
						return f1.data.getApkName().toLowerCase()
								.compareTo(f2.data.getApkName().toLowerCase());
					}
				} else {
					return 1;
				}
			} else {
				return -1;
			}
		}

	}

}
