/*
 * Posts a status comment to a REST endpoint using an access token that is saved in settings with
 * its save time. startServer splits the saved "token(GUAISS)millis" value. If the token is less
 * than a day old it posts at once; otherwise it opens the login activity, and setToken is the
 * method that stores a new token. writeComment signs the parameters with an MD5 digest, posts
 * them, checks the JSON "result" field and shows a success or failure toast. The outcome is read
 * once through isSuccessful, which clears the flag.
 */
package obbetra.filexpert.socialshare.renrenserver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.socialshare.SocialShareServer;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpertcore.settings.SettingsStore;

public class RenrenServer implements SocialShareServer {
	public final String API_KEY = "YOUR_RENREN_API_KEY";
	/**
	 * Appended after the sorted parameters when building the MD5 signature.
	 */
	public final String KEY_SECRET = "YOUR_RENREN_SECRET_KEY";
	/**
	 * Settings key under which the token string is saved and read.
	 */
	public final String Prefix = "Renren";
	// the setting "renrenApiUrl" points the posts elsewhere
	private String API_URL = SettingsStore.getInstance().getString("renrenApiUrl",
			"http://api.renren.com/restserver.do");
	// separator between the saved token and its timestamp
	private String MY_SIG = "(GUAISS)";
	
	/**
	 * Empty or null text counts as success without any network call.
	 */
	String comment2write;
	/**
	 * 86,400,000 ms; saved tokens at least this old count as expired.
	 */
	private long oneDayMills = 24 * 60 * 60 * 1000;

	/**
	 * Null means no token, so writeComment returns false without posting.
	 */
	private String accessToken = null;
	/**
	 * Cleared at the start of each writeComment and by isSuccessful.
	 */
	private boolean success = false;
	/**
	 * Set only after a real post attempt, whatever its result.
	 */
	private boolean serverUseful = false;

	@Override
	public void startServer(String comment, Context context) {
		comment2write = comment;
		String tempToken = getAuthToken();
		boolean isTokenValid = false;
		if (tempToken != null) {
			// The saved value must contain the separator. Example: "abc(GUAISS)5000" gives token
			// "abc" and time "5000", read just past the 8-character separator.
			accessToken = tempToken.substring(0,
					tempToken.indexOf(MY_SIG));
			String tokenTime = tempToken.substring(tempToken.indexOf(MY_SIG) + 8);
			long timeNow = java.lang.System.currentTimeMillis();
			long timeToken = Long.valueOf(tokenTime);
			// Example: a token saved 3,600,000 ms (one hour) ago is under 86,400,000, so it is
			// valid.
			if (timeNow - timeToken < oneDayMills)
				isTokenValid = true;
		}

		if (isTokenValid) {
			// write comment directly
			writeComment();
		} else {
			// login and get token first
			Intent intent = new Intent(context, RenrenLoginActivity.class);
			// The comment stays in comment2write for a later writeComment call.
			context.startActivity(intent);
		}
	}

	@Override
	public boolean getToken(String username, String password) {
		// Password login is not supported; this always returns false.
		return false;
	}

	public void setToken(String token) {
		long timeNow = java.lang.System.currentTimeMillis();
		// Stores the current time in milliseconds after the separator, the format that startServer
		// parses.
		saveAuthToken(token + MY_SIG + timeNow);
		accessToken = token;
	}

	@Override
	public boolean writeComment() {
		success = false;
		if (this.accessToken == null)
			return false;
		else{
			 // An empty comment returns true with no toast and leaves serverUseful unchanged.
			 if(TextUtils.isEmpty(comment2write)){
				success = true;
			}else{
			success = false;
			Map<String, String> paramMap = new HashMap<String, String>();
			// fill param
			paramMap.put("v", "1.0");
			paramMap.put("access_token", this.accessToken);
			paramMap.put("method", "status.set");
			paramMap.put("status", comment2write);
			paramMap.put("format", "JSON");
			try {
				// The signature covers only the map, so sig itself is excluded and added
				// afterwards.
				String sig = getSignature(paramMap, KEY_SECRET);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Set<String> keys = paramMap.keySet();
		        // The post order follows HashMap iteration, which does not matter because
		        // getSignature sorts on its own.
		        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
		            String s = iterator.next();
		            params.add(new BasicNameValuePair(s, paramMap.get(s)));
		        }
				params.add(new BasicNameValuePair("sig", sig));
				HttpResponse response = NetworkUtil.post(API_URL,params,false);
				int code = response.getStatusLine().getStatusCode();
				if(code == HttpStatus.SC_OK){
					String result = EntityUtils.toString(response.getEntity());
					JSONObject json = new JSONObject(result);
					// Only result 1 counts as success. A missing field throws and is caught as
					// failure, and a non-200 status leaves success false.
					int ret = json.getInt("result");
					if(ret == 1){
						success = true;
					}else{
						success = false;
					}
				}
			} catch (Exception e) {
				Log.e("FE",e.toString())	;
				success = false;
			}
			this.serverUseful = true;
			if(success){
				FeUtil.showToastSafeWay(R.string.social_share_success);
			}else{
				FeUtil.showToastSafeWay(R.string.social_share_fail);
			}
			}
		}
		
		return success;
	}

	@Override
	public void setComment(String comment) {
		this.comment2write = comment;
	}

	public void saveAuthToken(final String token) {
		FileLister.getInstance().mSettings.setAuthToken(Prefix, token);
	}

	public String getAuthToken() {
		return FileLister.getInstance().mSettings.getAuthToken(Prefix);
	}

	/**
	 * Sorts whole "key=value" strings, joins them with no separators, appends the secret and
	 * returns the lowercase MD5 hex. Example: {v=1.0, format=JSON} gives "format=JSONv=1.0" plus
	 * the secret. It returns null when MD5 is unavailable.
	 */
	public String getSignature(Map<String, String> paramMap, String secret) {
		/* paramMap contains all parameters except sig param */
		// 1. sort
		List<String> paramList = new ArrayList<String>(paramMap.size());
		for (Map.Entry<String, String> param : paramMap.entrySet()) {
			StringBuilder builder = new StringBuilder();
			builder.append(param.getKey()).append('=').append(param.getValue());
			paramList.add(builder.toString());
		}
		Collections.sort(paramList);

		// 2. concat
		StringBuffer buffer = new StringBuffer();
		for (String param : paramList) {
			buffer.append(param);
		}
		buffer.append(secret);

		// 3. hash
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuffer buf = new StringBuffer();
			try {
				byte[] bits = md.digest(buffer.toString().getBytes("UTF-8"));
				for (byte b : bits) {
					// Writes each byte as two hex digits, high nibble first, so 0x0A becomes "0a"
					// and the leading zero is kept.
					buf.append(Integer.toHexString((b & 0xF0) >>> 4));
					buf.append(Integer.toHexString(b & 0x0F));
				}

			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset when UTF-8 encoding throws.
				byte[] bits = md.digest(buffer.toString().getBytes());
				for (byte b : bits) {
					buf.append(Integer.toHexString((b & 0xF0) >>> 4));
					buf.append(Integer.toHexString(b & 0x0F));
				}
			}
			result = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean isSuccessful() {
		// This is a read-once check: a second call returns false until the next successful post.
		boolean ret = success;
		this.success = false;
		return ret;
	}

	@Override
	public boolean isServerUseful() {
		return this.serverUseful;
	}

}
