/*
 * An activity whose onCreate only calls the base class; its static server field is shared by all
 * instances.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu;

import android.app.Activity;
import android.os.Bundle;

import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerMgr;

public class LoginAct extends Activity {
	static NetworkServerMgr.networkServer server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
