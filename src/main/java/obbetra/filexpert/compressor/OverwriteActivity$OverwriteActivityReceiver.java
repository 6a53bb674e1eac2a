package obbetra.filexpert.compressor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OverwriteActivity$OverwriteActivityReceiver extends BroadcastReceiver {

	
	final OverwriteActivity activity;
	
	public OverwriteActivity$OverwriteActivityReceiver(OverwriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		if (arg1.getAction().equals("overwriteActivityDestroy")) {
			// Releases the task waiting on the overwrite choice before the activity closes.
			this.activity.pendingTask.setWaitingForOverwrite(false);
			this.activity.finish();
		}
	}
}
