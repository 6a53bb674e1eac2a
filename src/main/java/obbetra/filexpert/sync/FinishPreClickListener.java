package obbetra.filexpert.sync;

import android.content.Intent;
import android.view.View;

import obbetra.filexpertcore.sync.SyncExtras;

/** Back to the remote folder step, keeping the local folder chosen. */
public class FinishPreClickListener implements View.OnClickListener {
	private final SelectFinishActivity activity;

	public FinishPreClickListener(SelectFinishActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, DropBoxFolderActivity.class);
		intent.putExtra(SyncExtras.KEY_LOCAL_PATH, activity.localPath);
		intent.putExtra(SyncExtras.KEY_PLUGIN_ID, activity.pluginId);
		intent.putExtra(SyncExtras.KEY_SYNC_MODE, activity.syncMode);
		activity.startActivity(intent);
		activity.finish();
	}
}
