/*
 * Signs a user in to SkyDrive through the Live SDK and, once connected, opens a new file tab at
 * "/" in SkyDrive mode. startSkyDriveLoginProcess first tries to initialize from an existing
 * session for the given uuid. If that is not connected, it runs an interactive login, which on
 * success also fetches the "me" profile and stores the user's name under that uuid. Both paths end
 * in launchMainActivity, which saves the session in a static field. The auth client also lives in
 * a static field, which logOut replaces.
 */
package obbetra.filexpert.dataprovider.cloud.skydrive;

import android.app.Activity;
import android.content.Intent;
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

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.AccessKeyMgr;

public class SkyDriveUtil {
    /**
     * Shared by the nested listeners; each login or logout call replaces it, so only the latest
     * client is kept.
     */
    static LiveAuthClient mAuthClient;
    public static final String[] SCOPES = new String[] { "wl.signin", "wl.basic", "wl.offline_access", 
    	"wl.skydrive_update", "wl.contacts_create" };
    /**
     * Assigned only in launchMainActivity, so it stays null until a connection succeeds.
     */
    public static LiveConnectSession session = null;
    
    public static void startSkyDriveLoginProcess(final Activity parent, final LegacyPageData<?> pageData, final String uuid) {
    	String clientId = getSkyDriveClientID();
    	// When the ID equals this literal, no client is created and no listener runs, so the call
    	// does nothing.
    	if(!clientId.equals("YOUR CLIENT ID HERE")) {
    		mAuthClient = new LiveAuthClient(parent, clientId);
    		mAuthClient.initialize(uuid, Arrays.asList(SCOPES), new LiveAuthListener() {
    			@Override
    			public void onAuthError(LiveAuthException exception, Object userState) {
            	   // Treats an init error as a failed init, so it falls through to the interactive
            	   // login below.
            	   onAuthComplete(LiveStatus.NOT_CONNECTED, null, userState);
    			}
    			@Override
                public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
	               if (status == LiveStatus.CONNECTED) {
		                launchMainActivity(parent, pageData, session);
	               } else {
		               // Uses the same uuid and scopes as initialize; that uuid is also the key
		               // whose display name is updated after the profile fetch.
		               mAuthClient.login(uuid, parent, Arrays.asList(SCOPES), new LiveAuthListener() {
		                   @Override
		                   public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
			                   if (status == LiveStatus.CONNECTED) {
		                            LiveConnectClient connectClient = new LiveConnectClient(session);
		                            // The profile fetch is asynchronous, so the tab opens before
		                            // the name is stored.
		                            connectClient.getAsync("me", new LiveOperationListener () {
										@Override
										public void onError(LiveOperationException exception,
												LiveOperation operation) {}

										@Override
										public void onComplete(
												LiveOperation operation) {
											JSONObject ret = operation.getResult();
											// A result with an "error" key is ignored and the
											// stored name is left as it was.
											if(!ret.has("error")) {
												User user = new User(ret);
												NetworkServerMgr.getInstance(FileLister.getInstance()).
														update(uuid, user.getName());
												NetworkServerMgr.getInstance(FileLister.getInstance()).updateCache();
											}
										}
		                            });
			                        launchMainActivity(parent, pageData, session);
	                           }
		                   }

		                   @Override
		                   public void onAuthError(LiveAuthException exception, Object userState) {
		                	   // Shows the failure message; no tab is opened on this path.
		                	   Toast.makeText(parent, exception.getMessage(), Toast.LENGTH_SHORT).show();
		                   }
		               });
               	   }
                }
    		});
    	}
    }
    
    static void launchMainActivity(Activity parent, LegacyPageData<?> pageData, LiveConnectSession sess) {
		assert(sess != null);
		session = sess;
		StatisticsHelper.recordMenuClick(37);
		// Takes the lister from the page's current provider; the new tab's returned id is then
		// used to make it the current tab.
		FileLister fileLister = pageData.getCurrentProvider().getLister();
		Intent intent = new Intent();
		FileLister.TabType tabType = FileLister.TabType.FILE;
		intent.putExtra("mode", Mode.SKYDRIVE_MODE);
		intent.putExtra("path", "/");
		int id = fileLister.addNewTab(tabType, intent);
		fileLister.setCurrentTabById(id);
	}
    
    public static void logOut(String cid) { 
    	// Builds a fresh client with the app instance as context, replacing any client left from a
    	// login.
    	mAuthClient = new LiveAuthClient(FileLister.getInstance(), getSkyDriveClientID());
    	mAuthClient.logout(cid, null);
    }
    
    public static String getSkyDriveClientID() {
    	return AccessKeyMgr.getSkyDriverFeVersionFromC();
    }
}
