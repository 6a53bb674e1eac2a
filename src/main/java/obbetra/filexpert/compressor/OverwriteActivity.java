/*
 * Hosts an OverwriteDialog for the file path in the curfilepath extra, on a transparent,
 * title-less activity. It looks up the pending task in NotificationTaskRegistry by the
 * notifictionid extra. It also registers a receiver that, on the overwriteActivityDestroy
 * broadcast, clears that task's waiting-for-overwrite flag and finishes the activity.
 */
package obbetra.filexpert.compressor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import org.holoeverywhere.app.Activity;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.notificationbar.NotificationTaskRegistry;
import obbetra.filexpert.settings.AppSettings2;

public class OverwriteActivity extends Activity {
	
	BaseCompressor pendingTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppSettings2 settings = FeApp.getSettings();
		// When the app-wide settings are not loaded yet, a fresh AppSettings2 is built from this
		// activity so that the theme check can still run.
		if (settings == null) {
			settings = new AppSettings2(this);
		}
		if (settings.getThemeMode() != 1) {
			setTheme(R.style.Transparent_light);
		}

		if (FileLister.getInstance() != null) {
			FileLister.getInstance().prepareOverwrite();
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (ChannelHelper.getChannel(this).equals("channelx")
				&& "amazon".equals("officialchannelx")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		OverwriteActivityReceiver mReceiver = new OverwriteActivityReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("overwriteActivityDestroy");
		// The receiver holds this activity instance, so other code can close the prompt by sending
		// the overwriteActivityDestroy broadcast.
		registerReceiver(mReceiver, filter);

		pendingTask = NotificationTaskRegistry.tasks.get(getIntent().getIntExtra(
				"notifictionid", 0));
		new OverwriteDialog(OverwriteActivity.this, OverwriteActivity.this, getIntent()
				.getStringExtra("curfilepath")).show();
	}

	/**
	 * Static nested class, so the only link to the activity is the reference passed to the
	 * constructor.
	 */
	public static class OverwriteActivityReceiver extends BroadcastReceiver {

		final OverwriteActivity activity;

		public OverwriteActivityReceiver(OverwriteActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("overwriteActivityDestroy")) {
				this.activity.pendingTask.setWaitingForOverwrite(false);
				this.activity.finish();
			}
		}
	}
}
