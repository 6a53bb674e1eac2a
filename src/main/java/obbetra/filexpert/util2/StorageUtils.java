/*
 * Gathers storage and memory figures for display: device RAM from the activity service, directory
 * totals found either by walking the file system or by summing rows of the SEARCH table, and
 * readable size strings. The walk and the queries return their results in a Bundle under the two
 * key constants, with size as a long and count as an int. The query methods read through the
 * shared DAO session, so they reflect what has been indexed in that table, not the live file
 * system.
 */
package obbetra.filexpert.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import obbetra.filexpert.orm.dao.base.DaoSessionHolder;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.storage.VolumeManager;

public class StorageUtils {


	public static final String ALL_CHILDREN_SIZE = "all_children_size";
	public static final String ALL_CHILDREN_COUNT = "all_children_count";

	/** Where app backups go unless the user picked a folder. */
	public static String getDefaultBackupPath() {
		return FileUtils2.getDefaultBackupDir();
	}

	/**
	 * Returns the currently available system RAM in bytes as reported by
	 * ActivityManager.MemoryInfo, not free space on any storage volume.
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static long getTotalMemory(Context context) {
		long memSize = 0;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		memSize = mi.totalMem;
		return memSize;
	}

	private static boolean fileExists(String path) {
		return new File(path).exists();
	}

	public static String getEmmcPath(){
		// Either location counts as present; the one that exists is returned, "/mnt/emmc" first.
		if(fileExists("/mnt/emmc")){
			return "/mnt/emmc";
		}else if(fileExists("/emmc")){
			return "/emmc";
		}else{
			return null;
		}
	}
	
	/**
	 * Units step by 1024 and DecimalFormat gives two decimals with the default locale's separator,
	 * e.g. 1536 gives 1.50 KB; negative sizes show as 0 Bytes, and no unit above GB is used.
	 */
	public static String formatSize(long size) {  
		String strSize;
		if (size < 0) {  
			strSize = "0 Bytes";
		} else if (size < 1024) {  
			strSize = size + " Bytes";  
		} else {
			DecimalFormat df = new DecimalFormat("######0.00");  
			if (size < Math.pow(1024, 2)) {
				strSize = df.format(size / 1024.0) + " KB";  
			} else if (size < Math.pow(1024, 3)) {  
				strSize = df.format(size / Math.pow(1024, 2)) + " MB";  
			} else {  
				strSize = df.format(size / Math.pow(1024, 3)) + " GB";  
			}
		}
		return strSize;  
	}  

	/**
	 * 查询目录下所有child size 和 count
	 */
	public static Bundle computeDirectorySize(File directory, ConcurrentLinkedQueue<File> fileConcurrentLinkedQueue,List allFiles) {
		// Breadth-first walk that uses the caller's queue, so pass an empty one: entries already
		// in the queue are walked and counted too. The root goes into allFiles but is not counted;
		// each descendant, file or folder, is added and counted once, and only files add to the
		// size.
		Bundle bundle = new Bundle();
		File[] children;
		// A missing or unreadable directory gives zero size and zero count and leaves allFiles
		// untouched.
		if (!directory.exists() || (children = directory.listFiles()) == null) {
			bundle.putLong(ALL_CHILDREN_SIZE, 0L);
			bundle.putInt(ALL_CHILDREN_COUNT, 0);
			return bundle;
		}
		Collections.addAll(fileConcurrentLinkedQueue, children);
		allFiles.add(directory);
		File temp;
		long fileSize = 0L;
		int fileCount = 0;
		while (!fileConcurrentLinkedQueue.isEmpty()) {
			temp = fileConcurrentLinkedQueue.poll();
			if (temp != null){
				// listFiles returns null for a plain file, so only folders add children to the
				// queue; e.g. a folder holding a 10-byte a.txt and a sub/ with a 5-byte b.txt
				// gives count 3 and size 15.
				children = temp.listFiles();
				allFiles.add(temp);
				fileCount++;
				if (temp.isFile()) {
					fileSize += temp.length();
				}
				if (children != null && children.length != 0) {
					Collections.addAll(fileConcurrentLinkedQueue, children);
				}
			}
		}
		bundle.putLong(ALL_CHILDREN_SIZE, fileSize);
		bundle.putInt(ALL_CHILDREN_COUNT, fileCount);
		return bundle;
	}

	public static Bundle querySearchSize(String path) {
		// Only the size key is set here; querySearchCount sets only the count key.
		Bundle bundle = new Bundle();
		Cursor cursor = null;
		String sql = "select sum(" + SearchDao.Properties.size.columnName + ") from SEARCH where "
				+ SearchDao.Properties.path.columnName + " like ? ";
		// Matching path/% with LIKE selects rows under the folder; under SQLite LIKE rules any %
		// or _ in the path also acts as a wildcard, and ASCII letters match regardless of case.
		cursor = DaoSessionHolder.getDaoSession().getDatabase().rawQuery(sql, new String[]{path+"/%"});
		if(cursor != null) {
			cursor.moveToFirst();
			bundle.putLong(ALL_CHILDREN_SIZE, cursor.getLong(0));
		}
		if(cursor != null) {
			cursor.close();
		}
		return bundle;
	}

	public static Bundle querySearchCount(String path) {
		Bundle bundle = new Bundle();
		Cursor cursor = null;
		String sql = "select count(*) from SEARCH where " + SearchDao.Properties.path.columnName + " like ? ";
		cursor = DaoSessionHolder.getDaoSession().getDatabase().rawQuery(sql, new String[]{path+"/%"});
		if(cursor != null) {
			cursor.moveToFirst();
			bundle.putInt(ALL_CHILDREN_COUNT, cursor.getInt(0));
		}
		if(cursor != null) {
			cursor.close();
		}
		return bundle;
	}


	public static Bundle querySearchSizeAndCount(String path) {
		Bundle bundle = new Bundle();
		Cursor cursor = null;
		// Compares the leading characters exactly with substr instead of LIKE, so there are no
		// wildcards and case matters; both placeholders take the path plus a slash. For
		// /sdcard/DCIM this matches /sdcard/DCIM/a.jpg but neither /sdcard/DCIMx/b.jpg nor
		// /sdcard/DCIM itself.
		String sql = "select sum(" + SearchDao.Properties.size.columnName + "), count(*) from SEARCH where "
				+ "substr(" + SearchDao.Properties.path.columnName + ", 1, length(?)) = ? ";
		cursor = DaoSessionHolder.getDaoSession().getDatabase().rawQuery(sql, new String[]{path+"/", path+"/"});
		if(cursor != null) {
			cursor.moveToFirst();
			bundle.putLong(ALL_CHILDREN_SIZE, cursor.getLong(0));
			// Column 0 is the sum and column 1 the count, following the order in the select.
			bundle.putInt(ALL_CHILDREN_COUNT, cursor.getInt(1));
		}
		if(cursor != null) {
			cursor.close();
		}
		return bundle;
	}

	public static String formatSizeInGb(long sizeBytes, boolean appendUnit){
		// 1024 cubed is 1073741824, which fits in an int before it is widened to long.
		long typeGB = 1024 * 1024 * 1024;
		DecimalFormat df = new DecimalFormat("######0.00");
		String temp = df.format(sizeBytes/ ((double)typeGB));
		// Sizes that round to 0.00 show as a bare 0; e.g. 1610612736 bytes gives 1.50, followed by
		// a space and G when appendUnit is set.
		if (temp.equals("0.00")) {
			temp = String.valueOf(0);
		}
		return appendUnit ? temp + " G" : temp;
	}

	public static void deleteThumbCache() {//删除缩略图文件夹
		String mSDCardPath = VolumeManager.getInstance().getPrimaryPath();
		// An empty primary path means there is no volume to clean, so nothing is deleted;
		// otherwise the hidden thumbnail folder under it is removed only if it exists.
		if(!"".equals(mSDCardPath)){
			File dir = new File(mSDCardPath, ".FileExpert.pluginThumb");
			String mchacheThumbPath = null;
			if(dir.exists()){
				mchacheThumbPath = dir.getPath();
				FileUtils.delete(mchacheThumbPath);
			}
		}
	}

}
