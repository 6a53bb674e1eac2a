package obbetra.filexpertcore.utils.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import obbetra.filexpertcore.FeApplicationBase;

/** Started when the main screen closes: writes the usage records kept so far, then stops. */
public class UserActionStatisticsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		StatisticsTracker tracker = FeApplicationBase.getStatistics();
		if (tracker != null) {
			tracker.recordEvent("duration", String.valueOf(StatisticsTracker.getDuration()));
			tracker.commit();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
