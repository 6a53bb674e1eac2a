package obbetra.filexpert.dataprovider.cloud.sugarsync.util;

import java.io.IOException;

import org.apache.http.HttpResponse;

import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncUtil;

/**
 * Trades a user's name and password for a refresh token: the app-authorization request, whose
 * answer carries the token in its Location header.
 */
public class RefreshToken {

	/** A setting: runs and tests point it at this machine. */
	public static String APP_AUTH_REFRESH_TOKEN_API_URL = "https://api.sugarsync.com/app-authorization";

	private static final String APP_AUTH_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<appAuthorization>"
			+ "<username>%s</username>"
			+ "<password>%s</password>"
			+ "<application>%s</application>"
			+ "<accessKeyId>%s</accessKeyId>"
			+ "<privateAccessKey>%s</privateAccessKey>" + "</appAuthorization>";

	/** The refresh token, or null when the server refuses. */
	public static String getRefreshToken(String username, String password, String application,
			String accessKey, String privateAccessKey) throws IOException {
		String authRequest = String.format(APP_AUTH_REQUEST_TEMPLATE, escapeXml(username), escapeXml(password),
				application, accessKey, privateAccessKey);
		HttpResponse resp = SugarSyncHTTPUtil.postRequest(APP_AUTH_REFRESH_TOKEN_API_URL, authRequest,
				"application/xml", null);
		if (!SugarSyncUtil.verifyResponseIfSuccess(resp)) {
			return null;
		}
		return SugarSyncUtil.getValueFromHttpHeaders(resp.getAllHeaders(), "Location");
	}

	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
