/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its vendored ApiHandle uses. */
package com.sybedor.openapi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** OAuth percent-encoding (RFC 3986): letters, digits and "-._~" stay, everything else is escaped. */
public class OAuthUrlEncoderUtils {
	/** keepSlash leaves "/" as it is (for paths); otherwise it is escaped too. */
	public static String encode(String s, boolean keepSlash) {
		if (s == null) {
			return "";
		}
		try {
			String encoded = URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
			return keepSlash ? encoded.replace("%2F", "/") : encoded;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
