package obbetra.filexpert;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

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

	public static FeApplication getInstance() {
		return instance;
	}

	private void initContext(Context context) {
	}

	public static void setEnabled(boolean enabled) {
		FeApplication.enabled = enabled;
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
}
