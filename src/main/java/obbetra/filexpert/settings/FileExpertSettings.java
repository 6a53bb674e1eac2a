package obbetra.filexpert.settings;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeUpdater;

/**
 * The app's settings, in the default SharedPreferences, so the settings screens (which write the
 * same keys) and the code agree. Booleans are stored as booleans; numbers and text as text, the
 * way a list or edit-text preference stores them, and numbers are read from either form.
 * Per-account values (tokens of a cloud account) are stored under "key_" + the account's id.
 */
public class FileExpertSettings {

	protected final Context mContext;
	protected final SharedPreferences mPrefs;

	public FileExpertSettings(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public SharedPreferences getPreferences() {
		return mPrefs;
	}

	protected String defaultRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	protected boolean getBool(String key, boolean def) {
		Object v = mPrefs.getAll().get(key);
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof String) return Boolean.parseBoolean((String) v);
		return def;
	}

	protected long getLong(String key, long def) {
		Object v = mPrefs.getAll().get(key);
		if (v instanceof Number) return ((Number) v).longValue();
		if (v instanceof String) {
			try {
				return Long.parseLong(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	protected int getInt(String key, int def) {
		return (int) getLong(key, def);
	}

	protected String getString(String key, String def) {
		Object v = mPrefs.getAll().get(key);
		return v == null ? def : String.valueOf(v);
	}

	protected String[] getStrings(String key) {
		String s = getString(key, null);
		if (s == null) return null;
		try {
			JSONArray a = new JSONArray(s);
			String[] r = new String[a.length()];
			for (int i = 0; i < r.length; i++) r[i] = a.isNull(i) ? null : a.getString(i);
			return r;
		} catch (Exception e) {
			return null;
		}
	}

	protected void putBool(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	protected void putInt(String key, int value) {
		putString(key, String.valueOf(value));
	}

	protected void putLong(String key, long value) {
		putString(key, String.valueOf(value));
	}

	protected void putString(String key, String value) {
		if (value == null) mPrefs.edit().remove(key).commit();
		else mPrefs.edit().putString(key, value).commit();
	}

	/** All null: the entry goes away (an account logged out). */
	protected void putStrings(String key, String... values) {
		boolean any = false;
		JSONArray a = new JSONArray();
		for (String v : values) {
			any |= v != null;
			a.put(v == null ? JSONObject.NULL : v);
		}
		putString(key, any ? a.toString() : null);
	}

	/** A folder's own view mode (1 list, 2 grid) if one was set for it, else the lister's. */
	public int getCurrentViewMode(int pageMode, String path) {
		return getInt("FeViewMode_" + pageMode + "_" + path, getInt("FeViewMode_" + pageMode, getFeViewMode()));
	}

	/** When the offer to buy the pro key may show again (ms); 0 when never put off. */
	public long ifShowBuyProkey() {
		return getLong("ShowBuyProkeyTime", 0L);
	}

	public void ifShowBuyProkey(long time) {
		putLong("ShowBuyProkeyTime", time);
	}

	public void setLastNotifiedVersion(int versionCode) {
		putInt("LastNotifiedVersion", versionCode);
	}

	public void setKdriveAuth(String id, String token, String secret) {
		putStrings("KdriveAuth_" + id, token, secret);
	}

	public void clearKdriveAuth(String id) {
		putString("KdriveAuth_" + id, null);
	}

	public void setSortAndOrderMode(int sortMode, int orderMode) {
		putInt("SortMode", sortMode);
		putInt("OrderMode", orderMode);
	}

	public void enableRootAccess(boolean value) {
		putBool("RootAccess", value);
	}

	public int getAppCount() {
		return getInt("AppCount", 0);
	}

	public int getAppFileCount() {
		return getInt("AppFileCount", 0);
	}

	public long getAppFileSize() {
		return getLong("AppFileSize", 0L);
	}

	public long getAppSize() {
		return getLong("AppSize", 0L);
	}

	public String getAuthToken(String id) {
		return getString("AuthToken_" + id, null);
	}

	public String getBackUpAppDir() {
		return getString("BackUpAppDir", defaultRoot() + "/FileExpert/backup");
	}

	public String getBoxRefreshToken(String id) {
		return getString("BoxRefreshToken_" + id, null);
	}

	public String getBoxToken(String id) {
		return getString("BoxToken_" + id, null);
	}

	public boolean getCheckProkeyStatus() {
		return getBool("CheckProkeyStatus", false);
	}

	public boolean getCheckupdateState() {
		return getBool("FileExpertCheckUpdateOnStartup", true);
	}

	public String getCurrentSkin() {
		return getString("CurrentSkin", null);
	}

	public String getCustomzButtonName(int id) {
		return getString("CustomzButtonName_" + id, null);
	}

	public String getDefaultApkInstallLocation() {
		return getString("FileExpertApkInstallLocation", "0");
	}

	public String getDefaultSharingDir() {
		return getString("DefaultSharingDir", defaultRoot());
	}

	public String getDefaultZipEncoding() {
		return getString("DefaultZipEncoding", "UTF-8");
	}

	public boolean getDirBootPage() {
		return getBool("DirBootPage", true);
	}

	public String getDischannel() {
		return getString("Dischannel", ChannelHelper.getChannel(mContext));
	}

	public boolean getDocBootPage() {
		return getBool("DocBootPage", true);
	}

	public int getDocCount() {
		return getInt("DocCount", 0);
	}

	public long getDocSize() {
		return getLong("DocSize", 0L);
	}

	public int getDownloadThreadsNums() {
		return getInt("FeDownloadThreadsNums", 3);
	}

	public int getEbookCount() {
		return getInt("EbookCount", 0);
	}

	public long getEbookSize() {
		return getLong("EbookSize", 0L);
	}

	public String getEmail() {
		return getString("Email", null);
	}

	public int getFavFileCount() {
		return getInt("FavFileCount", 0);
	}

	public int getFeThemeMode() {
		return getInt("ThemeMode", 0);
	}

	public String getAccountServerBase() {
		return getString("AccountServerBase", null);
	}

	public String getFeToken() {
		return getString("FeToken", null);
	}

	public int getFeViewMode() {
		return getInt("FeViewMode", 1);
	}

	public String getFtpEncoding() {
		return getString("FileExpertFtpEncoding", "UTF-8");
	}

	public int getFtpPassiveModeInt() {
		return getInt("FtpClientPassiveModeShow", 1);
	}

	public String getFtpPassword() {
		return getString("FileExpertFtpUserPassword", "admin");
	}

	public int getFtpPort() {
		return getInt("FileExpertFtpPort", 2211);
	}

	public void setFtpRoot(String path) {
		putString("FtpRoot", path);
	}

	public String getFtpRoot() {
		return getString("FtpRoot", defaultRoot());
	}

	public String getFtpUserName() {
		return getString("FileExpertFtpUserName", "admin");
	}

	public String getGDriveAccount(String id) {
		return getString("GDriveAccount_" + id, null);
	}

	public String getGDriveCredential(String id) {
		return getString("GdriveToken_" + id, null);
	}

	public boolean getGcloudBackupData() {
		return getBool("GCloudBackUpData", false);
	}

	public String getGdriveRefreshToken(String id) {
		return getString("GdriveRefreshToken_" + id, null);
	}

	public String getGdriveToken(String id) {
		return getString("GdriveToken_" + id, null);
	}

	public int getGridItemSize() {
		return getInt("GridItemSize", 1);
	}

	public int getHttpPort() {
		return getInt("FileExpertHttpPort", 8000);
	}

	public boolean getHttpWakelock() {
		return getBool("FileExpertHttpWakelock", true);
	}

	public String[] getKdriveAuth(String id) {
		String[] auth = getStrings("KdriveAuth_" + id);
		return auth != null ? auth : new String[2];
	}

	public int getListItemSize() {
		return getInt("ListItemSize", 1);
	}

	public int getMicCount() {
		return getInt("MicCount", 0);
	}

	public long getMicSize() {
		return getLong("MicSize", 0L);
	}

	public int getOrderMode(int id) {
		return getInt("OrderMode_" + id, getInt("OrderMode", 0));
	}

	public int getPicCount() {
		return getInt("PicCount", 0);
	}

	public long getPicSize() {
		return getLong("PicSize", 0L);
	}

	public String getPid() {
		return getString("Pid", null);
	}

	public int getPluginCount() {
		return getInt("PluginCount", 0);
	}

	public long getPluginSize() {
		return getLong("PluginSize", 0L);
	}

	public boolean getProkeyLicenseStatus() {
		return getBool("ProkeyLicenseStatus", false);
	}

	public boolean getPullToRefreshStatus() {
		return getBool("pullToRefresh", true);
	}

	public String getPurchaseTagData() {
		return getString("PurchaseTagData", null);
	}

	public String getPurchasedCacheData() {
		return getString("PurchasedCacheData", null);
	}

	public long getQkMaxSize() {
		return getLong("QkMaxSize", 10L * 1024 * 1024);
	}

	public long getQkTotalSize() {
		return getLong("QkTotalSize", 0L);
	}

	public boolean getRecycleBinBootPageStatus() {
		return getBool("RecycleBinBootPageStatus", true);
	}

	public int getRetrievalSetting() {
		return getInt("retrievalSetting", 0);
	}

	public String getSafeBoxPassword() {
		return getString("SafeBoxPassword", null);
	}

	/** The 1-based choice of search_all_setting. */
	public int getSearchAllEnabledShow() {
		return getInt("FileExpertEnableSearchAllShow", 1);
	}

	/** 1: the full list, 2: the simple one. */
	public int getSimpleListShow() {
		return getInt("FileExpertSimpleListShow", 1);
	}

	public String getSmbStreamBufSize() {
		return getString("FileExpertSmbStreamBufSize", "64");
	}

	public int getSortMode(int id) {
		return getInt("SortMode_" + id, getInt("SortMode", 0));
	}

	public boolean getSortOrNotMode() {
		return getBool("SortOrNotMode", true);
	}

	public String getSygarSyncRefreshToken(String id) {
		return getString("SygarSyncRefreshToken_" + id, null);
	}

	public boolean getTagBootPageStatus() {
		return getBool("TagBootPageStatus", true);
	}

	public int getThemeMode() {
		return getInt("ThemeMode", 0);
	}

	public int getThemeType() {
		return getInt("ThemeType", 0);
	}

	public String getTongJi() {
		return getString("TongJi", null);
	}

	public String getTongJiAddAi() {
		return getString("TongJiAddAi", null);
	}

	public String getTongJiForActionId() {
		return getString("TongJiForActionId", null);
	}

	public String getTongJiUnstallAi() {
		return getString("TongJiUnstallAi", null);
	}

	public String getTongjiAppInstall() {
		return getString("TongjiAppInstall", null);
	}

	public boolean getToolBootPage() {
		return getBool("ToolBootPage", true);
	}

	public String getUbuntuRefreshToken(String id) {
		return getString("UbuntuRefreshToken_" + id, null);
	}

	public String getUncompressEncode() {
		return getString("UncompressEncode", "UTF-8");
	}

	/** The address update checks and reports are posted to. */
	public void setUpdateServer(String url) {
		putString("UpdateServer", url);
	}

	public String getUpdateServer() {
		return getString("UpdateServer", FeUpdater.DEFAULT_SERVER);
	}

	public String getUsername() {
		return getString("Username", null);
	}

	public String[] getVdiskInfo(String id) {
		String[] info = getStrings("VdiskInfo_" + id);
		return info != null ? info : new String[3];
	}

	public int getVideoCount() {
		return getInt("VideoCount", 0);
	}

	public long getVideoSize() {
		return getLong("VideoSize", 0L);
	}

	public String getWebVerification_code() {
		return getString("WebVerification_code", null);
	}

	public int getZipFileCount() {
		return getInt("ZipFileCount", 0);
	}

	public long getZipFileSize() {
		return getLong("ZipFileSize", 0L);
	}

	public int getsafebox_images_Count() {
		return getInt("safebox_images_Count", 0);
	}

	public int getsafebox_music_Count() {
		return getInt("safebox_music_Count", 0);
	}

	public int getsafebox_other_Count() {
		return getInt("safebox_other_Count", 0);
	}

	public int getsafebox_video_Count() {
		return getInt("safebox_video_Count", 0);
	}

	public boolean isAutoAppBackupEnabled() {
		return getBool("AutoAppBackupNewApp", false);
	}

	public boolean isAutoAppBackupEnabled_uninstall() {
		return getBool("AutoAppBackupOldApp", false);
	}

	public boolean isDocTabEnabled() {
		return getBool("FileExpertTabForDoc", true);
	}

	public boolean isFileDocTabEnabled() {
		return getBool("FileExpertTabForFileDoc", true);
	}

	public boolean isInfoCollectAllowed() {
		return getBool("InfoCollectAllowed", false);
	}

	public boolean isLoggedIn() {
		return getBool("LoggedIn", false);
	}

	public boolean isQkFirstUse() {
		return getBool("QkFirstUse", true);
	}

	public boolean isRemoveAd() {
		return getBool("FileExpertRemoveAd", false);
	}

	public boolean isRootEnabled() {
		return getBool("FileExpertEnableRootNew", false);
	}

	public boolean isSafeBoxUpdated() {
		return getBool("SafeBoxUpdated", false);
	}

	public boolean isShowAllApp() {
		return getBool("FileExpertShowAllApp", false);
	}

	public boolean isShowApkIcon() {
		return getBool("ShowApkIcon", true);
	}

	public boolean isShowHiddenDirs() {
		return getBool("FileExpertShowHiddenDirs", false);
	}

	public boolean isShowHiddenFiles() {
		return getBool("ShowHiddenFiles", false);
	}

	public boolean isShowNotifyIcon() {
		return getBool("FileExpertNotifyIcon", false);
	}

	public boolean isShowThumbnails() {
		return getBool("FileExpertThumbnails", true);
	}

	public boolean isSimpleList() {
		return getSimpleListShow() == 2;
	}

	public boolean isSlientInstallApk() {
		return getBool("FileExpertSlientInstallApkNew", false);
	}

	public boolean isTabsShowForFiledir() {
		return getBool("TabsShowForFiledir", true);
	}

	public boolean isTabsShowForMyTool() {
		return getBool("TabsShowForMyTool", true);
	}

	public boolean isTabsShowForMydoc() {
		return getBool("TabsShowForMydoc", true);
	}

	public boolean isToolTabEnabled() {
		return getBool("FileExpertTabForTool", true);
	}

	public boolean needSearchHiddenFile() {
		return getBool("search_hidden_files", false);
	}

	public void setActivityId(int value) {
		putInt("ActivityId", value);
	}

	public void setAppCount(int value) {
		putInt("AppCount", value);
	}

	public void setAppFileCount(int value) {
		putInt("AppFileCount", value);
	}

	public void setAppFileSize(long value) {
		putLong("AppFileSize", value);
	}

	public void setAppSize(long value) {
		putLong("AppSize", value);
	}

	public void setAuthToken(String id, String value) {
		putString("AuthToken_" + id, value);
	}

	public void setAutoSdCard(boolean value) {
		putBool("AutoSdCard", value);
	}

	public void setCheckProkeyStatus(boolean value) {
		putBool("CheckProkeyStatus", value);
	}

	public void setCurrentSkin(String value) {
		putString("CurrentSkin", value);
	}

	public void setCustomzButtonName(int id, String value) {
		putString("CustomzButtonName_" + id, value);
	}

	public void setDefaultSharingDir(String value) {
		putString("DefaultSharingDir", value);
	}

	public void setDirBootPage(boolean value) {
		putBool("DirBootPage", value);
	}

	public void setDocBootPage(boolean value) {
		putBool("DocBootPage", value);
	}

	public void setDocCount(int value) {
		putInt("DocCount", value);
	}

	public void setDocSize(long value) {
		putLong("DocSize", value);
	}

	public void setDocTabEnabled(boolean value) {
		putBool("FileExpertTabForDoc", value);
	}

	public void setDownloadTasksNums(int value) {
		putInt("FeDownloadTasksNums", value);
	}

	public void setDownloadThreadsNums(int value) {
		putInt("FeDownloadThreadsNums", value);
	}

	public void setEbookCount(int value) {
		putInt("EbookCount", value);
	}

	public void setEbookSize(long value) {
		putLong("EbookSize", value);
	}

	public void setFavFileCount(int value) {
		putInt("FavFileCount", value);
	}

	public void setFavFileSize(long value) {
		putLong("FavFileSize", value);
	}

	public void setFeToken(String value) {
		putString("FeToken", value);
	}

	public void setFeViewMode(int value) {
		putInt("FeViewMode", value);
	}

	public void setFileDocTabEnabled(boolean value) {
		putBool("FileExpertTabForFileDoc", value);
	}

	public void setFtpPassiveModeInt(int value) {
		putInt("FtpClientPassiveModeShow", value);
	}

	public void setFtpPassword(String value) {
		putString("FileExpertFtpUserPassword", value);
	}

	public void setFtpPort(int value) {
		putInt("FileExpertFtpPort", value);
	}

	public void setFtpUserName(String value) {
		putString("FileExpertFtpUserName", value);
	}

	/** A Google Drive account's access and refresh tokens; nulls log it out. */
	public void setGdriveCredentials(String id, String token, String refreshToken) {
		putString("GdriveToken_" + id, token);
		putString("GdriveRefreshToken_" + id, refreshToken);
	}

	public void setGridItemSize(int value) {
		putInt("GridItemSize", value);
	}

	public void setHttpPort(int value) {
		putInt("FileExpertHttpPort", value);
	}

	public void setHttpWakelock(boolean value) {
		putBool("FileExpertHttpWakelock", value);
	}

	public void setIsScoreAsked(boolean value) {
		putBool("IsScoreAsked", value);
	}

	public void setListItemSize(int value) {
		putInt("ListItemSize", value);
	}

	public void setLoggedIn(boolean value) {
		putBool("LoggedIn", value);
	}

	public void setMicCount(int value) {
		putInt("MicCount", value);
	}

	public void setMicSize(long value) {
		putLong("MicSize", value);
	}

	public void setPicCount(int value) {
		putInt("PicCount", value);
	}

	public void setPicSize(long value) {
		putLong("PicSize", value);
	}

	public void setPic_class_photo_Count(int value) {
		putInt("Pic_class_photo_Count", value);
	}

	public void setPic_class_picture_Count(int value) {
		putInt("Pic_class_picture_Count", value);
	}

	public void setPluginCount(int value) {
		putInt("PluginCount", value);
	}

	public void setPluginSize(long value) {
		putLong("PluginSize", value);
	}

	public void setProkeyLicenseStatus(boolean value) {
		putBool("ProkeyLicenseStatus", value);
	}

	public void setPurchaseTagData(String value) {
		putString("PurchaseTagData", value);
	}

	public void setPurchasedCacheData(String value) {
		putString("PurchasedCacheData", value);
	}

	public void setQkFirstUse() {
		putBool("QkFirstUse", false);
	}

	public void setQkMaxSize(long value) {
		putLong("QkMaxSize", value);
	}

	public void setQkTotalSize(long value) {
		putLong("QkTotalSize", value);
	}

	public void setRecycleBinBootPageStatus(boolean value) {
		putBool("RecycleBinBootPageStatus", value);
	}

	public void setRetrievalSetting(int value) {
		putInt("retrievalSetting", value);
	}

	public void setSafeBoxPassword(String value) {
		putString("SafeBoxPassword", value);
	}

	public void setSafeBoxUpdated(boolean value) {
		putBool("SafeBoxUpdated", value);
	}

	public void setShowTabsState(boolean value) {
		putBool("FileExpertShowTabs", value);
	}

	public void setShowToolBarState(boolean value) {
		putBool("ShowToolBarState", value);
	}

	public void setSlientInstallApk(boolean value) {
		putBool("FileExpertSlientInstallApkNew", value);
	}

	public void setSlientUninstallApk(boolean value) {
		putBool("FileExpertSlientUninstallApkNew", value);
	}

	public void setSmbStreamBufSize(String value) {
		putString("FileExpertSmbStreamBufSize", value);
	}

	public void setSortOrNotMode(boolean value) {
		putBool("SortOrNotMode", value);
	}

	public void setTagBootPageStatus(boolean value) {
		putBool("TagBootPageStatus", value);
	}

	public void setTongJi(String value) {
		putString("TongJi", value);
	}

	public void setTongJiAddAi(String value) {
		putString("TongJiAddAi", value);
	}

	public void setTongJiForActionId(String value) {
		putString("TongJiForActionId", value);
	}

	public void setTongJiUnstallAi(String value) {
		putString("TongJiUnstallAi", value);
	}

	public void setTongjiAppInstall(String value) {
		putString("TongjiAppInstall", value);
	}

	public void setToolBootPage(boolean value) {
		putBool("ToolBootPage", value);
	}

	public void setToolTabEnabled(boolean value) {
		putBool("FileExpertTabForTool", value);
	}

	public void setUbuntuRefToken(String id, String value) {
		putString("UbuntuRefreshToken_" + id, value);
	}

	public void setSugarSyncRefToken(String id, String value) {
		putString("SygarSyncRefreshToken_" + id, value);
	}

	public void setUsername(String value) {
		putString("Username", value);
	}

	public void setVdiskInfo(String id, String v0, String v1, String v2) {
		putStrings("VdiskInfo_" + id, v0, v1, v2);
	}

	public void setVideoCount(int value) {
		putInt("VideoCount", value);
	}

	public void setVideoSize(long value) {
		putLong("VideoSize", value);
	}

	public void setWebVerification_code(String value) {
		putString("WebVerification_code", value);
	}

	public void setYandexToken(String id, String value) {
		putString("YandexToken_" + id, value);
	}

	public void setYandexUserName(String id, String value) {
		putString("YandexUserName_" + id, value);
	}

	public void setZipFileCount(int value) {
		putInt("ZipFileCount", value);
	}

	public void setZipFileSize(long value) {
		putLong("ZipFileSize", value);
	}

	public void setsafebox_images_Count(int value) {
		putInt("safebox_images_Count", value);
	}

	public void setsafebox_music_Count(int value) {
		putInt("safebox_music_Count", value);
	}

	public void setsafebox_other_Count(int value) {
		putInt("safebox_other_Count", value);
	}

	public void setsafebox_video_Count(int value) {
		putInt("safebox_video_Count", value);
	}

	public void setAutoAppBackup(boolean value) {
		putBool("AutoAppBackupNewApp", value);
	}

	public void setAutoAppBackup_uninstall(boolean value) {
		putBool("AutoAppBackupOldApp", value);
	}

	public void setCheckupdateState(boolean value) {
		putBool("FileExpertCheckUpdateOnStartup", value);
	}

	public void setFtpWakelock(boolean value) {
		putBool("FileExpertFtpWakelockCk", value);
	}

	public void setShowAllApp(boolean value) {
		putBool("FileExpertShowAllApp", value);
	}

	public void setShowHiddenDirs(boolean value) {
		putBool("FileExpertShowHiddenDirs", value);
	}

	public void setShowNotifyIconState(boolean value) {
		putBool("FileExpertNotifyIcon", value);
	}

	public void setThumbnailsState(boolean value) {
		putBool("FileExpertThumbnails", value);
	}
}
