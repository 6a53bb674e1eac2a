package obbetra.filexpert.util2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

import obbetra.filexpertcore.settings.SettingsStore;

/**
 * The app's locale: the one chosen in the settings or the system's, read fresh on each call, and applied
 * to the app's resources.
 */
public class LocaleUtils {
	private static boolean flag;

	/** The language chosen in the settings (LanguageActivity's "settingLanguage", such as "pt_br"), else the system's. */
	public static Locale getLocale() {
		String chosen = SettingsStore.getInstance().getString("settingLanguage", "default");
		if ("default".equals(chosen)) {
			return Locale.getDefault();
		}
		String[] parts = "usa".equals(chosen) ? new String[] {"en", "us"} : chosen.split("_");
		return new Locale(parts[0], parts.length > 1 ? parts[1].toUpperCase(Locale.US) : "");
	}

	/** The language code, such as "en" or "zh". */
	public static String getLanguage() {
		return getLocale().getLanguage();
	}

	public static String getCurrentLanguage() {
		return getLanguage();
	}

	/** The country code in lower case, such as "cn" or "us". */
	public static String getCountry() {
		return getLocale().getCountry().toLowerCase(Locale.US);
	}

	public static String getCountryCode() {
		return getCountry();
	}

	/** Language and country, such as "zh-CN". */
	public static String getLanguageTag() {
		return getLocale().toLanguageTag();
	}

	/** Language and country joined by an underscore, such as "zh_CN". */
	public static String getLocaleTag() {
		return getLocale().toString();
	}

	public static boolean isChinese() {
		return "zh".equals(getLanguage());
	}

	public static boolean isChineseLocale() {
		return isChinese();
	}

	/** Mainland China: Chinese language and region CN. */
	public static boolean isChinaRegion() {
		return isChinese() && "cn".equals(getCountry());
	}

	public static boolean isChineseRegion() {
		return isChinaRegion();
	}

	/** Accounts are phone numbers in mainland China, e-mail addresses elsewhere. */
	public static boolean usePhoneAccount() {
		return isChinaRegion();
	}

	public static boolean isRtl() {
		return TextUtils.getLayoutDirectionFromLocale(getLocale()) == View.LAYOUT_DIRECTION_RTL;
	}

	public static void setFlag(boolean value) {
		flag = value;
	}

	/** Puts the current locale into the configuration of the context's resources. */
	public static void applyLocale(Context context) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		Locale locale = getLocale();
		if (!locale.equals(config.locale)) {
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}

	public static void refreshLocale(Context context) {
		applyLocale(context);
	}
}
