/*
 * Keeps one shared cloud-disk session in static fields. startVdiskLoginProcess creates a fresh API
 * client, loads the saved credentials for the given uuid, and then either opens the root listing
 * or starts the login activity. getAuthToken stores the entered credentials and asks the client
 * for a token. saveInfo writes the current fields back to settings under the same uuid. Since
 * every member is static, a call for another uuid replaces the session.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.vdisk;

import android.app.Activity;
import android.content.Intent;

import com.valrono.VDiskAPI;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class VdiskUtil {
	
	/** Application V Disk开发者密钥 */
	public static final String APP_KEY = "YOUR_VDISK_APP_KEY";

	/** Application V Disk开发者密钥 */
	public static final String APP_SECRET = "YOUR_VDISK_APP_SECRET";
	
	public static VDiskAPI mApi;
	
	public static String account = "";
	public static String password = "";
	public static String loginType = "";
	
	public static String uuid = "";
	
	/**
	 * getInfo has to run after the uuid is assigned, because the settings lookup is keyed by it.
	 * The login activity uses request code 304, so the parent can match the result.
	 */
	public static void startVdiskLoginProcess(Activity parent, LegacyPageData pageData, String uuid){
		mApi = new VDiskAPI();
		VdiskUtil.uuid = uuid;
		getInfo();
		if(account != null && password != null && loginType != null){
			pageData.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 27);
		}else{
			Intent intent = new Intent(parent, VDiskLoginActivity.class);
			parent.startActivityForResult(intent, 304);
		}
	}
	
	/**
	 * loginType becomes "sinat" when the flag is set and "local" otherwise. The same value is then
	 * sent with the token request.
	 */
	public static void getAuthToken(String account, String password, boolean isUsingWeiboAccount){
		VdiskUtil.account = account;
		VdiskUtil.password = password;
		
		VdiskUtil.loginType = "local";
		if(isUsingWeiboAccount){
			VdiskUtil.loginType = "sinat";
		}
		
		mApi.getToken(account, password, APP_KEY, APP_SECRET, VdiskUtil.loginType);
	}
	
	public static void saveInfo(){
		FeApp.getSettings().setVdiskInfo(uuid, account, password, loginType);
	}
	
	/**
	 * Expects settings to return at least three entries, in the order account, password, login
	 * type.
	 */
	public static void getInfo(){
		String[] info = FeApp.getSettings().getVdiskInfo(uuid);
		account = info[0];
		password = info[1];
		loginType = info[2];
	}
	
	public static VDiskAPI getApi(){
		return mApi;
	}
}
