package obbetra.filexpert;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obbetra.filexpertcore.AppEntry;

import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.ProcessUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.stats.CrashHandler;
import obbetra.filexpert.orm.dao.base.DaoSessionHolder;

/**
 * Every process runs onCreate, so per-process setup is chosen from the process name below.
 */
public class FeApplication extends MultiDexApplication {

	private static FeApplication instance;
	private static boolean enabled = true;
	/** Set when the lists of the tabbed screens have to load again. */
	public static boolean needRefresh;
	/** Set while a file operation started from a details screen runs. */
	private static boolean fileOperating;
	private static final ArrayList<String> pluginPaths = new ArrayList<String>();

	public static FeApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	private void initContext(Context context) {
		FeApp.init(context);
	}

	public static void setEnabled(boolean enabled) {
		FeApplication.enabled = enabled;
	}

	public static void setFileOperating(boolean operating) {
		fileOperating = operating;
	}

	/** Set when a details screen renamed or deleted a file that a preview shows. */
	private static boolean fileChanged;
	private static boolean fileDeleted;

	public static boolean isFileChanged() {
		return fileChanged;
	}

	public static void setFileChanged(boolean changed) {
		fileChanged = changed;
	}

	public static boolean isFileDeleted() {
		return fileDeleted;
	}

	public static void setFileDeleted(boolean deleted) {
		fileDeleted = deleted;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	private void initMainProcess() {
		enabled = true;
		LocaleUtils.applyLocale(this);
		initDatabase();
		CrashHandler.getInstance().init(getApplicationContext());
	}

	private void initSlaveProcess() {
		initDatabase();
	}

	private void initSyncProcess() {
		initDatabase();
	}

	private void initDatabase() {
		DaoSessionHolder.init(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any init step so code they reach, such as VolumeManager.getInstance(), finds
		// the application.
		instance = this;
		initContext(this);
		// Each process of the app needs its own initialization
		String currentProcessName = ProcessUtils.getProcessName(this, android.os.Process.myPid());
		// A process whose name matches no case gets no database or crash handler setup; only
		// StreamUtils.init below runs.
		switch (currentProcessName) {
			case "obbetra.filexpert":
				initMainProcess();
				break;
			case "obbetra.filexpert:slave":
				initSlaveProcess();
				break;
			case "obbetra.filexpert:sync":
				initSyncProcess();
				break;
		}
		StreamUtils.init(this);
	}

	/** The main tabbed screen closed. */
	public static void onMainExit() {
		needRefresh = false;
	}

	/** A cloud or server account was added: the lists load again. */
	public static void onAccountCreated() {
		needRefresh = true;
	}

	/** The file roots of the plug-ins that serve files while the main screen runs. */
	public static ArrayList<String> getPluginPaths() {
		return pluginPaths;
	}

	/** Setting keys of a list's state, by the id of the list's provider. */
	private static Map<Integer, String> settingKeys(final String prefix) {
		return new HashMap<Integer, String>() {
			@Override
			public String get(Object providerId) {
				return prefix + providerId;
			}
		};
	}

	public static Map<Integer, String> getViewModeKeys() {
		return settingKeys("viewMode_");
	}

	public static Map<Integer, String> getPositionKeys() {
		return settingKeys("position_");
	}

	public static Map<Integer, String> getSortKeys() {
		return settingKeys("sort_");
	}

	/** The installed plug-in apps of a kind ("cloud", "tool"): packages named after the app, then ".plugin." and the kind. */
	private static ArrayList<AppEntry> getPluginApps(Context context, String kind) {
		ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
		String prefix = context.getPackageName() + ".plugin." + kind;
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			if (info.packageName.startsWith(prefix)) {
				apps.add(new AppEntry(info.packageName, String.valueOf(info.loadLabel(context.getPackageManager()))));
			}
		}
		return apps;
	}

	public static ArrayList<AppEntry> getCloudApps(Context context) {
		return getPluginApps(context, "cloud");
	}

	public static ArrayList<AppEntry> getToolApps(Context context) {
		return getPluginApps(context, "tool");
	}
}
