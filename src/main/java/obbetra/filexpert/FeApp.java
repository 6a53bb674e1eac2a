package obbetra.filexpert;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import obbetra.filexpert.notificationbar.NotifyMgr;
import obbetra.filexpert.settings.AppSettings2;
import obbetra.filexpert.statistics.AppInfo2;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.wifidirect.WifiP2p;

/**
 * The app-wide objects of the running application (FeApplication): its settings, notification
 * manager and updater. getInstance() is the application's context.
 */
public class FeApp extends ContextWrapper {

	public static boolean firstOpenAppRecommend = true;
	public static boolean firstOpenGameRecommend = true;

	private static FeApp sInstance;
	private static AppSettings2 sSettings;
	private static NotifyMgr sNotifyMgr;
	private static FeUpdater sUpdater;
	private static boolean sSafeBoxNeedInputPassword = true;
	private static WifiP2p sWifiP2p;

	private FeApp(Context base) {
		super(base);
	}

	/** The donate plug-in's package: the app counts as donated-to when it is installed. */
	public static final String DONATE_PACKAGE = "com.valvolio.filexpert.donate";

	private static Context sApp;

	/** Called by the application's onCreate. */
	public static synchronized void init(Context app) {
		sApp = app.getApplicationContext() != null ? app.getApplicationContext() : app;
	}

	/** The running application: the one init gave, else the process's current application. */
	private static Context application() {
		if (sApp == null) {
			try {
				sApp = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
						.invoke(null);
			} catch (Exception e) {
				throw new IllegalStateException("no application", e);
			}
		}
		return sApp;
	}

	public static synchronized FeApp getInstance() {
		Context app = application();
		if (sInstance == null || sInstance.getBaseContext() != app) {
			sInstance = new FeApp(app);
			sSettings = null;
			sNotifyMgr = null;
			sUpdater = null;
		}
		return sInstance;
	}

	public static synchronized AppSettings2 getSettings() {
		FeApp app = getInstance();
		if (sSettings == null) sSettings = new AppSettings2(app);
		return sSettings;
	}

	public static synchronized NotifyMgr getNotifyMgr() {
		FeApp app = getInstance();
		if (sNotifyMgr == null) sNotifyMgr = new NotifyMgr(app);
		return sNotifyMgr;
	}

	public static synchronized FeUpdater getUpdater() {
		FeApp app = getInstance();
		if (sUpdater == null) sUpdater = new FeUpdater(app);
		return sUpdater;
	}

	/** Wi-Fi Direct sending, set up (its receiver registered) on first use. */
	public static synchronized WifiP2p getWifiP2p() {
		if (sWifiP2p == null) {
			sWifiP2p = new WifiP2p();
			sWifiP2p.initWifiP2p(getInstance());
		}
		return sWifiP2p;
	}

	public static boolean isWifiP2pSupported() {
		return getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
	}

	public static boolean getHasDonatePlugin() {
		return FePackage.isPackageInstalled(DONATE_PACKAGE, getInstance().getPackageManager());
	}

	public static AppInfo2 getAppInfo() {
		return new AppInfo2(getInstance());
	}

	public static void setSafeBoxNeedInputPassword(boolean need) {
		sSafeBoxNeedInputPassword = need;
	}

	public static boolean isSafeBoxNeedInputPassword() {
		return sSafeBoxNeedInputPassword;
	}

	/** Stores the lister's view mode (1 list, 2 grid); pages read it when they next draw. */
	public static void changeViewMode(int mode) {
		getSettings().setFeViewMode(mode);
	}

	/** Wi-Fi is back: the update check that waits for it runs when the user allows checks. */
	public static void onNetworkAvailable(Context context) {
		if (getSettings().getCheckupdateState()) {
			getUpdater().checkUpdateInBackground();
		}
	}

	public int dip2px(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
