/*
 * Runs the kdrive login through the Sybedor OAuth API. startKDriverLoginProcessIfNeeded loads the
 * token pair stored for a server uuid. With a token, it checks the account on a worker thread and
 * then opens the root folder. Without a token, it requests an authorisation URL and launches
 * KDriveAuthActivity with it. saveAuthToken writes a pair back under whatever uuid the last login
 * call set, so a login call has to come first.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.kdrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sybedor.openapi.SybedorAPI;
import com.sybedor.openapi.exception.SybedorException;
import com.sybedor.openapi.model.SybedorUser;
import com.sybedor.openapi.model.TokenPair;
import com.sybedor.openapi.session.OauthSession;
import com.sybedor.openapi.session.Session;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;

/**
 * Static Sybedor login state shared by all callers: token pair, server uuid, API instance and
 * account user.
 */
public class KDriverUtil {
	
    private static final String  CONSUMER_KEY = "YOUR_SYBEDOR_CONSUMER_KEY";
    private static final String  CONSUMER_SECRET = "YOUR_SYBEDOR_CONSUMER_SECRET";
    
    //for token
    public static String oauthToken = null;
    public static String oauthTokenSecret = null;
    public static String uuid = null;
    public static SybedorAPI api = null;
    public static SybedorUser user = null;
    
	public static void startKDriverLoginProcessIfNeeded(final Context parent, String serveruuid) {
		uuid = serveruuid;
    	// getApiInstance reuses an existing API, so the consumer session is built only once while
    	// api stays set.
    	api = getApiInstance();
    	
    	getAuthToken(uuid);
    	
        if(oauthToken != null && oauthTokenSecret != null) {
        	// The stored token is attached before accountInfo, so the account check is made as the
        	// saved user.
        	api.getSession().setAuthToken(oauthToken, oauthTokenSecret);
        	final AtomicBoolean accountInfofinished = new AtomicBoolean(false);
        	user = null;
            new Thread() {
                public void run() {
                    super.run();
                	try {
                        user=api.accountInfo();
                        System.out.println("user = " + user.toString());
                        Log.e("sybedor*/*",user.user_name);
                    } catch (SybedorException e) {
                        // On failure the session is unauthorised and no user is kept, so no
                        // success toast is shown; the navigation below still runs.
                        api.getSession().unAuth();
                        user = null;
                    } finally {
                        accountInfofinished.set(true);
                    }
                }
            }.start();
            
            // The caller spins until the worker sets the flag in its finally block. The method
            // therefore does not return until accountInfo has finished, and it blocks whichever
            // thread called it.
            while(!accountInfofinished.get()) {
            }
            
            if (user != null) {
                FeUtil.showToastSafeWay("Success login to kdrive!");
            }
            (( FileLister)parent).gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 28);
        } else {
        	final AtomicBoolean finished = new AtomicBoolean(false);
            new Thread() {
                public void run() {
                    super.run();
                    try {
                    	// requestToken gives the URL the user must visit to authorise. It reaches
                    	// KDriveAuthActivity under the "url" extra.
                    	final String url = api.requestToken();
                        Intent intent = new Intent(parent, KDriveAuthActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        parent.startActivity(intent);
                    } catch (Throwable t) {
                    	// On failure no activity starts and the user only sees a toast; the flag
                    	// is set on both paths.
                    	finished.set(true);
                        Log.e("get token failed ", t.toString());
                        FeUtil.showToastSafeWay("Failed to login to kdrive!");
                    }
                    finished.set(true);
                }
            }.start();
            // Blocks until the URL request and the activity launch have been attempted.
            while(!finished.get()) {
            }
        }
    }

	
	/*
	 * Creates the Sybedor API instance on first use
	 */
	public static SybedorAPI getApiInstance()
	{
		if(api == null) {
			OauthSession session = new OauthSession(CONSUMER_KEY, CONSUMER_SECRET, Session.Root.APP_FOLDER);
	        api = new SybedorAPI(session);
		}
		return api;
	}
	
	public static void saveAuthToken(TokenPair token) {
		// Keyed by the static uuid, that is, the server passed to the most recent login call.
		FileLister.getInstance().mSettings.setKdriveAuth(uuid, token);
	}
	
	public static void getAuthToken(String uuid) {
		// The settings are expected to return at least two entries: the token first, then the
		// secret.
		String[] info = FileLister.getInstance().mSettings.getKdriveAuth(uuid);
		// Concatenating with "" turns a null token into the text "null", so oauthToken is never
		// null afterwards. The branch in the login method therefore turns on oauthTokenSecret
		// alone.
		oauthToken = "" + info[0];
		oauthTokenSecret = info[1];
	}
}
