/*
 * Signs a user in to SkyDrive through the Live SDK and, once connected, stores the session in a
 * static field and opens the page's root folder. startSkyDriveLoginProcess first asks the auth
 * client to restore a saved sign-in for the uuid. Only a non-connected result starts interactive
 * login, which also fetches the "me" profile to record the user's name for that uuid in
 * NetworkServerMgr. The static session and mAuthClient are shared by every caller, and logOut
 * builds a fresh client before signing out.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive;

import android.app.Activity;
import android.widget.Toast;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;
import com.microsoft.live.User;

import org.json.JSONObject;

import java.util.Arrays;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerMgr;

public class SkyDriveUtil {
	/**
	 * Shared session for the whole process; it stays null until launchMainActivity stores a
	 * connected one.
	 */
	public static LiveConnectSession session = null;
	public final static String CLIENT_ID = "YOUR_SKYDRIVE_CLIENT_ID";
	/**
	 * Requested in both the restore and the interactive login so that both ask for the same
	 * permissions.
	 */
	public final static String[] SCOPES = new String[] { "wl.signin",
			"wl.basic", "wl.offline_access", "wl.skydrive_update",
			"wl.contacts_create" };

	/**
	 * Replaced on every login and logout; the nested listeners read this field when they run, so a
	 * login started in between makes them use the newer client.
	 */
	static LiveAuthClient mAuthClient;

	/**
	 * Tries to restore a saved sign-in for uuid first and shows interactive login only when that
	 * does not connect or fails. A failed interactive sign-in is shown in a toast and leaves the
	 * page where it was.
	 */
	public static void startSkyDriveLoginProcess(final Activity parent,
			final LegacyPageData pageData, final String uuid) {
		// Initialize the SDK.
		mAuthClient = new LiveAuthClient(parent, CLIENT_ID);

		// Initialization runs only when CLIENT_ID differs from this literal; otherwise the method
		// returns without any callback and the page does not change.
		if (!CLIENT_ID.equals("YOUR CLIENT ID HERE")) {

			mAuthClient.initialize(uuid, Arrays.asList(SCOPES),
					new LiveAuthListener() {
						@Override
						public void onAuthError(LiveAuthException exception,
								Object userState) {
							// Restore errors are turned into NOT_CONNECTED, so a failed restore
							// falls through to interactive login instead of stopping.
							onAuthComplete(LiveStatus.NOT_CONNECTED, null, userState);
						}

						@Override
						public void onAuthComplete(LiveStatus status,
								LiveConnectSession session, Object userState) {
							if (status == LiveStatus.CONNECTED) {
								// it's already logged
								launchMainActivity(parent, pageData, session);
							} else {
								// no saved state
								mAuthClient.login(uuid, parent,
										Arrays.asList(SCOPES),
										new LiveAuthListener() {
											@Override
											public void onAuthError(
													LiveAuthException exception,
													Object userState) {
												Toast.makeText(parent, exception.getMessage(),
														Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onAuthComplete(
													final LiveStatus status,
													LiveConnectSession session,
													Object userState) {
												// Any other final status from interactive login is
												// ignored, and the page is not opened.
												if (status == LiveStatus.CONNECTED) {
													LiveConnectClient connectClient = new LiveConnectClient(
															session);

													// save alias
													connectClient.getAsync(
															"me",
															new LiveOperationListener() {

																// A failed profile request is ignored; the page is
																// still opened below.
																@Override
																public void onError(
																		LiveOperationException exception,
																		LiveOperation operation) {

																}

																@Override
																public void onComplete(
																		LiveOperation operation) {
																	JSONObject result = operation
																			.getResult();

																	// A reply carrying an "error" key leaves the stored
																	// alias unchanged.
																	if (!result
																			.has("error")) {
																		User user = new User(
																				result);

																		// The name is updated first and the cache is
																		// refreshed afterwards, so the refreshed cache
																		// already holds the new name.
																		NetworkServerMgr
																				.update(uuid,
																						user.getName());
																		NetworkServerMgr
																				.updateCache();
																	}
																}

															});

													// Runs without waiting for the asynchronous "me"
													// request, so the root folder may be listed before
													// the alias is saved.
													launchMainActivity(parent,
															pageData, session);
												}
											}
										});
							}
						}
					});
		}
	}

	// store the session and open the root folder
	static void launchMainActivity(Activity parent, LegacyPageData pageData,
			LiveConnectSession session) {
		// The check only runs when Java assertions are enabled.
		assert (session != null);

		SkyDriveUtil.session = session; // session is a global variable
		pageData.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 32);
	}

	public static void logOut(String uuid) {
		// A new client is built here, so logOut does not depend on an earlier login having set
		// mAuthClient.
		mAuthClient = new LiveAuthClient(FileLister.getInstance(), CLIENT_ID);
		mAuthClient.logout(uuid, null);
	}
}
