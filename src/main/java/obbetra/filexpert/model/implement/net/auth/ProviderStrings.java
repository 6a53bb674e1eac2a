/*
 * Returns a provider's display label and hint by reading an encrypted string resource and
 * decrypting it with AesCipherUtil under decryptKey, which is read at each call. Only ids 13824
 * and 13312 map to resources; any other id, or a decryption failure, yields an empty string.
 */
package obbetra.filexpert.model.implement.net.auth;

import android.content.Context;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.common.AesCipherUtil;

public class ProviderStrings {

	static {
		// Runs once when the class is first initialized; a missing library throws
		// UnsatisfiedLinkError at that point.
		System.loadLibrary("gksharemgr");
	}

	public static String decryptKey = "";
	private static Context appContext = FeApplication.getInstance();

	public static String getLabel(int providerId) {
		int labelId = -1;
		
		switch (providerId) {
		case 13824:
			labelId = R.string.a31;
			break;
			
		case 13312:
			labelId = R.string.a38;
			break;

		default:
			break;
		}

		if (labelId > 0) {
			String encStr = appContext.getString(labelId);
			String decStr = "";
			
			try {
				decStr = AesCipherUtil.decryptBase64(encStr, decryptKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return decStr;
		}

		return "";
	}

	public static String getHint(int providerId) {
		int hintId = -1;
		
		switch (providerId) {
		case 13824:
			hintId = R.string.a32;
			break;
			
		case 13312:
			hintId = R.string.a39;
			break;
			
		default:
			break;
		}

		if (hintId > 0) {
			String encStr = appContext.getString(hintId);
			String decStr = "";

			try {
				decStr = AesCipherUtil.decryptBase64(encStr, decryptKey);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return decStr;
		}

		return "";
	}
}
