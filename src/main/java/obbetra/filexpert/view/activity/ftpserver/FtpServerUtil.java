/*
 * Static helpers for an FTP server. They keep the app's media, search, storage-size and label
 * tables in step with files renamed, added or deleted over FTP, read and publish the server's
 * settings, start and stop the server service, and format FTP timestamps. Cache updates swallow
 * every exception, so a failure stops the remaining steps of that update without reaching the
 * caller. startFtpServer writes its settings into the keys the service reads before it starts the
 * service. The share folder lives in one preference, written by setChrootDir and read by
 * getChrootDir, and loadChrootDirMap builds from it the shared static map that getPathMap returns.
 */
package obbetra.filexpert.view.activity.ftpserver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.common.utils.PrefsHelper;
import obbetra.filexpert.ftpserver.FTPServerService;
import obbetra.filexpert.ftpserver.ServerContext;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.util.StoragePaths;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.common.settings.StorageSettings;
import obbetra.filexpert.orm.dao.MediaItem;
import obbetra.filexpert.orm.dao.SearchFile;
import obbetra.filexpert.orm.dao.StorageInfo;
import obbetra.filexpert.orm.dao.base.LabelFileDao;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.dao.base.StorageDao;
import obbetra.filexpert.orm.helper.DbHelpers;
import obbetra.filexpert.orm.helper.table.LabelFileTableHelper;
import obbetra.filexpert.orm.helper.table.SearchTableHelper;
import obbetra.filexpert.orm.helper.table.StorageTableHelper;
import obbetra.filexpert.view.customview.NotificationHelper;

public class FtpServerUtil {
	private static final String TAG = FtpServerUtil.class.getSimpleName();
	/**
	 * Tuning values shared by every caller through the static getters and setters below. They keep
	 * these defaults until a setter runs.
	 */
	protected static int inputBufferSize = 256;
	protected static boolean allowOverwrite = false;
	protected static int dataChunkSize = 8192;
	protected static int sessionMonitorScrollBack = 10;
	protected static int serverLogScrollBack = 10;
	/**
	 * Stays null until loadChrootDirMap first runs, so getPathMap returns null before that.
	 */
	private static Map pathMap = null;
	/**
	 * oleName is the path before the rename and folder is the renamed file. The four tables are
	 * updated in this order, and an exception in one step skips all later steps.
	 */
	public static void updateDbCache(String oleName, File folder) {

		try {
			updateSystemTable(FeApplication.getContext(), oleName,folder.getPath());
			updateSearchForRename(oleName, folder);
			updateStorageCache(oleName, new File(folder.getPath()));
			updateLabelFileTable(oleName, folder);
		} catch (Exception e) {
		}

	}
	/**
	 * The file gets a media scan and a search row. When labelFilePath is given, the label row
	 * stored for that path is copied onto the new file, and the old row is left in place.
	 */
	public static void addDbCache(File file,String labelFilePath) {
		try {

			if(file!=null){
				MediaScanHelper.scanSingleFile(FeApplication.getContext(),
						file.getPath());
				SearchTableHelper fileconvter = DbHelpers
						.getSearchHelper();
				fileconvter.insertOrReplace(fileconvter.createEntity(file));
				if(labelFilePath!=null){
					intertNewLabelFile(labelFilePath,file);
				}
			}

		} catch (Exception e) {

		}

	}

	public static void deleteDbCache(File file) {
		try {

			String path = file.getPath();
			SearchTableHelper fileConverter = DbHelpers
					.getSearchHelper();

			// The exact-path delete removes the entry itself. The second query below removes
			// descendants, and the trailing slash in "path/%" keeps a sibling such as "/a/bc" from
			// matching "/a/b".
			fileConverter
					.queryBuilder()
					.where(SearchDao.Properties.Path
							.eq(path))
					.buildDelete().forCurrentThread()
					.executeDeleteWithoutDetachingEntities();
			if (file.isDirectory()) {
				fileConverter
						.queryBuilder()
						.where(SearchDao.Properties.Path
								.like(path + "/%"))
						.buildDelete().forCurrentThread()
						.executeDeleteWithoutDetachingEntities();

			}

			// file.isDirectory() is read from disk at this point, so it decides whether rows
			// beneath the path are also cleared from MediaStore.
			deleteSystemFileDb(FeApplication.getContext(), path, file.isDirectory());
			deleteLabelFileBd(path);
			// Only plain files go through removeMediaEntry. Directory rows were already removed
			// from MediaStore by deleteSystemFileDb.
			if(!file.isDirectory()){
				MediaScanHelper.removeMediaEntry(path);
			}
			
		} catch (Exception e) {

		}
	}
	private static void deleteLabelFileBd(String path){
		LabelFileTableHelper labelFileHelper = DbHelpers.getLabelFileHelper();
		labelFileHelper.deleteByPath(path);
	}
	/**
	 * Copies the label data found for oldPath into a new row for newFile, carrying over the label
	 * id, name, time, type, size and favorite flag. Nothing is copied when no row exists or when
	 * its stored path already equals the new path.
	 */
	private static void intertNewLabelFile(String oldPath,File newFile){
		LabelFileTableHelper labelFileHelper = DbHelpers.getLabelFileHelper();
		// The LABEL_FILE row (MediaItem) keeps the file's name in path, its path in mime, its size
		// in width, its add time in height, its type in caption and the label id in duration.
		MediaItem mOldFile = (MediaItem) labelFileHelper.queryBuilder().where(LabelFileDao.Properties.path.eq(oldPath)).unique();
		if(mOldFile !=null && !newFile.getPath().equals(mOldFile.getMime())){
			MediaItem newLabelFile = new MediaItem();
			newLabelFile.setPath(newFile.getName());
			newLabelFile.setMime(newFile.getPath());
			newLabelFile.setDuration(mOldFile.getDuration());
			newLabelFile.setLabelName(mOldFile.getLabelName());
			newLabelFile.setHeight(mOldFile.getHeight());
			newLabelFile.setCaption(mOldFile.getCaption());
			newLabelFile.setWidth(mOldFile.getWidth());
			newLabelFile.setFavorite(mOldFile.getFavorite());
			labelFileHelper.insertOrReplace(newLabelFile);
		}

	}
	/**
	 * Unlike intertNewLabelFile, this moves the existing row in place by rewriting its name and
	 * path. Only the row for the exact old path is touched.
	 */
	private static void updateLabelFileTable(String oleName,File newFile){
		 LabelFileTableHelper labelFileHelper = DbHelpers.getLabelFileHelper();
		 MediaItem tmpLabelFileInfo = (MediaItem) labelFileHelper.queryBuilder().where(LabelFileDao.Properties.path.eq(oleName)).unique();
		if(tmpLabelFileInfo !=null){
			tmpLabelFileInfo.setPath(newFile.getName());
			tmpLabelFileInfo.setMime(newFile.getPath());
			labelFileHelper.insertOrReplace(tmpLabelFileInfo);
		}

	}
	/**
	 * Removes MediaStore Files rows whose _data equals name. For a directory it also removes every
	 * row whose _data starts with "name/".
	 */
	private static void deleteSystemFileDb(Context context, String name,
			boolean isDir) {
		Uri uri = MediaStore.Files.getContentUri("external");
		String where = "_data = ?";
		String[] selectionArgs = { name };
		context.getContentResolver().delete(uri, where, selectionArgs);
		if (isDir) {
			String dir = name + "/%";
			where = "_data like ?";
			selectionArgs = new String[] { dir };
			context.getContentResolver().delete(uri, where, selectionArgs);
		}
	}

	/**
	 * Drops the stale MediaStore entry before scanning the new path, so the rename leaves no entry
	 * at the old path.
	 */
	private static void updateSystemTable(Context context, String oldname,
			String newname) {
		MediaScanHelper.removeMediaEntry(oldname);
		MediaScanHelper.scanPath(context, newname);
	}

	/**
	 * If a search row exists for the old path, it gets the new path and name. For a directory,
	 * every descendant row also has its path rewritten and saved in one transaction; for example,
	 * with "/sdcard/Old" renamed to "/sdcard/New", "/sdcard/Old/x.txt" becomes "/sdcard/New/x.txt"
	 * while its name stays "x.txt". With no row, a fresh entry is built from the new file.
	 */
	private static void updateSearchForRename(String oldname, File newfile) {

		SearchTableHelper fileConverter = DbHelpers
				.getSearchHelper();
		SearchFile mOldFile = (SearchFile) fileConverter.queryBuilder()
				.where(SearchDao.Properties.Path.eq(oldname))
				.unique();
		if (mOldFile != null) {
			mOldFile.setPath(newfile.getPath());
			mOldFile.setName(newfile.getName());
			fileConverter.insertOrReplace(mOldFile);
			if ((newfile.isDirectory())) {
				String newpath = newfile.getPath();
				List searchItems = fileConverter.queryBuilder()
						.where(SearchDao.Properties.Path
								.like(oldname + "/%"))
						.list();
				Iterator<SearchFile> iterable = searchItems
						.iterator();
				SearchFile tmpItem;
				while (iterable.hasNext()) {
					tmpItem = iterable.next();
					tmpItem.setPath(tmpItem.getPath().replace(oldname,newpath));
				}
				fileConverter.updateInTx(searchItems);
			}

		}else {
			fileConverter.insertOrReplace(fileConverter.createEntity(newfile));
		}
		// Clears any row still left at the old path or beneath it, so the table keeps no entry for
		// a name that no longer exists.
		fileConverter.queryBuilder().where(SearchDao.Properties.Path.eq(oldname)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
		fileConverter.queryBuilder().where(SearchDao.Properties.Path.like(oldname+"/%")).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

	}

	/**
	 * Walks the renamed tree and does nothing for plain files. For each directory it drops the row
	 * stored under the old path, recomputes size and child count, and upserts a row under the new
	 * path. Because every subdirectory is measured separately, files in deep trees are counted
	 * once per ancestor level.
	 */
	private static void updateStorageCache(String oldname, File f) {
		if (f.isDirectory()) {
			StorageTableHelper storageManager = DbHelpers.getStorageHelper();
			storageManager.queryBuilder()
					.where(StorageDao.Properties.Path.eq(oldname))
					.buildDelete().forCurrentThread()
					.executeDeleteWithoutDetachingEntities();
			String path = f.getPath();
			// The returned Bundle carries the totals under "all_children_size" and
			// "all_children_count".
			Bundle sizeStats = StorageUtils.computeDirectorySize(f, new ConcurrentLinkedQueue<File>(), new ArrayList());
			StorageInfo storageInfo = (StorageInfo) storageManager.queryBuilder()
					.where(StorageDao.Properties.Path.eq(path))
					.unique();
			if (storageInfo == null) {
				storageInfo = new StorageInfo(null, f.getPath(),
						Long.valueOf(sizeStats.getLong("all_children_size")),
						Integer.valueOf(sizeStats.getInt("all_children_count")));
			} else {
				storageInfo.setAllChildrenSize(Long.valueOf(sizeStats.getLong("all_children_size")));
				storageInfo.setAllChildrenCount(Integer.valueOf(sizeStats.getInt("all_children_count")));
			}
			storageManager.insertOrReplace(storageInfo);

			File[] fs = new File(path).listFiles();
			if (fs != null) {
				int count = fs.length;
				for (int i = 0; i < count; i++) {
					File child = fs[i];
					// The child's old path is rebuilt from the parent's old path; for example,
					// "/sdcard/Old" and child "a" give "/sdcard/Old/a".
					updateStorageCache(
							(oldname + "/").concat(child.getName()), child);
				}

			}

		}

	}

	/**
	 * This and the getters below fall back to the same default both when the preference is unset
	 * and when reading it throws.
	 */
	public static int getPortNumber(Context context) {
		try {
			return PrefsHelper.getInt(context, "ftp_port", 2211);
		} catch (Exception e) {
			return 2211;
		}

	}

	public static String getUserName() {
		try {
			return PrefsHelper.getString(FeApplication.getContext(),
					"ftp_user_name", "admin");
		} catch (Exception e) {
			return "admin";
		}

	}

	public static String getPassWord() {
		try {
			return PrefsHelper.getString(FeApplication.getContext(),
					"ftp_password", "admin");
		} catch (Exception e) {
			return "admin";
		}
	}

	public static String getFtpEncode() {
		try {
			return PrefsHelper.getString(FeApplication.getContext(),
					"ftp_encoding", "UTF-8");
		} catch (Exception e) {
			return "UTF-8";
		}
	}

	public static boolean allowAnoymous() {
		try {
			return PrefsHelper.getBoolean(FeApplication.getContext(),
					"ftpAnonymous", true);
		} catch (Exception e) {
			return true;
		}

	}

	public static boolean shouldTakeFullWakeLock() {
		try {
			return PrefsHelper.getBoolean(FeApplication.getContext(),
					"ftp_wakelock", true);
		} catch (Exception e) {
			return true;
		}

	}

	/**
	 * The share path comes from StorageSettings, or from external storage when none is set.
	 */
	public static void startFtpServer(Context context) {
		String ftpSharePath = StorageSettings.getInstance()
				.getFtpSharePath();
		if (ftpSharePath == null) {
			ftpSharePath = Environment.getExternalStorageDirectory().getPath();
		}
		// setChrootDir stores the path only if it is a readable directory. Otherwise the earlier
		// stored path stays in effect.
		setChrootDir(ftpSharePath);
		// The service reads the port, login, encoding and folder under the older screens' keys:
		// hand it the values of this screen's settings.
		FileExpertSettings settings = new FileExpertSettings(context);
		settings.setFtpPort(getPortNumber(context));
		settings.setFtpUserName(getUserName());
		settings.setFtpPassword(getPassWord());
		// getChrootDirAsString gives "" when the stored path is not a directory.
		settings.setFtpRoot(getChrootDirAsString());
		PrefsHelper.putString(context, "FileExpertFtpEncoding", getFtpEncode());
		// The anonymous flag is set on ServerContext before the service starts.
		ServerContext.setAnonymous(allowAnoymous());
		Intent intent = new Intent(context, FTPServerService.class);
		context.startService(intent);
		// The running-server notification that stopFtpServer takes down.
		NotificationHelper.toggleFtpServerNotification(context, true);

	}

	public static void stopFtpServer(final Context context) {
		// The notification is removed even when the service is not running. stopService is called
		// only when it is.
		NotificationHelper.toggleFtpServerNotification(context, false);
		if (FTPServerService.isRunning()) {
			context.stopService(new Intent(context, FTPServerService.class));
		}

	}

	public static Date parseDate(String pDate) throws ParseException {
		SimpleDateFormat simpledateformat = createSimpleDateFormat();
		return simpledateformat.parse(pDate);
	}

	public static String getFtpDate(long pTime) {
		SimpleDateFormat simpledateformat = createSimpleDateFormat();
		return simpledateformat.format(new Date(pTime));
	}

	/**
	 * A new instance is built per call because SimpleDateFormat is not thread-safe. The form is
	 * yyyyMMddHHmmss in UTC, so time 0 formats as "19700101000000".
	 */
	private static SimpleDateFormat createSimpleDateFormat() {
		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.US);
		simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return simpledateformat;
	}

	/**
	 * An empty preference falls back to external storage when it is mounted, and to "/" otherwise.
	 * A path that is not a directory yields null, which getChrootDirAsString turns into "".
	 */
	public static File getChrootDir() {
		String chrootString;
		try {
			chrootString = PrefsHelper.getString(FeApplication.getContext(),
					"ftp_share_all_path", "");
		} catch (Exception e) {
			chrootString = "";
		}
		File chrootDir;
		if (TextUtils.isEmpty(chrootString)) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				chrootDir = Environment.getExternalStorageDirectory();
			} else {
				chrootDir = new File("/");
			}
		} else {
			chrootDir = new File(chrootString);
		}

		if (!chrootDir.isDirectory()) {
			Log.e(TAG, "getChrootDir: not a directory");
			return null;
		}
		return chrootDir;
	}

	/**
	 * Returns false and stores nothing when the path is not a readable directory.
	 */
	public static boolean setChrootDir(String chrootDir) {
		File choosenDir = new File(chrootDir);
		if (choosenDir.isDirectory() && choosenDir.canRead()) {
			PrefsHelper.putString(FeApplication.getContext(),
					"ftp_share_all_path", chrootDir);

			return true;
		} else {
			return false;
		}
	}

	public static void setDataChunkSize(int chunkSize) {
		dataChunkSize = chunkSize;
	}

	public static int getDataChunkSize() {
		return dataChunkSize;
	}

	public static String getChrootDirAsString() {
		File chrootDir = getChrootDir();
		String fileChrootDir;
		if (chrootDir != null) {
			fileChrootDir = chrootDir.getAbsolutePath();
		} else {
			fileChrootDir = "";
		}
		return fileChrootDir;
	}

	/**
	 * An interrupt ends the sleep early and is swallowed, and the thread's interrupt status stays
	 * cleared.
	 */
	public static void sleepIgnoreInterupt(long i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException e) {
		}
	}

	public static boolean isAllowOverwrite() {
		return allowOverwrite;
	}

	public static void setAllowOverwrite(boolean allow) {
		allowOverwrite = allow;
	}

	public static int getInputBufferSize() {
		return inputBufferSize;
	}

	public static void setInputBufferSize(int size) {
		inputBufferSize = size;
	}

	public static void setLogScrollBack(int nbTraces) {
		serverLogScrollBack = nbTraces;
	}

	public static void setSessionMonitorScrollBack(int nbTraces) {
		sessionMonitorScrollBack = nbTraces;
	}

	public static int getSessionMonitorScrollBack() {
		return sessionMonitorScrollBack;
	}

	public static int getServerLogScrollBack() {
		return serverLogScrollBack;
	}

	// Maps storage root names to their parent paths when the chroot is the storage parent.
	public static void loadChrootDirMap() {
		// The map is cleared first and stays empty unless the chroot equals the secondary
		// storage's parent path, with or without a leading "/".
		String exitPath = getChrootDirAsString();
		String tmpStr;
		if (pathMap == null) {
			pathMap = new HashMap<>();
		} else {
			pathMap.clear();
		}
		String psa = StorageSettings.getInstance()
				.getSecondaryStoragePath();
		if (TextUtils.isEmpty(psa)) {
			tmpStr = "";
		} else {
			tmpStr = FileUtils.getParentPath(psa);
		}
		if (!exitPath.equals(tmpStr) && !exitPath.equals("/" + tmpStr)) {
			return;
		}
		List list;
		String ps = StorageSettings.getInstance().getPrimaryStoragePath();
		String sd = StoragePaths.getTertiaryStorage();
		list = new ArrayList<>();
		if (ps != null) {
			list.add(new File(ps));
		}
		if (psa != null) {
			list.add(new File(psa));
		}
		if (sd != null) {
			list.add(new File(sd));
		}

		// Each storage path maps its last name segment to its parent; for example,
		// "/storage/emulated/0" gives "0" -> "/storage/emulated", and "/" maps "" to "/". Entries
		// that share a name overwrite earlier ones, so the tertiary path wins over the secondary
		// and the secondary over the primary.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (((File) list.get(i)).getPath().equals("/")) {
					pathMap.put(((File) list.get(i)).getName(),	((File) list.get(i)).getPath());
				}else {
					pathMap.put(((File) list.get(i)).getName(),
							((File) list.get(i)).getParentFile().getPath());
				}

			}
		}
	}

	/**
	 * Returns the live shared map, not a copy. A later loadChrootDirMap changes what callers
	 * already hold.
	 */
	public static Map getPathMap() {
		return pathMap;
	}
}
