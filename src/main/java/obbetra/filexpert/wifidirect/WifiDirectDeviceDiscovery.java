/*
 * Asks the given WifiP2pManager to start peer discovery on its channel, and shows a toast saying
 * whether the request was started or failed, with the failure's reason code.
 */
package obbetra.filexpert.WifiDirect;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import obbetra.filexpert.util.FeUtil;

public class WifiDirectDeviceDiscovery{
	public static void performSearch(WifiP2pManager manager, WifiP2pManager.Channel channel){
		Log.d("DevLog","1");
		manager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
		    @Override
		    public void onSuccess() {
		        FeUtil.showToastSafeWay("Discovery Initiated");
		    }
		    @Override
		    public void onFailure(int reasonCode) {
		        FeUtil.showToastSafeWay("Discovery Failed : " + reasonCode);
		    }
		});
		Log.d("DevLog","2");
	}
}
