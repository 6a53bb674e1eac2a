/*
 * Handles Ubuntu One sign-in and the shared file API client. startLoginProcessIfNeeded first tries
 * the saved token JSON for a server uuid and opens a root tab if it parses. Otherwise it shows a
 * login dialog whose OK button runs acquire_token on a background task, then sends the page to the
 * root. acquire_token trades the username and password for OAuth credentials, saves them as JSON,
 * records the account email and pings the service. All state is static and shared: pageData and
 * uuid come from startLoginProcessIfNeeded, and any new oauth clears api so getApiInstance
 * rebuilds it.
 */
package obbetra.filexpert.dataprovider.cloud.ubuntu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.valvolio.java.task.FeAsyncTask;
import com.ubuntuone.api.files.U1FileAPI;
import com.ubuntuone.api.sso.U1AuthAPI;
import com.ubuntuone.api.sso.authorizer.Authorizer;
import com.ubuntuone.api.sso.authorizer.BasicAuthorizer;
import com.ubuntuone.api.sso.authorizer.OAuthAuthorizer;
import com.ubuntuone.api.sso.exceptions.AccountException;
import com.ubuntuone.api.sso.exceptions.AuthenticationException;
import com.ubuntuone.api.sso.exceptions.TimeDriftException;
import com.ubuntuone.api.sso.exceptions.U1PingException;
import com.ubuntuone.api.sso.model.AccountResponse;
import com.ubuntuone.api.sso.model.AuthenticateResponse;

import java.io.IOException;

import oauth.signpost.signature.HmacSha1MessageSigner;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeUtil;

public class UbuntuUtil {
	public static final String LOG_TAG = "UBUNTUO_ONT_LOG";
	/**
	 * Set by startLoginProcessIfNeeded; the login task's success handler navigates this page.
	 */
	private static LegacyPageData<?> pageData;
	private static final String token_name = "Ubuntu One @ filexpert";
	/**
	 * The server whose saved token is read at startup and overwritten by acquire_token.
	 */
	public static String uuid;
	
	private static OAuthAuthorizer oauth = null;
	/**
	 * acquire_token overwrites both of these fields. getApiInstance reads them when it builds the
	 * client, so after a saved-token start they keep these initial values.
	 */
	public static String appPackageName = "obbetra.filexpert";  
	public static String appVersion=null;
	public static U1FileAPI api = null;
	public static HttpClient hc = null;
	
	public static void startLoginProcessIfNeeded(LegacyPageData<?> page,
			FileLister lister, String serverUuid) {
		pageData = page;
		uuid = serverUuid;
		// This is the JSON acquire_token stores (name, token and secrets), parsed by setOAuth.
		String refToken = FeApp.getSettings().getUbuntuRefreshToken(serverUuid);
		if (refToken != null) {
			// Only the JSON parse is checked here; the tab opens without contacting the server.
			if (setOAuth(refToken)) {
				StatisticsHelper.recordMenuClick(42);
				FileLister fLister = pageData.getCurrentProvider().getLister();
				Intent intent = new Intent();
				FileLister.TabType addNewTabType = FileLister.TabType.FILE;
				intent.putExtra("path", "/");
				int mode = 50;
				intent.putExtra("mode", mode);
				// Opens a new file tab at the root and switches to it.
				int tabId = fLister.addNewTab(addNewTabType, intent);
				fLister.setCurrentTabById(tabId);
			} else
				showUbuntuEditDialog(lister);
		} else
			showUbuntuEditDialog(lister);
	}
	
	private static void showUbuntuEditDialog(final FileLister lister) {
		LayoutInflater inflater = LayoutInflater.from(lister);
		View view = inflater.inflate(R.layout.login_sugarandvdisk, null);
		final EditText editOne = (EditText) view.findViewById(R.id.loginAccount);
		final EditText editTwo = (EditText) view.findViewById(R.id.loginPassword);
		// 129 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD (128), so the
		// typed password is masked.
		editTwo.setInputType(129);
		new AlertDialog.Builder(lister)
		.setTitle(R.string.ubuntu_c_box)
		.setView(view)
		.setPositiveButton(R.string.Okay,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

							String newStrEmailName = editOne.getText()
									.toString();
							String newStrEmailPassword = editTwo.getText()
									.toString();
							// These locals shadow the static fields; acquire_token copies them
							// into the statics.
							String appPackageName = FeUtil.getPageName(lister);
							String appVersion = FeUtil.getVersionCodeStr(lister);
							UbuntuUtil.login(appPackageName,appVersion,newStrEmailName,newStrEmailPassword, lister);
					}
				})
		.setNegativeButton(R.string.register,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://login.ubuntu.com/+new_account"));
						lister.startActivity(intent);
					}
				}).show();
	}
	
	private static void login(final String appPackageName,final String appVersion,final String username,final String password,
			final Activity mActivity) {

		// The network exchange runs in doInBackground, off the UI thread, with a progress
		// indicator shown.
		new FeAsyncTask<Void, Void, Boolean>(mActivity) {

			@Override
			protected Boolean doInBackground(Void... params) {
				return acquire_token(appPackageName,appVersion,username, password);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Success needs both a true result and a non-null oauth. Any failure only shows a
				// toast and leaves the dialog closed.
				if (result && getOAuth() != null) {
					StatisticsHelper.recordMenuClick(42);
					pageData.gotoDirGeneric("/", Mode.UBUNTU_ONE_MODE);
				} else {
					FeUtil.showToastSafeWay(mActivity
							.getString(R.string.sugarsync_login_note));
				}
			}
		}.setShowProgress(true).execute();
	}
	
	@SuppressWarnings("deprecation")
	public static boolean acquire_token(String appPackageName,String appVersion,String username,
			String password) {

		// Starts true; each failing branch and each caught exception sets it false.
		boolean authorized = true;
		UbuntuUtil.appPackageName = appPackageName;
		UbuntuUtil.appVersion = appVersion;
		// A short-lived client used only for login, separate from the static hc; it is shut down
		// before returning.
		HttpClient hc = new DefaultHttpClient();
		U1AuthAPI api = new U1AuthAPI(appPackageName,appVersion,hc,null);
		Authorizer authorizer = new BasicAuthorizer(username,password);
		api.setAuthorizer(authorizer);
		AuthenticateResponse res = null;

		try {
			res = api.authenticate(token_name);
			if (res != null) {
				OAuthAuthorizer oa = new OAuthAuthorizer(res);
				api.setAuthorizer(oa);
				// Publishing the new authorizer and clearing the cached file API makes the next
				// getApiInstance call rebuild with these credentials.
				oauth = oa;
				UbuntuUtil.api = null;
				// persist the OAuth credentials so later sessions can skip the login dialog
				JSONObject jo = null;
				jo = new JSONObject();
				try {
					jo.put("name", res.getName());
					jo.put("token", res.getToken());
					jo.put("token_secret", res.getTokenSecret());
					jo.put("consumer_secret",res.getConsumerSecret());
					jo.put("consumer_key", res.getConsumerKey());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jo != null)
					FeApp.getSettings().setUbuntuRefToken(uuid, jo.toString());
				OAuthAuthorizer.syncTimeWithSSO(hc);
				// From here on, a failure returns false, but oauth and the saved token set above
				// stay in place.
				AccountResponse account = api.me();
				AccountResponse acc = account;
				if (acc != null){
					if(account.getPreferredEmail() != null){
						// Records the account's preferred email against this server uuid and
						// refreshes the server cache.
						NetworkServerMgr.getInstance(FileLister.getInstance()).update(uuid, account.getPreferredEmail());
						NetworkServerMgr.getInstance(FileLister.getInstance()).updateCache();
					}
					// Only the auth API gets this second authorizer with an explicit HMAC-SHA1
					// signer for the ping; the static oauth keeps the first one.
					OAuthAuthorizer oAuthAuthorizer = new OAuthAuthorizer(res, new HmacSha1MessageSigner());
					api.setAuthorizer(oAuthAuthorizer);
					OAuthAuthorizer.syncTimeWithU1(hc);
					api.pingUbuntuOne(username);
				} else
					authorized = false;
			} else authorized = false;
		} catch (AuthenticationException authEx) {
			authorized = false;
			authEx.printStackTrace();
		} catch (IOException e) {
			authorized = false;
			e.printStackTrace();
		} catch (TimeDriftException e) {
			authorized = false;
			e.printStackTrace();
		} catch (U1PingException e) {
			authorized = false;
			e.printStackTrace();
		} catch (AccountException e) {
			authorized = false;
			e.printStackTrace();
		}
		// Closes the login client's connections; file transfers use the client built in
		// getApiInstance.
		hc.getConnectionManager().shutdown();
		return authorized;
	}
	
	/**
	 * Null until setOAuth or acquire_token succeeds.
	 */
	public static OAuthAuthorizer getOAuth() {
		return oauth;
	}
	
	public static boolean setOAuth(String resp) {
		boolean OAuth = true;
		AuthenticateResponse res;
		try {
			// Malformed or null-free but invalid JSON throws here and returns false, leaving the
			// previous oauth and api untouched.
			res = new AuthenticateResponse(new JSONObject(resp));
			OAuthAuthorizer oa = new OAuthAuthorizer(res);
			oauth = oa;
			api = null;
			OAuth = true;
		} catch (JSONException e) {
			OAuth = false;
			e.printStackTrace();
		}
		return OAuth;
	}
	
	/**
	 * Built once and then reused. The thread-safe connection manager lets parallel transfers share
	 * up to 100 connections. The authorizer is captured when the api is built; a new oauth clears
	 * the cached api so the next call rebuilds it.
	 */
	public static U1FileAPI getApiInstance(){
		if(api == null){
			HttpParams params = new BasicHttpParams();
			// The cap applies to all routes together, shared by every caller of the cached client.
			ConnManagerParams.setMaxTotalConnections(params, 100);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Plain http on port 80 and TLS on 443 are the only registered schemes.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			HttpClient httpClient = new DefaultHttpClient(cm, params);
			hc = httpClient;
			// A null oauth at this point builds a client with no authorizer, and it stays cached
			// until oauth changes.
			api = new U1FileAPI(appPackageName,appVersion,hc,getOAuth());
		}
		return api;
	}
}
