/*
 * Manages the Dropbox session behind a network server entry. startDropboxLoginProcessIfNeeded
 * builds a static DropboxAPI for the server uuid, or reuses the existing one. It then opens the
 * root folder if a token is stored, and otherwise starts authentication on FileLister. After the
 * user returns, an AuthResultProcess overload finishes authentication, saves the token pair and
 * opens the root folder. The startAuth flag ties the two steps so that a result is handled only
 * once per started login. Tokens are stored as key, space, secret under the Dropbox label followed
 * by the uuid.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerMgr;

public class DropboxUtil {
	final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	final static private Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	/**
	 * Rebuilt when a different serverUuid is passed. Calls for the same serverUuid reuse it.
	 */
	private static DropboxAPI<AndroidAuthSession> mDBApi;
	/**
	 * The serverUuid that mDBApi was built for.
	 */
	private static String mSessionUuid;
	/**
	 * Set when authentication is started. It is cleared at the top of AuthResultProcess, before
	 * success is checked, so a cancelled or failed attempt needs a new start.
	 */
	private static boolean startAuth = false;

	public static void startDropboxLoginProcessIfNeeded(
			final LegacyPageData pageData, final String serverUuid) {
		// Login counts as done whenever any token is saved for this uuid; the token is not checked
		// against the server here.
		boolean isLoginSuccess = false;
		String auth = FeApp.getSettings().getAuthToken(
				FileLister.getInstance().getString(R.string.dropbox) + serverUuid);
		if (auth != null) {
			isLoginSuccess = true;
		}

		// Null-safe uuid comparison: a null uuid matches only a null mSessionUuid, so switching to
		// a different server rebuilds the session.
		if (mDBApi == null || (serverUuid == null ? mSessionUuid != null
				: !serverUuid.equals(mSessionUuid))) {
			mSessionUuid = serverUuid;
			AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
			AndroidAuthSession session;

			if (auth == null) {
				session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
			} else {

				// Splits the stored "key secret" pair; a saved value "k1 s1" gives key k1 and
				// secret s1.
				String[] arr = auth.split(" ");
				AccessTokenPair accessToken = new AccessTokenPair(arr[0],
						arr[1]);
				session = new AndroidAuthSession(appKeys, ACCESS_TYPE,
						accessToken);
			}

			// Create a new AuthSession in which the signed requests can be
			// accompished
			mDBApi = new DropboxAPI<AndroidAuthSession>(session);
		}

		if (!isLoginSuccess) {
			startAuth = true;
			mDBApi.getSession()
					.startAuthentication(FileLister.getInstance());
		} else {
			pageData.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 22);
		}
	}

	public static DropboxAPI<AndroidAuthSession> getApi() {
		return mDBApi;
	}

	public static void AuthResultProcess(final LegacyPageData pageData) {
		final DropboxAPI<AndroidAuthSession> api = getApi();
		if (api != null && startAuth == true) {
			startAuth = false;
			if (api.getSession().authenticationSuccessful()) {
				try {

					// Completes the session's authentication before the token pair is read.
					api.getSession().finishAuthentication();
					final AccessTokenPair tokens = api.getSession()
							.getAccessTokenPair();

					// The token is saved for the server opened last; with no such server, nothing
					// is saved and no folder is opened.
					final NetworkServerMgr.networkServer svr = NetworkServerDataProvider.getLastServer();
					final String uuid = svr != null ? svr.uuid : null;
					
					if (svr != null) {
						// accountInfo is a network call, so the display name update runs on a
						// separate thread.
						new Thread()
						{				
							@Override
							public void run() {
								try {
									NetworkServerMgr.update(uuid, api.accountInfo().displayName);
									NetworkServerMgr.updateCache();
									pageData.refresh();
									
								} catch (DropboxException e) {
									
									e.printStackTrace();
								}							
							};
						}.start();
					}
					
					if (svr != null) {
						// Stored as key, space, secret, the format that
						// startDropboxLoginProcessIfNeeded splits on the next start.
						FeApp.getSettings().setAuthToken(
								FileLister.getInstance().getString(
										R.string.dropbox)
										+ svr.uuid,
								tokens.key + " " + tokens.secret);
					
						FeUtil.showToastSafeWay("Success login to Dropbox!");
						pageData.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 22);
					}
				} catch (IllegalStateException e) {
					FeUtil.FeLog("DbAuthLog", "Error authenticating", e);
				}
			}
		}
	}

	/**
	 * Same flow without a page: it writes through FileLister.getInstance().mSettings, opens the
	 * root through FileLister, and posts the refresh to the UI thread with runOnUiThread.
	 */
	public static void AuthResultProcess() {
		final DropboxAPI<AndroidAuthSession> api = getApi();
		if (api != null && startAuth == true) {
			startAuth = false;
			if (api.getSession().authenticationSuccessful()) {
				try {

					api.getSession().finishAuthentication();
					final AccessTokenPair tokens = api.getSession()
							.getAccessTokenPair();

					final NetworkServerMgr.networkServer svr = NetworkServerDataProvider.getLastServer();
					final String uuid = svr != null ? svr.uuid : null;
					
					if (svr != null) {
						new Thread()
						{				
							@Override
							public void run() {
								try {
									NetworkServerMgr.update(uuid, api.accountInfo().displayName);
									NetworkServerMgr.updateCache();
									FileLister.getInstance().runOnUiThread(new Runnable(){

										@Override
										public void run() {
											FileLister.getInstance().refresh();
											
										}
										
									});
									
								} catch (DropboxException e) {
									
									e.printStackTrace();
								}							
							};
						}.start();
					}
					
					if (svr != null) {
						FileLister.getInstance().mSettings.setAuthToken(
								FileLister.getInstance().getString(
										R.string.dropbox)
										+ svr.uuid,
								tokens.key + " " + tokens.secret);
					
						FeUtil.showToastSafeWay("Success login to Dropbox!");
						FileLister.getInstance().gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 22);
					}
				} catch (IllegalStateException e) {
					FeUtil.FeLog("DbAuthLog", "Error authenticating", e);
				}
			}

		}
	}
}
