/*
 * Obtains a SugarSync access token by posting an XML token request built from the access key,
 * private key and refresh token to the authorization URL. On success the access token is read from
 * the response's Location header and the user URL from the body through AccessTokenXmlHandler. The
 * refresh token, access token and user URL are then bundled into one AccessToken.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync.util;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.xml.sax.SAXException;

import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncUtil;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.SaxHandlers.AccessTokenXmlHandler;
import obbetra.filexpert.util.FeUtil;

public class AccessToken {

	/** A setting: runs and tests point it at this machine. */
	public static String AUTH_ACCESS_TOKEN_API_URL = "https://api.sugarsync.com/authorization";

	/**
	 * POST request body for AccessToken
	 * */
	private static final String ACCESS_TOKEN_AUTH_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<tokenAuthRequest>"
			+ "<accessKeyId>%s</accessKeyId>"
			+ "<privateAccessKey>%s</privateAccessKey>"
			+ "<refreshToken>%s</refreshToken>" + "</tokenAuthRequest>";

	public String accessToken;
	public String refreshToken;
	public String userUrl;

	private static String fillRequestTemplate(String key, String pkey,
			String refreshToken) {
		String filled = null;

		// Fills the three placeholders in order: access key id, private key, refresh token.
		filled = String.format(ACCESS_TOKEN_AUTH_REQUEST_TEMPLATE, key, pkey,
				refreshToken);

		return filled;
	}

	/**
	 * Returns null when SugarSyncUtil.verifyResponseIfSuccess rejects the response or when the
	 * body fails to parse as XML. An IOException from the request or from reading the stream
	 * propagates to the caller.
	 */
	public static AccessToken getAccessToken(String key, String pkey,
			String refershToken) throws IOException {

		String authRequest = fillRequestTemplate(key, pkey, refershToken);

		HttpResponse resp = SugarSyncHTTPUtil.postRequest(
				AUTH_ACCESS_TOKEN_API_URL, authRequest, "application/xml", null);
		AccessToken accessToken = null;
		if (SugarSyncUtil.verifyResponseIfSuccess(resp)) {
			String entityStr = FeUtil.convertStreamToString(resp.getEntity()
					.getContent(), "utf-8");
			try {
				String userUrl = getUserUrlByUsingSAX(entityStr);
				// The token is the value of the Location header, not part of the XML body.
				String accesstoken = SugarSyncUtil.getValueFromHttpHeaders(
						resp.getAllHeaders(), "Location");
				// The constructor takes refresh token, access token and user URL in that order,
				// which differs from the field order.
				accessToken = new AccessToken(refershToken, accesstoken,
						userUrl);
			} catch (ParserConfigurationException e) {
			} catch (SAXException e) {
			}
		}
		return accessToken;
	}

	public AccessToken(String refToken, String acctoken, String userurl) {
		this.accessToken = acctoken;
		this.refreshToken = refToken;
		this.userUrl = userurl;
	}

	private static String getUserUrlByUsingSAX(String entityStr)
			throws ParserConfigurationException, SAXException, IOException {
		AccessTokenXmlHandler handler = new AccessTokenXmlHandler();
		SugarSyncUtil.runSaxXmlHandler(handler, entityStr);
		return handler.getUserUrl();
	}

}
