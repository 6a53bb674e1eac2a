/*
 * Runs the cloud-opening action at once when NetworkUtil's warning check returns true. Otherwise
 * it is not run here and is only handed to that check as an argument.
 */
package obbetra.filexpert.dataprovider.cloud;

import android.app.Activity;

import obbetra.filexpert.R;
import obbetra.filexpert.util.NetworkUtil;

public class CloudUtil {
	/**
	 * 打开云，如果没有网络，提示连接网络
	 * 
	 * @param activity
	 * @param openMethod
	 */
	public static void openCloudIfPossibile(final Activity activity,
			final Runnable openMethod) {
		boolean r = NetworkUtil.showNetworkWarningIfPossibile(activity,
				activity.getString(R.string.network_no_connection), openMethod,
				null);

		if (r) {
			openMethod.run();
		}

	}
}
