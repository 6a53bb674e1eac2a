/*
 * Activity that only runs the default creation step. Its static server field is shared by all
 * instances and is not assigned in this class.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.baidu;

import android.app.Activity;
import android.os.Bundle;

import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;

public class LoginAct extends Activity {
static NetworkServerMgr.networkServer server;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
