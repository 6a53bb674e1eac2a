/* Stand-in for the Dropbox SDK v1 (com.dropbox.client2): that API is retired, so no sign-in succeeds and every call fails with DropboxException. */
package com.dropbox.client2;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RESTUtility {
	private RESTUtility() {
	}

	/** https://host/version/target?k=v&... with the parameters url-encoded. */
	public static String buildURL(String host, int apiVersion, String target, String[] params) {
		StringBuilder url = new StringBuilder("https://").append(host).append('/').append(apiVersion).append(target);
		try {
			for (int i = 0; params != null && i + 1 < params.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(URLEncoder.encode(params[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}

	/** The API's dates, e.g. "Sat, 21 Aug 2010 22:31:20 +0000"; null when unreadable. */
	public static Date parseDate(String date) {
		try {
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZZ", Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
