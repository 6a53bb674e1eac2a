/*
 * IntentService that runs ExitCleanup for an intent whose command extra is 1. start sends such an
 * intent, and onHandleIntent runs on the service's worker thread, off the main thread.
 */
package obbetra.filexpert.lifecycle;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * 应用退出后台清理资源
 * **/
public class LifeCycleService extends IntentService {

	public static void start(Context context){
		Intent intent = new Intent(context, LifeCycleService.class);
		intent.putExtra("command", COMMAND_EXIT_CLEANUP);
		context.startService(intent);
	}
	
	public LifeCycleService() {
		super(LifeCycleService.class.getSimpleName());
	}

	static final int COMMAND_EXIT_CLEANUP = 1;

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra reads as -1 and, like any other unknown command, is ignored.
		int command = intent.getIntExtra("command", -1);
		switch (command) {
		case COMMAND_EXIT_CLEANUP:
			ExitCleanup exitCleanup = new ExitCleanup();
			exitCleanup.runCleanup(getApplicationContext());
			break;
		default:
			break;
		}
	}
}
