/*
 * Posts a status message through the same OAuth 1.0 HMAC-SHA1 signing flow as the follow request,
 * and returns whether the server answered 200. The message is encoded once, and that value is both
 * signed and posted as the status form field. Any exception, from encoding, signing or the
 * network, is logged under the tag "FE" and reported as false.
 */
package obbetra.filexpert.SocialShare.OldWeiboServer.WeiboUtil;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import obbetra.filexpert.socialshare.oauth1.BASE64Encoder;
import obbetra.filexpert.util.NetworkUtil;

public class SendMessage {

	/**
	 * Returns true only for HTTP 200; any other status or any thrown exception gives false.
	 */
	public static boolean updata(String appKey, String appSecret, String msg,
			String oauthtoken, String oauthtokensecret) {
		try {
			Random RAND = new Random();
			String consumerSecret = appSecret;
			String oauth_consumer_key = appKey;
			String method = "POST";
			String url = "http://api.t.sina.com.cn/statuses/update.json";
			String oauth_signature_method = "HMAC-SHA1";
			String oauth_token = oauthtoken;
			String oauth_version = "1.0";

			// The same encoded value feeds both the signed parameter string and the posted body,
			// so the two always agree.
			String status = NetworkUtil.urlEncode(msg);

			long oauth_timestamp = System.currentTimeMillis() / 1000;
			// Example: timestamp 1000 plus a random -40 gives nonce 960.
			long oauth_nonce = oauth_timestamp + RAND.nextInt();

			String paraStr = null;
			// status comes last because it sorts after every oauth_ key; the signature needs
			// alphabetical order.
			paraStr = new StringBuilder().append("oauth_consumer_key=")
					.append(oauth_consumer_key).append("&oauth_nonce=")
					.append(oauth_nonce).append("&oauth_signature_method=")
					.append(oauth_signature_method).append("&oauth_timestamp=")
					.append(oauth_timestamp).append("&oauth_token=")
					.append(oauth_token).append("&oauth_version=")
					.append(oauth_version).append("&status=").append(status)
					.toString();
			// Whole-string encoding turns & and = into %26 and %3D, so the message is encoded
			// twice within the base string.
			paraStr = URLEncoder.encode(paraStr, "UTF-8");

			String tempStr = URLEncoder.encode(url, "UTF-8");
			paraStr = new StringBuilder().append(method).append('&')
					.append(tempStr).append("&").append(paraStr).toString();

			Mac mac = Mac.getInstance("HmacSHA1");
			// The signing key is the encoded consumer secret, then &, then the encoded token
			// secret.
			String key = URLEncoder.encode(consumerSecret, "UTF-8")
					+ "&"
					+ URLEncoder.encode(oauthtokensecret,
							"UTF-8");

			SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			mac.init(spec);
			byte[] byteHMAC = mac.doFinal(paraStr.getBytes());

			String oauth_signature = new BASE64Encoder().encode(byteHMAC);
			// Base64 may contain +, / and =, so it is encoded before it goes into the header.
			oauth_signature = URLEncoder.encode(oauth_signature, "UTF-8");

			String httpHeaderStr = new StringBuilder()
					.append("OAuth oauth_consumer_key=\"")
					.append(oauth_consumer_key)
					.append("\",oauth_signature_method=\"")
					.append(oauth_signature_method)
					.append("\",oauth_timestamp=\"").append(oauth_timestamp)
					.append("\",oauth_nonce=\"").append(oauth_nonce)
					.append("\",oauth_version=\"").append(oauth_version)
					.append("\",oauth_signature=\"").append(oauth_signature)
					.append("\",oauth_token=\"").append(oauth_token)
					.append("\"").toString();

			HttpURLConnection con;

			con = (HttpURLConnection) new URL(url).openConnection();

			con.setConnectTimeout(20000);
			con.setReadTimeout(12000);
			con.addRequestProperty("Authorization", httpHeaderStr);
			con.setRequestMethod("POST");

			con.setDoOutput(true);
			con.setDoInput(true);

			// Reuses the already encoded status, matching what was signed.
			status = new StringBuilder().append("status=").append(status)
					.toString();

			byte[] bytes = status.getBytes("UTF-8");
			OutputStream osw = con.getOutputStream();
			osw.write(bytes);
			osw.flush();
			osw.close();

			// The response text is read but dropped; only the status code decides the result.
			int code = con.getResponseCode();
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
				con.disconnect();
				return true;
			}
		} catch (Exception e) {
			// Every failure ends here and falls through to return false.
			Log.e("FE", e.toString());

		}
		return false;
	}
};
