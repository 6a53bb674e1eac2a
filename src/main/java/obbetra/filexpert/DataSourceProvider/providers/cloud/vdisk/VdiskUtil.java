/*
 * Keeps the VDisk session in static fields: the API object, account, password, login type and
 * uuid. startVdiskLoginProcess creates a new API object and loads the stored credentials for the
 * uuid. It then either opens the login activity for a result or goes straight to the root
 * directory. getAuthToken records new credentials and requests a token, and saveInfo writes the
 * current fields back under the uuid.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.vdisk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.valrono.VDiskAPI;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;

public class VdiskUtil {

	public static VDiskAPI mApi;

	public static String account = "";

	public static String password = "";

	public static String loginType = "";

	public static final String APP_SECRET = "YOUR_APP_SECRET";

	public static final String APP_KEY = "YOUR_APP_KEY";

	public static String uuid = "";

	public static void startVdiskLoginProcess(Activity parent, String uuid) {
		mApi = new VDiskAPI();
		VdiskUtil.uuid = uuid;
		getInfo();
		// The stored info counts as missing only when one of the three entries is null, so empty
		// strings still take the direct branch.
		if (account == null || password == null || loginType == null) {
			Intent intent = new Intent(parent, VDiskLoginActivity.class);
			parent.startActivityForResult(intent, 304);
		} else {
			Log.e("vpan", account);
			((FileLister) parent).gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD,
					27);
		}

	}

	public static void getAuthToken(String account, String pwd,
			boolean isSinaAcount) {
		VdiskUtil.account = account;
		password = pwd;

		// Example: isSinaAcount true sends "sinat" to getToken, false sends "local"; saveInfo
		// later persists the same value. mApi is assigned only in startVdiskLoginProcess, so that
		// call must come first.
		loginType = "local";
		if (isSinaAcount) {
			loginType = "sinat";
		}
		mApi.getToken(account, password, APP_KEY, APP_SECRET, loginType);

	}

	public static void saveInfo() {
		FileLister.getInstance().mSettings.setVdiskInfo(uuid, account,
				password, loginType);
	}

	public static void getInfo() {
		// Expects at least three entries, read in the order account, password, login type.
		String[] temp = FileLister.getInstance().mSettings.getVdiskInfo(uuid);
		account = temp[0];
		password = temp[1];
		loginType = temp[2];
	}

	public static VDiskAPI getApi() {
		return mApi;
	}
}
