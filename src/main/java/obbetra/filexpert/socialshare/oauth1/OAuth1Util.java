/*
 * Runs the first two steps of OAuth 1.0 with HMAC-SHA1 signatures: getRequestToken asks for a
 * temporary token, and getAcsessToken exchanges that token and the user's verifier for an access
 * token. Each method builds a signature base string from the method, the encoded URL and the
 * alphabetically ordered parameters, then signs it. It sends the parameters in an Authorization
 * header over POST and returns the raw response body, leaving parsing to the caller. A failed
 * request returns the text "error".
 */
package obbetra.filexpert.socialshare.oauth1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import obbetra.filexpert.util.NetworkUtil;

public class OAuth1Util {
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	// 请求token
	public static String getRequestToken(String appkey, String appsecret,
			String requestUrl, String callbackurl) {
		String ret = null;
		String method = "POST";
		String oauth_nonce;
		String oauth_callback = callbackurl;
		String oauth_consumer_key = appkey;
		String oauth_signature_method = "HMAC-SHA1";
		// OAuth timestamps are whole seconds, so the milliseconds are divided by 1000.
		long oauth_timestamp = System.currentTimeMillis() / 1000;
		String oauth_version = "1.0";
		// Each call gets a new random nonce, which lets the server reject a replayed request.
		oauth_nonce = NetworkUtil.getRandomString(32);

		String tempcallbackurl = oauth_callback;
		try {
			// The callback is encoded here and again with the whole parameter string below, so in
			// the base string a ':' becomes %3A and then %253A, as OAuth 1.0 requires.
			tempcallbackurl = URLEncoder.encode(tempcallbackurl, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		// The parameters must stay in alphabetical order. The server rebuilds the same string to
		// check the signature, so any change in order or spelling makes the check fail.
		String data = "oauth_callback=" + tempcallbackurl
				+ "&oauth_consumer_key=" + oauth_consumer_key + "&oauth_nonce="
				+ oauth_nonce + "&oauth_signature_method="
				+ oauth_signature_method + "&oauth_timestamp="
				+ oauth_timestamp + "&oauth_version=" + oauth_version;
		String tempStr = null;
		try {
			// Encoding the joined string turns each & into %26 and each = into %3D, so it forms
			// one segment of the base string.
			data = URLEncoder.encode(data, "UTF-8");
			tempStr = URLEncoder.encode(requestUrl, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// The base string has the form METHOD&encodedURL&encodedParams, for example
		// POST&https%3A%2F%2F...&oauth_callback%3D...
		data = method + '&' + tempStr + "&" + data;
		String oauth_signature = "error";
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// No token secret exists yet at this step, so the key is the encoded consumer secret
			// followed by a lone &.
			String key = URLEncoder.encode(appsecret, "UTF-8") + "&";
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),
					"HmacSHA1");
			mac.init(keySpec);
			byte[] byteHMAC = mac.doFinal(data.getBytes());
			oauth_signature = new BASE64Encoder().encode(byteHMAC);
			// The Base64 signature can contain +, / and =, so it is URL-encoded before going into
			// the header or query.
			oauth_signature = URLEncoder.encode(oauth_signature, "UTF-8");
		} catch (Exception e) {
			// On any signing failure the literal "error" is sent as the signature, so the server
			// rejects the request and this method does not throw.
			oauth_signature = "error";
			e.printStackTrace();
		}
		method = "POST";
		// The header carries the callback as given, while the signature was computed over its
		// encoded form.
		String httpHeaderStr = "OAuth " + "oauth_consumer_key=\""
				+ oauth_consumer_key + "\""
				+ ",oauth_signature_method=\"" + oauth_signature_method
				+ "\"," +

				"oauth_timestamp=\"" + oauth_timestamp + "\","
				+ "oauth_nonce=\"" + oauth_nonce + "\","
				+ "oauth_version=\"" + oauth_version + "\","
				+ "oauth_signature=\"" + oauth_signature + "\""
				+ ",oauth_callback=\"" + oauth_callback + "\"";

		try {
			// For URLs containing this host text, the header parameters are also appended as a
			// query string. The prefix is dropped, commas become & and quotes are removed, so
			// oauth_nonce="x",oauth_version="1.0" becomes oauth_nonce=x&oauth_version=1.0.
			if (requestUrl.contains("qq.com")) {
				String tmpStr = httpHeaderStr;
				tmpStr = tmpStr.replace("OAuth ", "");
				tmpStr = tmpStr.replace(',', '&');
				tmpStr = tmpStr.replace("\"", "");
				requestUrl = requestUrl + "?" + tmpStr;
			}
			URL url = new URL(requestUrl);
			HttpURLConnection con = null;
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				con = https;
			} else {
				con = (HttpURLConnection) url.openConnection();
			}

			// The connect timeout is 20 seconds and the read timeout is 120 seconds.
			con.setConnectTimeout(20000);
			con.setReadTimeout(120000);
			con.setDoInput(true);

			con.addRequestProperty("Authorization", httpHeaderStr);

			con.setRequestMethod(method);
			ret = readResponse(con);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields "error", including a 4xx or 5xx status, for which getInputStream
			// throws IOException.
			ret = "error";
		}
		return ret;
	}

	// 获得access token
	public static String getAcsessToken(String appkey, String appsecret,
			String accessurl, String oauthtoken, String oauthTokenSecret,
			String oauthverifier) {
		String consumerSecret = appsecret;
		String ret = null;
		String method = "POST";
		String oauth_consumer_key = appkey;
		String oauth_signature_method = "HMAC-SHA1";
		String oauth_token = oauthtoken;
		String oauth_verifier = oauthverifier;
		String oauth_version = "1.0";
		long oauth_timestamp = System.currentTimeMillis() / 1000;
		String oauth_nonce = NetworkUtil.getRandomString(32);

		String data = "oauth_consumer_key=" + oauth_consumer_key
				+ "&oauth_nonce=" + oauth_nonce + "&oauth_signature_method="
				+ oauth_signature_method + "&oauth_timestamp="
				+ oauth_timestamp + "&oauth_token=" + oauth_token
				+ "&oauth_verifier=" + oauth_verifier + "&oauth_version="
				+ oauth_version;
		String tempStr = null;
		try {
			data = URLEncoder.encode(data, "UTF-8");
			tempStr = URLEncoder.encode(accessurl, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		data = method + '&' + tempStr + "&" + data;

		String oauth_signature = "error";
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// The key joins the encoded consumer secret and the request token's secret with &. A
			// null oauthTokenSecret makes encode throw; that exception is caught, and the
			// signature stays "error".
			String key = URLEncoder.encode(consumerSecret, "UTF-8") + '&'
					+ URLEncoder.encode(oauthTokenSecret, "UTF-8");
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),
					"HmacSHA1");
			mac.init(keySpec);
			byte[] byteHMAC = mac.doFinal(data.getBytes());
			oauth_signature = new BASE64Encoder().encode(byteHMAC);
			oauth_signature = URLEncoder.encode(oauth_signature, "UTF-8");
		} catch (Exception e) {
			oauth_signature = "error";
			e.printStackTrace();
		}

		method = "POST";
		String httpHeaderStr = "OAuth " + "oauth_consumer_key=\""
				+ oauth_consumer_key + "\""
				+ ",oauth_signature_method=\"" + oauth_signature_method
				+ "\"," +

				"oauth_timestamp=\"" + oauth_timestamp + "\","
				+ "oauth_nonce=\"" + oauth_nonce + "\","
				+ "oauth_version=\"" + oauth_version + "\","
				+ "oauth_signature=\"" + oauth_signature + "\""
				+ ",oauth_token=\"" + oauth_token + "\""
				+ ",oauth_verifier=\"" + oauth_verifier + "\"";

		try {
			// The same query-string copy of the header is applied here as in getRequestToken.
			if (accessurl.contains("qq.com")) {
				String tmpStr = httpHeaderStr;
				tmpStr = tmpStr.replace("OAuth ", "");
				tmpStr = tmpStr.replace(',', '&');
				tmpStr = tmpStr.replace("\"", "");
				accessurl = accessurl + "?" + tmpStr;
			}
			URL url = new URL(accessurl);

			HttpURLConnection con = null;

			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				con = https;
			} else {
				con = (HttpURLConnection) url.openConnection();
			}

			con.setConnectTimeout(20000);
			con.setReadTimeout(120000);
			con.setDoInput(true);

			con.addRequestProperty("Authorization", httpHeaderStr);
			con.setRequestMethod(method);
			ret = readResponse(con);

		} catch (IOException e) {
			e.printStackTrace();
			ret = "error";
		}
		return ret;

	}

	/** The response body, one "\n" after each line; the stream is closed and the connection released. */
	private static String readResponse(HttpURLConnection con) throws IOException {
		InputStream is = null;
		try {
			is = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			StringBuffer buf = new StringBuffer();
			String line = null;
			// readLine strips each line ending, so a body with CRLF line breaks comes back with
			// plain \n.
			while ((line = br.readLine()) != null) {
				buf.append(line).append("\n");
			}
			return buf.toString();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException closeEx) {
					closeEx.printStackTrace();
				}
			}
			con.disconnect();
		}
	}
}
