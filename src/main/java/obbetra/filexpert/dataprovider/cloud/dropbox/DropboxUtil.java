/*
 * Manages the Dropbox session as static state across a two-step login.
 * startDropboxLoginProcessIfNeeded builds a session from the app key pair. If settings hold a
 * saved token for the server's uuid, it reuses that token and opens a root tab in Dropbox mode;
 * otherwise it sets startAuth and starts the SDK authentication. AuthResultProcess must be called
 * afterwards and acts once per started authentication. On success it stores the token pair under
 * the Dropbox label plus the last server's uuid, reports success and navigates to the root, while
 * a worker thread updates the server's display name and refreshes the lister.
 */
package obbetra.filexpert.dataprovider.cloud.dropbox;

import android.content.Intent;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.valvolio.java.L;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.AccessKeyMgr;
import obbetra.filexpert.util.FeUtil;

public class DropboxUtil {
	private static DropboxAPI<AndroidAuthSession> mDBApi;

	private static final String APP_KEY = AccessKeyMgr.getDropboxKeyFromC();
	private static final String APP_SECRET = AccessKeyMgr.getDropboxSecretFromC();
	private final static Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	/**
	 * Set when an authentication is started and consumed by AuthResultProcess, so a result call
	 * with no pending login does nothing.
	 */
	private static boolean startAuth = false;

	/**
	 * Startup the Dropbox login, if the user already logged in we will skip.
	 */
	@SuppressWarnings("deprecation")
	public static void startDropboxLoginProcessIfNeeded(LegacyPageData<?> pageData,String serverUuid) {
		boolean savedLogin = false;

		// global data
		String auth = FeApp
				.getSettings()
				.getAuthToken(
						FileLister.getInstance().getString(R.string.dropbox)
								+ serverUuid);
		if (auth != null)
			savedLogin = true;

		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session;
		if (auth == null) {
			session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
		} else {
			// Saved tokens are key and secret joined by one space, as AuthResultProcess writes
			// them; for example "k s" splits into key k and secret s.
			String[] keys = auth.split(" ");
			AccessTokenPair accessToken = new AccessTokenPair(keys[0], keys[1]);
			session = new AndroidAuthSession(appKeys, ACCESS_TYPE, accessToken);
		}

		// Replaced on every call, so getApi returns the session from the most recent login
		// attempt.
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);

		// go to tab
		if (!savedLogin) {
			startAuth = true;
			mDBApi.getSession().startAuthentication(FileLister.getInstance());
		} else {
			StatisticsHelper.recordMenuClick(3);
			FileLister fileLister = pageData.getCurrentProvider().getLister();
			{
				Intent intent = new Intent();
				FileLister.TabType addNewTabType = FileLister.TabType.FILE;
				intent.putExtra("mode", Mode.DROPBOX_MODE);
				intent.putExtra("path", "/");
				int tabId = fileLister.addNewTab(addNewTabType, intent);
				fileLister.setCurrentTabById(tabId);
			}
		}

	}

	public static DropboxAPI<AndroidAuthSession> getApi() {
		return mDBApi;
	}

	public static void AuthResultProcess(final FileLister lister) {
		final DropboxAPI<AndroidAuthSession> api = DropboxUtil.getApi();
		if (api == null) {
			return;
		}
		// The flag is cleared before the result is checked, so one started login is processed at
		// most once, even when authentication failed.
		if (!startAuth) {
			return;
		} else {
			startAuth = false;
		}

		// our application as been authenticated, remember that
		// Dropbox settings
		if (api.getSession().authenticationSuccessful()) {
			try {
				api.getSession().finishAuthentication();
				AccessTokenPair tokens = api.getSession()
						.getAccessTokenPair();

				// The uuid comes from the last server known to the network provider, not from the
				// uuid passed to the start method; with no server, the token is not saved.
				final NetworkServerMgr.networkServer svr = NetworkServerDataProvider
						.getLastServer();
				if (svr == null) {
					return;
				}
				final String uuid = svr.uuid;
				// The account lookup and the refresh run on this worker thread, while the token
				// save and navigation below continue on the calling thread.
				new Thread() {
					public void run() {
						try {
							NetworkServerMgr.getInstance(lister).update(
									uuid,
									api.accountInfo().displayName);
							NetworkServerMgr.getInstance(lister)
									.updateCache();

							lister.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									lister.refresh();
								}
							});
						} catch (DropboxException e) {
							e.printStackTrace();
						}
					};
				}.start();
				if (svr != null) {
					FeApp.getSettings()
							.setAuthToken(
									FeApp.getInstance().getString(
											R.string.dropbox)
											+ svr.uuid,
									tokens.key + " " + tokens.secret);

					FeUtil.showToastSafeWay("Success login to Dropbox!");

					// start the directory listing
					StatisticsHelper.recordMenuClick(3);
					lister.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD,
							22);
				}

			} catch (IllegalStateException e) {
				// If finishing authentication throws IllegalStateException, it is only logged, and
				// no token is saved.
				L.d("DbAuthLog", "Error authenticating", e);
			}
		}
	}
}
