/*
 * Drives login for a cloud drive account keyed by a uuid, keeping the API client, user, token pair
 * and uuid in static fields shared by every caller. startKDriverLoginProcessIfNeeded loads the
 * stored token pair. Without one, it asks the API for an authorization URL and opens
 * KDriveAuthActivity with it. Otherwise, it installs the tokens, fetches account info and
 * navigates the page to the root. Network calls run on worker threads while the calling thread
 * spins on an AtomicBoolean until they finish.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kdrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybedor.openapi.SybedorAPI;
import com.sybedor.openapi.exception.SybedorException;
import com.sybedor.openapi.model.SybedorUser;
import com.sybedor.openapi.model.TokenPair;
import com.sybedor.openapi.session.OauthSession;
import com.sybedor.openapi.session.Session;

import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class KDriverUtil {
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	
	public static SybedorAPI api = null;
	public static SybedorUser user = null;
	public static String oauthToken = null;
	public static String oauthTokenSecret = null;
	public static String uuid = null;
	
	public static void startKDriverLoginProcessIfNeeded(final Context parent,final LegacyPageData pageData,String uuid){
		
		// Stored first because saveAuthToken keys the settings entry by this static uuid.
		KDriverUtil.uuid = uuid;
		api = KDriverUtil.getApiInstance();
		KDriverUtil.getAuthToken(KDriverUtil.uuid);
		if(KDriverUtil.oauthToken == null || KDriverUtil.oauthTokenSecret == null){
			final AtomicBoolean finished = new AtomicBoolean(false);
			new Thread(){
				public void run(){
					super.run();
					try{
						// The URL from requestToken reaches the auth activity under the "url"
						// extra.
						String url = api.requestToken();
						Intent intent = new Intent(parent,KDriveAuthActivity.class);
        				Bundle bundle = new Bundle();
        				bundle.putString("url", url);
        				intent.putExtras(bundle);
        				parent.startActivity(intent);
					}catch(Throwable t){
						finished.set(true);
						FeUtil.FeLog("get token failed ", t.toString());
						FeUtil.showToastSafeWay("Failed to login to kdrive!");
					}
					finished.set(true);
				}
			}.start();
			while(!finished.get());
		}else{
			// Reused tokens are installed on the shared session before any account call.
			api.getSession().setAuthToken(oauthToken, oauthTokenSecret);
			
			// A stored token is reused. If fetching the account info throws SybedorException, the
			// session is unauthorized and no user is kept, so no success toast is shown; the
			// navigation below still runs.
			final AtomicBoolean accountInfofinished = new AtomicBoolean(false);
			// Cleared so a user left from an earlier login cannot count as success here.
			KDriverUtil.user = null;
	        new Thread(){
				public void run(){
					super.run();
					try{
						KDriverUtil.user = KDriverUtil.api.accountInfo();
						System.out.println("user = " + user.toString());
		        		
					}catch(SybedorException e){
						KDriverUtil.api.getSession().unAuth();
						KDriverUtil.user = null;
					}finally{
						accountInfofinished.set(true);
					}
				}
			}.start();
			while(!accountInfofinished.get());
			
			if(KDriverUtil.user != null){
				FeUtil.showToastSafeWay("Success login to kdrive!");
			}
			pageData.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 28);
		}
	}
	
	/**
	 * Lazily builds one client on an app-folder OAuth session and returns that same instance on
	 * later calls.
	 */
	public static SybedorAPI getApiInstance(){
		if(api == null){
			OauthSession session = new OauthSession(CONSUMER_KEY,CONSUMER_SECRET,Session.Root.APP_FOLDER);
			api = new SybedorAPI(session);
		}
		return api;
	}
	
	public static void saveAuthToken(TokenPair token){
		FeApp.getSettings().setKdriveAuth(uuid, token);
	}
	
	public static void getAuthToken(String uuid){
		// Index 0 of the stored pair is the token and index 1 the secret.
		String[] info = FeApp.getSettings().getKdriveAuth(uuid);
		KDriverUtil.oauthToken = info[0] + "";
		KDriverUtil.oauthTokenSecret = info[1];
	}
}
