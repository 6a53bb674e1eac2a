package obbetra.filexpertcore.utils.http;

import obbetra.filexpert.common.UrlConfig;
import obbetra.filexpertcore.settings.SettingsStore;

/** The addresses of the vendor's services; the setting "feedbackUrl" points feedback elsewhere. */
public class ApiUrls {

	public static String getFeedbackUrl() {
		return SettingsStore.getInstance().getString("feedbackUrl", UrlConfig.FEEDBACK_URL);
	}

	/** Where the pro status of an account is reported; the setting "proStatusUrl" points it elsewhere. */
	public static String getProStatusUrl() {
		return SettingsStore.getInstance().getString("proStatusUrl", UrlConfig.getAccountsUrl() + "/prostatus");
	}
}
