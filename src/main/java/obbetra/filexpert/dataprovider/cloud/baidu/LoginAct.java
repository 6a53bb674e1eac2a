/*
 * Android activity whose creation only runs the base Activity setup.
 */
package obbetra.filexpert.dataprovider.cloud.baidu;

import android.app.Activity;
import android.os.Bundle;

import obbetra.filexpert.dataprovider.network.NetworkServerMgr;

public class LoginAct extends Activity {
	
	/**
	 * Static, so one value is shared by every instance.
	 */
	static NetworkServerMgr.networkServer server;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
