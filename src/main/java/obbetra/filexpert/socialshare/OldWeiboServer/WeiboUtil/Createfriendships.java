/*
 * Sends one OAuth 1.0 request, signed with HMAC-SHA1, that asks the remote API to follow the given
 * user id, and returns the HTTP status code. The oauth parameters and user_id go into a sorted
 * query string, which is wrapped into the signature base string and signed with the consumer
 * secret joined to the token secret. The signature then goes into an Authorization header, and the
 * same encoded user_id is posted as the form body. A 200 response body is printed to standard
 * output, and an I/O failure yields 0.
 */
package obbetra.filexpert.SocialShare.OldWeiboServer.WeiboUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import obbetra.filexpert.socialshare.oauth1.BASE64Encoder;

public class Createfriendships {

	/**
	 * Returns the status code: 200 after reading the body, any other code unread, or 0 when the
	 * connection or stream throws.
	 */
	public static int create(String appKey, String appSecret, String userid,
			String oauthtoken, String oauthtokensecret) {
		Random RAND = new Random();
		String consumerSecret = appSecret;
		String method = "POST";
		String url = "http://api.t.sina.com.cn/friendships/create.json";
		String paraStr = null;
		String oauth_consumer_key = appKey;
		String oauth_signature_method = "HMAC-SHA1";
		String oauth_token = oauthtoken;
		String oauth_version = "1.0";

		String user_id = null;
		try {
			// This single-encoded value is posted in the body, and it is encoded a second time
			// inside the base string when the whole parameter string is encoded.
			user_id = URLEncoder.encode(userid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		long oauth_timestamp = System.currentTimeMillis() / 1000;
		// Example: timestamp 1000 plus random 25 gives nonce 1025; nextInt may be negative, so the
		// nonce can be below the timestamp.
		long oauth_nonce = oauth_timestamp + RAND.nextInt();
		// Keys are appended in alphabetical order because the base string needs sorted parameters;
		// a new parameter must be inserted at its sorted place.
		paraStr = new StringBuilder()
				.append("oauth_consumer_key=")
				.append(oauth_consumer_key)
				.append("&oauth_nonce=")
				.append(oauth_nonce)
				.append("&oauth_signature_method=")
				.append(oauth_signature_method)
				.append("&oauth_timestamp=")
				.append(oauth_timestamp)
				.append("&oauth_token=")
				.append(oauth_token)
				.append("&oauth_version=")
				.append(oauth_version)
				.append("&user_id=")
				.append(user_id)
				.toString();

		String tempStr = null;
		try {
			// Encoding the whole string turns every & and = into %26 and %3D, so the base string
			// keeps exactly three &-separated parts.
			paraStr = URLEncoder.encode(paraStr, "UTF-8");
			tempStr = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		paraStr = new StringBuilder().append(method).append('&')
				.append(tempStr).append("&").append(paraStr).toString();

		String oauth_signature;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// Both secrets must be non-null, because URLEncoder.encode throws on null, which the
			// catch below turns into the "error" signature.
			String key = URLEncoder.encode(consumerSecret, "UTF-8")
					+ "&"
					+ URLEncoder.encode(oauthtokensecret,
							"UTF-8");

			SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			mac.init(spec);
			byte[] byteHMAC = mac.doFinal(paraStr.getBytes());
			oauth_signature = new BASE64Encoder().encode(byteHMAC);

			// Base64 output can hold +, / and =, so it is encoded before it is placed in the
			// quoted header value.
			oauth_signature = URLEncoder.encode(oauth_signature, "UTF-8");
		} catch (Exception e) {
			// The request is still sent on failure, carrying the literal signature "error".
			oauth_signature = "error";
			e.printStackTrace();
		}

		// user_id is signed but sent only in the body, not in this header.
		String httpHeaderStr = new StringBuilder()
				.append("OAuth oauth_consumer_key=\"")
				.append(oauth_consumer_key)
				.append("\",oauth_signature_method=\"")
				.append(oauth_signature_method)
				.append("\",oauth_timestamp=\"")
				.append(oauth_timestamp)
				.append("\",oauth_nonce=\"")
				.append(oauth_nonce)
				.append("\",oauth_version=\"")
				.append(oauth_version)
				.append("\",oauth_signature=\"")
				.append(oauth_signature)
				.append("\",oauth_token=\"")
				.append(oauth_token)
				.append("\"")
				.toString();

		int code = 0;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();

			con.setConnectTimeout(20000);
			con.setReadTimeout(12000);
			con.addRequestProperty("Authorization", httpHeaderStr);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			// The body must carry the same encoded user_id that was signed, or the signature will
			// not match.
			byte[] bytes = new StringBuilder()
					.append("user_id=")
					.append(user_id)
					.toString()
					.getBytes("UTF-8");
			OutputStream osw = con.getOutputStream();
			try {
				osw.write(bytes);
				osw.flush();
			} finally {
				osw.close();
			}

			// This call sends the request and blocks for at most the read timeout.
			code = con.getResponseCode();
			if (code == 200) {
				InputStream is = con.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				StringBuffer buf = new StringBuffer();
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					buf.append(line).append("\n");
				}
				br.close();
				// The body is only printed, never parsed, so 200 alone is reported as success.
				System.out.println(buf);
				return code;
			}
		} catch (IOException e) {
			e.printStackTrace();
			code = 0;
		} finally {
			// Runs on every path, including the early return for 200.
			if (con != null)
				con.disconnect();
		}
		return code;
	}
};
