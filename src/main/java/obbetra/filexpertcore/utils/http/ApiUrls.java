package obbetra.filexpertcore.utils.http;

import obbetra.filexpert.common.UrlConfig;
import obbetra.filexpertcore.settings.SettingsStore;

/** The addresses of the vendor's services; the setting "feedbackUrl" points feedback elsewhere. */
public class ApiUrls {

	public static String getFeedbackUrl() {
		return SettingsStore.getInstance().getString("feedbackUrl", UrlConfig.FEEDBACK_URL);
	}

	/** The app's account server (log-in, sign-up, sign-out); the setting "accountsUrl" points it elsewhere. */
	public static String getAccountsUrl() {
		return SettingsStore.getInstance().getString("accountsUrl", UrlConfig.getAccountsUrl());
	}

	/** Where usage statistics are posted; the setting "actionsUrl" points them elsewhere. */
	public static String getActionsUrl() {
		return SettingsStore.getInstance().getString("actionsUrl", UrlConfig.ACTIONS_URL);
	}

	/** Where the device report goes, whose answer names a newer version; the setting "contactUrl" points it elsewhere. */
	public static String getContactUrl() {
		return SettingsStore.getInstance().getString("contactUrl", UrlConfig.CONTACT_URL);
	}

	/** Where crash reports are put; the setting "errorLogsUrl" points them elsewhere. */
	public static String getErrorLogsUrl() {
		return SettingsStore.getInstance().getString("errorLogsUrl", UrlConfig.getErrorLogsUrl(true));
	}

	/** The safe box reset service (mails a code, checks it); the setting "safeBoxUrl" points it elsewhere. */
	public static String getSafeBoxUrl() {
		return SettingsStore.getInstance().getString("safeBoxUrl", "https://accounts.filehost.example/client");
	}

	/** The store's price list; the setting "productDataUrl" points it elsewhere. */
	public static String getProductDataUrl() {
		return SettingsStore.getInstance().getString("productDataUrl", UrlConfig.getProductDataUrl());
	}

	/** Where the clicks on push messages are counted; the setting "pushUrl" points it elsewhere. */
	public static String getPushUrl() {
		return SettingsStore.getInstance().getString("pushUrl", UrlConfig.getPushUrl(true));
	}

	/** Where the pro status of an account is reported; the setting "proStatusUrl" points it elsewhere. */
	public static String getProStatusUrl() {
		return SettingsStore.getInstance().getString("proStatusUrl", UrlConfig.getAccountsUrl() + "/prostatus");
	}
}
