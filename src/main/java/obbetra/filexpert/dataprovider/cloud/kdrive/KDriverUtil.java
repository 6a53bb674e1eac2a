/*
 * Signs a kdrive account in and opens a tab for it, sharing uuid, tokens, api and user as static
 * state. The login call stores uuid, builds the API once and loads the saved token for that uuid.
 * With a token, it sets the token on the session, fetches account info, then adds a KDRIVE_MODE
 * tab at "/". Without one, it fetches an authorization URL on a SyncTask, starts
 * KDriveAuthActivity with it and returns without adding a tab. saveAuthToken stores under the
 * current uuid, so the login call must run first.
 */
package obbetra.filexpert.dataprovider.cloud.kdrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvolio.java.L;
import com.valvolio.java.task.SyncTask;
import com.sybedor.openapi.SybedorAPI;
import com.sybedor.openapi.exception.SybedorException;
import com.sybedor.openapi.model.SybedorUser;
import com.sybedor.openapi.model.TokenPair;
import com.sybedor.openapi.session.OauthSession;
import com.sybedor.openapi.session.Session;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.AccessKeyMgr;
import obbetra.filexpert.util.FeUtil;

public class KDriverUtil {

	/**
	 * Read once at class load and used by the single OauthSession that getApiInstance creates.
	 */
	private static final String CONSUMER_KEY = AccessKeyMgr.getKDriverKeyFromC();
	private static final String CONSUMER_SECRET = AccessKeyMgr.getKDriverSecretFromC();

	/**
	 * Server id of the account being signed in. Saved tokens are keyed by it in the settings.
	 */
	public static String uuid;
	
	public static String oauthToken;
	public static String oauthTokenSecret;

	public static SybedorAPI api = null;
	public static SybedorUser user = null;

	public static void startKDriverLoginProcessIfNeeded(final Context parent,
			LegacyPageData<?> pageData, String serveruuid) {
		uuid = serveruuid;
		api = getApiInstance();
		getAuthToken(uuid);

		if (oauthToken != null && oauthTokenSecret != null) {
			api.getSession().setAuthToken(oauthToken, oauthTokenSecret);
		} else {
			// The request-token call runs off the calling thread. Any Throwable becomes a log line
			// and a toast.
			new SyncTask(new Runnable() {
				@Override
				public void run() {
					try {
						String url = api.requestToken();
						Intent intent = new Intent(parent,
								KDriveAuthActivity.class);
						Bundle bundle = new Bundle();
						// KDriveAuthActivity receives the authorization URL under the "url" key.
						bundle.putString("url", url);
						intent.putExtras(bundle);
						parent.startActivity(intent);
					} catch (Throwable e) {
						L.d("get token failed ", e.toString());
						FeUtil.showToastSafeWay("Failed to login to kdrive!");
					}
				}
			}).execute();
			return;
		}

		// accountInfo runs on its own thread while this thread spins on the flag, so the tab is
		// added only after the request returns. A SybedorException clears the session's auth and
		// the user, so no success toast is shown.
		final AtomicBoolean accountInfofinished = new AtomicBoolean(false);
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					user = api.accountInfo();
					L.d("kdrive_utils", "user = " + user);
				} catch (SybedorException e) {
					api.getSession().unAuth();
					user = null;
				} finally {
					accountInfofinished.set(true);
				}
			}
		};
		// Cleared before the thread starts, so a user left from an earlier login cannot trigger
		// the success toast.
		user = null;
		thread.start();

		// Block until the account info request has completed
		while (!accountInfofinished.get()) {
		}

		if (user != null) {
			FeUtil.showToastSafeWay("Success login to kdrive!");
		}
		StatisticsHelper.recordMenuClick(7);
		FileLister fileLister = pageData.getCurrentProvider().getLister();
		Intent intent = new Intent();
		FileLister.TabType addNewTabType = FileLister.TabType.FILE;
		intent.putExtra("mode", Mode.KDRIVE_MODE);
		intent.putExtra("path", "/");
		// addNewTab returns the new tab's id, which is then used to make that tab current.
		int tabId = fileLister.addNewTab(addNewTabType, intent);
		fileLister.setCurrentTabById(tabId);
	}

	public static SybedorAPI getApiInstance() {
		// Created lazily once. Later calls reuse the same api and session, even for a different
		// uuid.
		if (api == null) {
			OauthSession session = new OauthSession(CONSUMER_KEY, CONSUMER_SECRET,
					Session.Root.APP_FOLDER);
			api = new SybedorAPI(session);
		}
		return api;
	}

	public static void saveAuthToken(TokenPair token) {
		// The key comes from the static uuid rather than a parameter.
		FeApp.getSettings().setKdriveAuth(uuid, token.key, token.secret);
	}

	public static void getAuthToken(String uuid) {
		// Index 0 holds the token key and index 1 holds its secret.
		String[] info = FeApp.getSettings().getKdriveAuth(uuid);
		oauthToken = info[0] + "";
		oauthTokenSecret = info[1];
	}
}
