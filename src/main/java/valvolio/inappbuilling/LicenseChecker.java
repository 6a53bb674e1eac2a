package valvolio.inappbuilling;

import obbetra.filexpertcore.settings.SettingsStore;

/**
 * Whether the pro licence is held. No licence server is connected to confirm one, so the check
 * always refuses.
 */
public class LicenseChecker {

	public static boolean isLicensed(SettingsStore settingsStore) {
		return false;
	}
}
