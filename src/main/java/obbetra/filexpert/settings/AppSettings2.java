package obbetra.filexpert.settings;

import android.content.Context;

/**
 * The settings under the names the newer screens use; the same store and keys as
 * FileExpertSettings.
 */
public class AppSettings2 extends FileExpertSettings {

	public AppSettings2(Context context) {
		super(context);
	}

	public String getAccount() {
		return getString("Username", null);
	}

	public String getBackUpDir() {
		return getString("BackUpAppDir", defaultRoot() + "/FileExpert/backup");
	}

	public String getChooserPath() {
		return getString("ChooserPath", defaultRoot());
	}

	public int getDefaultThreadCount() {
		return getInt("FeDownloadThreadsNums", 3);
	}

	public int getDeleteOption() {
		return getInt("DeleteOption", 0);
	}

	public int getFtpConnectionMode() {
		return getInt("FtpClientPassiveModeShow", 1);
	}

	public String getFtpUsername() {
		return getString("FileExpertFtpUserName", "admin");
	}

	/** 1 = the system's language, else the one-based row of the language list. */
	public int getLanguage() {
		return getInt("LanguageSetting", 1);
	}

	public int getMaxConcurrentDownloads() {
		return getInt("FeDownloadTasksNums", 3);
	}

	public int getPullToRefreshMode() {
		return getInt("pullToRefresh", 0);
	}

	public int getRetrievalMode() {
		return getInt("retrievalSetting", 0);
	}

	/** The folder the HTTP server shares. */
	public void setRootPath(String path) {
		putString("RootPath", path);
	}

	public String getRootPath() {
		return getString("RootPath", defaultRoot());
	}

	public String getSafeboxPassword() {
		return getString("SafeBoxPassword", null);
	}

	/** The web server's port: the one HttpSetting stores. */
	public int getServerPort() {
		return getHttpPort();
	}

	public String getSkinId() {
		return getString("CurrentSkin", null);
	}

	public String getSmbBufSize() {
		return getString("FileExpertSmbStreamBufSize", "64");
	}

	public int getTasksNumber() {
		return getInt("FeDownloadTasksNums", 3);
	}

	public String getTextEncoding() {
		return getString("TextEncoding", "UTF-8");
	}

	public int getTextEncodingIndex() {
		return getInt("TextEncodingIndex", 0);
	}

	public void setTextEncoding(int index, String encoding) {
		putInt("TextEncodingIndex", index);
		putString("TextEncoding", encoding);
	}

	public int getThreadsNumber() {
		return getInt("FeDownloadThreadsNums", 3);
	}

	public String getToken() {
		return getString("FeToken", null);
	}

	public int getViewMode() {
		return getInt("FeViewMode", 1);
	}

	public boolean isCheckUpdateOnStartup() {
		return getBool("FileExpertCheckUpdateOnStartup", true);
	}

	public boolean isFtpWakelock() {
		return getBool("FileExpertFtpWakelockCk", true);
	}

	public boolean isNotifyIconEnabled() {
		return getBool("FileExpertNotifyIcon", false);
	}

	public boolean isSearchHiddenFiles() {
		return getBool("search_hidden_files", false);
	}

	public boolean isShowTabs() {
		return getBool("FileExpertShowTabs", true);
	}

	public boolean isSilentInstall() {
		return getBool("FileExpertSlientInstallApkNew", false);
	}

	public boolean isSilentUninstall() {
		return getBool("FileExpertSlientUninstallApkNew", false);
	}

	public boolean isThumbnailsEnabled() {
		return getBool("FileExpertThumbnails", true);
	}

	public boolean isWifiLimited() {
		return getBool("FeDownloadWIFILimit", false);
	}

	public void setAutoBackupNewApp(boolean value) {
		putBool("AutoAppBackupNewApp", value);
	}

	public void setAutoBackupOldApp(boolean value) {
		putBool("AutoAppBackupOldApp", value);
	}

	public void setCheckUpdateOnStartup(boolean value) {
		putBool("FileExpertCheckUpdateOnStartup", value);
	}

	public void setChooserPath(String value) {
		putString("ChooserPath", value);
	}

	public void setCloudBackup(boolean value) {
		putBool("GCloudBackUpData", value);
	}

	public void setGCloudBackup(boolean value) {
		putBool("GCloudBackUpData", value);
	}

	public void setNotifyIconEnabled(boolean value) {
		putBool("FileExpertNotifyIcon", value);
	}

	public void setRemoveAd(boolean value) {
		putBool("FileExpertRemoveAd", value);
	}

	public void setRootEnabled(boolean value) {
		putBool("FileExpertEnableRootNew", value);
	}

	public void setSearchHiddenFiles(boolean value) {
		putBool("search_hidden_files", value);
	}

	public void setShowHelpTip(boolean value) {
		putBool("help_tip", value);
	}

	public void setShowTabs(boolean value) {
		putBool("FileExpertShowTabs", value);
	}

	public void setSilentMode(boolean value) {
		putBool("SilentMode", value);
	}

	public void setThumbnailsEnabled(boolean value) {
		putBool("FileExpertThumbnails", value);
	}

	public void setWifiLimited(boolean value) {
		putBool("FeDownloadWIFILimit", value);
	}

	/** A social network's bound account name, or null when none is bound. */
	public String getBoundAccount(String network) {
		return getString("BoundAccount_" + network, null);
	}

	public void setBoundAccount(String network, String account) {
		putString("BoundAccount_" + network, account);
	}
}
