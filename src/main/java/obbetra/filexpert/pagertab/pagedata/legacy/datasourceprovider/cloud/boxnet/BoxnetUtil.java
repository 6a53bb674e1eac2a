/*
 * Handles Box.net sign-in and token storage for a server entry keyed by uuid.
 * startBoxnetLoginProcess launches BoxAuthentication when no token is stored, and otherwise opens
 * the root folder. saveAuthToken persists a new token, fills the single-entry static cache that
 * getAuthToken reads, and looks up the account off the calling thread. Tokens are stored under the
 * Box.net label string followed by the uuid.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.boxnet;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.DAO.User;
import com.box.androidlib.activities.BoxAuthentication;

import java.io.IOException;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerMgr;

public class BoxnetUtil {
	public final static String API_KEY = "YOUR_BOXNET_API_KEY";
	/**
	 * Loaded from settings on first use and reused afterwards for the same uuid. saveAuthToken
	 * overwrites it.
	 */
	private static String authToken;
	private static String authTokenUuid;

	
	public static String mUuid;
	public static void startBoxnetLoginProcess(Activity parent, LegacyPageData pageData, boolean forceLogin, String uuid) {
		mUuid =uuid;
		// forceLogin skips the stored-token check.
		if(forceLogin || BoxnetUtil.getAuthToken(uuid) == null){
		
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClass(parent, BoxAuthentication.class);

			// API_KEY is required
			i.putExtra("API_KEY", API_KEY);

			// The login result comes back to the parent activity with request code 299.
			parent.startActivityForResult(i, 299);
		}
		else {
			pageData.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 21);
		}
	}
	
	public static User getUser(String uuid) {
		User user = null;
		try {
			// A blocking network call; any IOException is swallowed and reaches the caller as a
			// null user.
			user = BoxSynchronous.getInstance4FE().getAccountInfo(getAuthToken(uuid))
					.getUser();
		} catch (IOException e) {
		}
		return user;
	}
	
	public static void saveAuthToken(final BaseFragment baseFragment, String authToken, final String uuid){
		FeApp.getSettings().setAuthToken(FileLister.getInstance().getString(R.string.boxnet) + uuid,  authToken);
		BoxnetUtil.authToken = authToken;
		BoxnetUtil.authTokenUuid = uuid;
		new Thread() {
			@Override
			public void run() {
				User user = BoxnetUtil.getUser(uuid);
				if (user != null) {
					NetworkServerMgr.update(uuid, user.getLogin());
					NetworkServerMgr.updateCache();
				}
				// The fragment is refreshed whether or not the account lookup succeeded.
				baseFragment.refresh();
			};
		}.start(); 
	}
	
	public static String getAuthToken(String uuid){
		// The token is reloaded from settings when the cache is empty or holds another uuid's
		// token. A uuid with no saved token leaves the cache null, so every call for it re-reads
		// settings.
		if(authToken == null || !TextUtils.equals(uuid, authTokenUuid)){
			authToken = FeApp.getSettings().getAuthToken( FileLister.getInstance().getString(R.string.boxnet)+ uuid);
			authTokenUuid = uuid;
		}
		return authToken;
	}
}
