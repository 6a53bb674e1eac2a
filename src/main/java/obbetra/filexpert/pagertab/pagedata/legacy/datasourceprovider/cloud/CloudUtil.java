/*
 * Runs an open action only when a network check reports a connection.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud;

import android.app.Activity;

import obbetra.filexpert.R;
import obbetra.filexpert.util.NetworkUtil;

public class CloudUtil {
    public static void openCloudIfPossibile(Activity activity, Runnable openMethod) {
        // When the check reports no connection, openMethod is not run here; it is only handed to
        // the warning call.
        boolean connected = NetworkUtil.showNetworkWarningIfPossibile(activity, activity.getString(R.string.network_no_connection), openMethod, null);
        if(connected){
            openMethod.run();
        }
    }
}
