/*
 * Handles either of two access-token broadcast actions. It starts a task through TaskExecutor and
 * a plain thread, each built around this receiver. It copies the Kdrive session's token into
 * KdriveSessionManager when that session reports it is authenticated, logs a statistics event and
 * sends the file lister forward to the root path.
 */
package obbetra.filexpert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvolio.java.e.TaskExecutor;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.NavigationDirection;
import obbetra.filexpert.dataprovider.cloud.kdrive.KdriveSessionManager;
import obbetra.filexpert.statistics.StatisticsLogger;

public class AcessTokenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals("obbetra.filexpert.action.ACESS_TOKEN")
				|| intent.getAction().equals("obbetra.fehd.action.ACESS_TOKEN")) {
			new TaskExecutor(new AccessTokenTask(this)).execute();
			if (KdriveSessionManager.getInstance().getSession().isAuth())
				KdriveSessionManager
						.setAccessToken(KdriveSessionManager.getInstance()
								.getSession().token);
			new Thread(new AccessTokenRunnable(this)).start();
			StatisticsLogger.logEvent(7);
			FileLister.getInstance().navigate("/",
					NavigationDirection.FORWARD,
					28);
		}
	}

}
