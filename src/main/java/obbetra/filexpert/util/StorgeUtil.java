/*
 * Finds storage roots by checking fixed mount points, Environment state and ClassDataProvider
 * lookups. Each getter returns a path or null when nothing suitable exists.
 */
package obbetra.filexpert.util;

import android.os.Environment;

import java.io.File;

import obbetra.filexpert.dataprovider.clss.ClassDataProvider;

public class StorgeUtil {

	/**
	 * Parent of the primary external storage directory, computed once when the class loads.
	 */
	public final static String STORGE_PATH_ALL = Environment
			.getExternalStorageDirectory().getParent();

	// external sdcard path
	public static String getExsdPath() {
		String exsdpath = ClassDataProvider.getExternalSdCardPath();
		if (exsdpath == null)
			exsdpath = null;

		return exsdpath;
	}

	// external usbdisk path
	public static String getExUsbDiskPath(int nNum) {
		String exUsbDiskPath = ClassDataProvider.getExternalUsbDiskPath(nNum);

		// A USB path counts only if it exists and its total size is nonzero; otherwise null is
		// returned.
		if (exUsbDiskPath == null || exUsbDiskPath == "") {
			exUsbDiskPath = null;
		} else {
			File file = new File(exUsbDiskPath);
			if (file.exists()) {
				// 遍历整个目录，大小值为0说明没有usb or udisk插入（注：有可能root以后读不了取值）
				long lTotalSize = (long) FeUtil.getDirTotalSize(file
						.getAbsolutePath());
				if (lTotalSize == 0)
					exUsbDiskPath = null;
			} else {
				// 不存在路径，既没有插入usb，也没有插入u磁
				exUsbDiskPath = null;
			}
		}

		return exUsbDiskPath;
	}

	// int storge path
	public static String getEMMCPath() {
		String emmcPath = null;
		if (localDirExist("/mnt/emmc") || localDirExist("/emmc")) {
			// /mnt/emmc wins when both exist.
			emmcPath = localDirExist("/mnt/emmc") ? "/mnt/emmc" : "/emmc";
		}
		return emmcPath;
	}

	// sd card path
	public static String getSdPath() {
		String sdPath = null;
		// If any of these paths exists, the mounted external storage path is returned; when the
		// storage is not mounted, the separator is returned, and null is returned when none of
		// them exists.
		if (localDirExist("/mnt/sdcard") || localDirExist("/sdcard")
				|| localDirExist(Environment.getExternalStorageDirectory()
						.getAbsolutePath())) {
			String sdcardSate = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdcardSate)) {
				sdPath = Environment.getExternalStorageDirectory().getPath();
			} else {
				sdPath = File.separator;
			}
		}

		return sdPath;
	}

	/**
	 * 判断本地目录是否存在
	 */
	private static boolean localDirExist(String localDir) {
		File emmcFile = new File(localDir);
		return emmcFile.exists();
	}

	/**
	 * 判断是否有多个存储
	 */
	public static String isHasManyStorge() {
		String strSdPath = getSdPath();
		String strExsdPath = getExsdPath();
		getEMMCPath();
		getExUsbDiskPath(1);
		getExUsbDiskPath(2);
		getExUsbDiskPath(3);

		String strPath = null;
		if (strSdPath != null)
			strPath = strSdPath;
		if (strExsdPath != null)
			strPath = new File(strExsdPath).getParent();

		return strPath;
	}
}
