package obbetra.filexpert.common.settings;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.common.utils.PrefsHelper;
import obbetra.filexpert.util.StoragePaths;

/**
 * The storages the app knows and the folder the FTP server shares.
 */
public class StorageSettings {
	private static final StorageSettings instance = new StorageSettings();

	public static StorageSettings getInstance() {
		return instance;
	}

	/** The folder chosen for the FTP server, or null when none was chosen. */
	public String getFtpSharePath() {
		return PrefsHelper.getString(FeApplication.getInstance(), "ftp_share_all_path", null);
	}

	public String getPrimaryStoragePath() {
		return StoragePaths.getPrimaryStorage();
	}

	public String getSecondaryStoragePath() {
		return StoragePaths.getSecondaryStorage();
	}
}
