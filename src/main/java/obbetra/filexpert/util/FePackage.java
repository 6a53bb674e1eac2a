package obbetra.filexpert.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import obbetra.filexpert.settings.FileExpertSettings;

/**
 * Installed packages: whether one is there, its version, starting, installing, uninstalling and
 * backing up its APK. The app list is read on a thread (startAppSearch) so a page can wait for it.
 */
public class FePackage {

	private static volatile List<ApplicationInfo> sApps;
	private static Thread sSearch;

	public static boolean isPackageInstalled(String packageName, PackageManager pm) {
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The version code, or -1 when the package is not installed. */
	public static int getVersionCode(String packageName, PackageManager pm) {
		try {
			return pm.getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/** The version name, or null when the package is not installed. */
	public static String getVersion(String packageName, PackageManager pm) {
		try {
			return pm.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The icon inside an APK file, or null when the file is no package. */
	public static Drawable getLocalApkIcon(PackageManager pm, String apkPath) {
		PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
		if (pi == null || pi.applicationInfo == null) return null;
		pi.applicationInfo.sourceDir = apkPath;
		pi.applicationInfo.publicSourceDir = apkPath;
		return pi.applicationInfo.loadIcon(pm);
	}

	/** Installed apps, sorted by label; without all, the system's own apps are left out. */
	public static List<ApplicationInfo> listAllApplications(final PackageManager pm, boolean all) {
		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo ai : pm.getInstalledApplications(0)) {
			if (all || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					|| (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				apps.add(ai);
			}
		}
		java.util.Collections.sort(apps, new java.util.Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo a, ApplicationInfo b) {
				return String.valueOf(a.loadLabel(pm)).compareToIgnoreCase(String.valueOf(b.loadLabel(pm)));
			}
		});
		return apps;
	}

	/** The list startAppSearch read, else a fresh one. */
	public static List<ApplicationInfo> listAllApplications(Context context, boolean all) {
		List<ApplicationInfo> apps = sApps;
		return apps != null ? apps : listAllApplications(context.getPackageManager(), all);
	}

	/** Reads the app list on a thread. */
	public static synchronized void startAppSearch(final Context context, final boolean all) {
		if (sSearch != null && sSearch.isAlive()) return;
		sApps = null;
		sSearch = new Thread(new Runnable() {
			@Override
			public void run() {
				sApps = listAllApplications(context.getPackageManager(), all);
			}
		}, "AppSearch");
		sSearch.start();
	}

	public static boolean isSearchAppFinish(Context context) {
		Thread t = sSearch;
		return t == null || !t.isAlive();
	}

	public static void waitUntilSearchAppFinish(Context context) {
		Thread t = sSearch;
		if (t == null) return;
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void runApplication(Context context, ApplicationInfo ai) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(ai.packageName);
		if (intent == null) return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The store page of the app. */
	public static Intent openAppWithMarketIntent(ApplicationInfo ai) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ai.packageName));
	}

	/** Opens the system installer for the APK. */
	public static void install(File apk, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no installer
		}
	}

	/**
	 * Installs without asking, as root (pm install); location 1 internal, 2 SD card, else where the
	 * system likes.
	 *
	 * @return false when root is not there or pm failed
	 */
	public static boolean installPackageSlient(String apkPath, Context context, int location) {
		String opt = location == 1 ? "-f " : location == 2 ? "-s " : "";
		return RootShell.canExecRoot() && RootShell.exec("pm install -r " + opt + RootShell.quote(apkPath));
	}

	/** Uninstalls: as root without asking when silent and root is there, else the system's dialog. */
	public static void uninstallApp(Context context, ApplicationInfo ai, boolean silent) {
		if (silent && RootShell.canExecRoot() && RootShell.exec("pm uninstall " + ai.packageName)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + ai.packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** "label_version.apk", the name a backed-up APK gets. */
	public static String getBackupFileName(ApplicationInfo ai, PackageManager pm) {
		String version = getVersion(ai.packageName, pm);
		String label = String.valueOf(ai.loadLabel(pm)).replaceAll("[\\\\/:*?\"<>|]", "_");
		return label + (version == null ? "" : "_" + version) + ".apk";
	}

	/** The backup folder of the settings, else FileExpert/backup on the primary storage. */
	public static String getBackupPath(FileExpertSettings settings) {
		String dir = settings == null ? null : settings.getBackUpAppDir();
		if (dir == null || dir.length() == 0) {
			dir = new File(Environment.getExternalStorageDirectory(), "FileExpert/backup").getPath();
		}
		return dir;
	}

	/** Copies the app's APK to the file dst. */
	public static boolean backupApp(ApplicationInfo ai, PackageManager pm, String dst) {
		File out = new File(dst);
		File parent = out.getParentFile();
		if (parent != null) parent.mkdirs();
		try {
			InputStream in = new FileInputStream(ai.sourceDir);
			try {
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buf = new byte[64 * 1024];
					int n;
					while ((n = in.read(buf)) != -1) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Copies the app's APK into the backup folder of the settings; overwrite false keeps a copy there. */
	public static boolean backupApp(ApplicationInfo ai, PackageManager pm, boolean overwrite,
			FileExpertSettings settings) {
		File dst = new File(getBackupPath(settings), getBackupFileName(ai, pm));
		if (dst.exists() && !overwrite) return true;
		return backupApp(ai, pm, dst.getPath());
	}
}
