/*
 * Posts text to the user's Facebook feed through the Graph API. startServer loads a saved token;
 * with one it posts at once, and without one it opens FacebookLoginActivity and marks the token
 * for saving. A later writeComment, after setAccessToken, then stores that token before posting.
 * Tokens live in the app settings under the prefix Facebook.
 */
package obbetra.filexpert.socialshare.facebookserver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.socialshare.SocialShareServer;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpertcore.settings.SettingsStore;

public class FacebookServer implements SocialShareServer {
	private String accessToken = null;
	private boolean success;
	/**
	 * True when the token came from login rather than storage, so that writeComment persists it
	 * exactly once.
	 */
	private boolean needSave = false;
	private String comment2write = "";
	private String Prefix = "Facebook";
	/**
	 * Stays false until a request is sent; while it is false, SocialShareUtil builds a new server
	 * instead of reusing this one.
	 */
	private boolean isServerUseful = false;

	public FacebookServer() {
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public void startServer(String comment, Context context) {

		accessToken = getAuthToken();
		this.comment2write = comment;
		if (accessToken != null) {
			writeComment();
		} else {
			needSave = true;
			Intent intent = new Intent(context, FacebookLoginActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public boolean getToken(String id, String passwd) {
		// Password login is not supported; this always returns false.
		return false;
	}

	@Override
	public boolean writeComment() {
		// nothing to post counts as success
		boolean ret = true;
		if (needSave) {
			saveAuthToken(accessToken);
			needSave = false;
		}
		// Null or empty text skips the request, so a call made only to save the token returns
		// true.
		if (!TextUtils.isEmpty(comment2write)) {
			ret = false;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", accessToken));
			params.add(new BasicNameValuePair("message", comment2write));
			// the setting "facebookGraphUrl" points the posts elsewhere
			String url = SettingsStore.getInstance().getString("facebookGraphUrl",
					"https://graph.facebook.com") + "/me/feed";
			HttpResponse response = NetworkUtil.post(url, params, true);
			// Set as soon as a request is sent, whatever its outcome, so later shares reuse this
			// server.
			isServerUseful = true;
			// Success needs status 200 and a body containing the key "id"; for example, a 200 body
			// that holds only an error object counts as failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				try {
					if (EntityUtils.toString(response.getEntity()).contains(
							"\"id\"")) {
						ret = true;
						success = true;
						FeUtil.showToastSafeWay(R.string.social_share_success);
					} else {
						FeUtil.showToastSafeWay(R.string.social_share_fail);
					}
				} catch (Exception e) {
					FeUtil.showToastSafeWay(R.string.social_share_fail);
				}
			} else {
				FeUtil.showToastSafeWay(R.string.social_share_fail);
			}
		}
		return ret;
	}

	@Override
	public void setComment(String comment) {
		comment2write = comment;

	}

	@Override
	public boolean isSuccessful() {
		// Reads and clears the flag, so each successful post is reported once.
		boolean ret = success;
		success = false;
		return ret;
	}

	public void saveAuthToken(String authToken) {
		FeApp.getSettings().setAuthToken(this.Prefix, authToken);
	}

	public String getAuthToken() {
		return FeApp.getSettings().getAuthToken(Prefix);
	}

	@Override
	public boolean isServerUseful() {
		return isServerUseful;
	}
}
