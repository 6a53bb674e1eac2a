/*
 * Holds Box login state in static fields and drives the login flow. startBoxnetLoginProcess
 * records the server uuid in mUuid, and getAuthToken uses it to build the settings key from the
 * Box label plus that uuid. With no stored token it launches the Box authentication activity for a
 * result; otherwise it opens a new file tab at the root in Box mode. saveAuthToken persists a
 * token, then on a background thread fetches the account to update the server's name, updates the
 * cache and refreshes the lister on the UI thread.
 */
package obbetra.filexpert.dataprovider.cloud.boxnet;

import android.app.Activity;
import android.content.Intent;

import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.DAO.User;
import com.box.androidlib.activities.BoxAuthentication;

import java.io.IOException;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.AccessKeyMgr;

public class BoxnetUtil 
{
	public static final String API_KEY = AccessKeyMgr.getBoxnetKeyFromC();
	/**
	 * Written by saveAuthToken and cleared by clearLoginAuth, but getAuthToken reads the token
	 * from settings rather than from this field.
	 */
	private static String authToken;
	public static String mUuid;
	
	public static void startBoxnetLoginProcess(Activity parent,LegacyPageData<?> pageData,String uuid)
	{
		mUuid = uuid;
		// mUuid is assigned first because getAuthToken keys its settings lookup on it.
		if(getAuthToken() == null)
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClass(parent, BoxAuthentication.class);
			i.putExtra("API_KEY",API_KEY);
			parent.startActivityForResult(i, 299);	
		}
		else
		{
			StatisticsHelper.recordMenuClick(4);
			FileLister fileLister = pageData.getCurrentProvider().getLister();
			{
				Intent intent = new Intent();
				FileLister.TabType addNewTabType = FileLister.TabType.FILE;
				intent.putExtra("mode", Mode.BOXNET_MODE);
				intent.putExtra("path", "/");
				int tabId = fileLister.addNewTab(addNewTabType, intent);
				fileLister.setCurrentTabById(tabId);
			}
		}
	}
	public static User getUser(){
		User user = null;
		try {
			// An IOException is swallowed here and yields null; saveAuthToken calls this from its
			// worker thread.
			user = BoxSynchronous.getInstance4FE().getAccountInfo(getAuthToken()).getUser();
		} catch (IOException e) {
		}
		return user;
	}
	public static void clearLoginAuth(String uuid) {
		// Writes null under the same Box label plus uuid key that getAuthToken reads, and resets
		// the static copy.
		FeApp.getSettings().setAuthToken(FeApp.getInstance().getString(R.string.boxnet)+uuid, null);
		authToken = null;
	}
	public static void saveAuthToken(final BaseFragment baseFragment,String authToken,final String uuid){
		FeApp.getSettings().setAuthToken(FileLister.getInstance().getString(R.string.boxnet)+uuid, authToken);
		BoxnetUtil.authToken = authToken;
		new Thread(){
			public void run() {
				User user = getUser();
				if (user != null) {
					NetworkServerMgr.getInstance(FileLister.getInstance()).update(uuid,user.getLogin());
				}
				// The cache is updated even when the account lookup returned null, and the refresh
				// is posted through runOnUiThread because this code runs on the worker thread.
				NetworkServerMgr.getInstance(FileLister.getInstance()).updateCache();
				baseFragment.getLister().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						baseFragment.getLister().refresh();
					}
				});
			};
		}.start();
	}
	public static String getAuthToken(){
		return FeApp.getSettings().getAuthToken(FeApp.getInstance().getString(R.string.boxnet) +mUuid);
	}
}
