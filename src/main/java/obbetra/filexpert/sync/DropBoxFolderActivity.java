/*
 * Second step of the sync setup wizard: the user picks the remote folder for a chosen plugin,
 * using the folder browser inherited from SelectFolderActivity. readIntent builds the remote root
 * URI from the plugin ID and sync mode, and the inherited navigator tracks the folder stack. Next
 * forwards the local path from the first step, with the current remote URI and path, to
 * SelectFinishActivity. Previous returns to the local folder picker at the device storage root.
 */
package obbetra.filexpert.sync;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.feprogress.FeProgressDialog;
import obbetra.filexpertcore.sync.SyncExtras;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.utils.statistics.StatisticsTracker;

public class DropBoxFolderActivity extends SelectFolderActivity {


	/**
	 * Local folder chosen in the previous step; it is only carried through to SelectFinishActivity
	 * and never browsed here.
	 */
	private String localPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		localMode = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// The defaults of 0x1003 for the plugin and 1 for the sync mode match those read in
			// SelectFolderActivity and SelectFinishActivity.
			pluginId = intent.getIntExtra(SyncExtras.KEY_PLUGIN_ID, 0x1003);
			syncMode = intent.getIntExtra(SyncExtras.KEY_SYNC_MODE, 1);
			localPath = intent.getStringExtra(SyncExtras.KEY_LOCAL_PATH);
			// The remote root is the plugin's file URI string with the sync mode number and a
			// separator appended, so mode 1 gives that URI followed by "1/"; the plugin string
			// comes from the statistics plugin map, looked up by ID.
			syncUri = FeContentProviderClient.buildPluginFileUri((String) StatisticsTracker.getPluginMap()
					.get(pluginId)).toString() + syncMode + File.separator;

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sync_button_next) {
			Intent intent = new Intent(this, SelectFinishActivity.class);

			intent.putExtra(SyncExtras.KEY_LOCAL_PATH, localPath);
			intent.putExtra(SyncExtras.KEY_NET_URI, getNavigator().getCurrentUri());
			intent.putExtra(SyncExtras.KEY_NET_PATH, getNavigator().getCurrentPath());
			intent.putExtra(SyncExtras.KEY_PLUGIN_ID, pluginId);
			intent.putExtra(SyncExtras.KEY_SYNC_MODE, syncMode);
			startActivity(intent);
			finish();
		} else if (id == R.id.sync_button_pre) {
			Intent intent = new Intent(this, SelectFolderActivity.class);
			String localRoot = MimeUtils.getStoragePath();
			// With no storage path available, the click does nothing and this screen stays open.
			if (!TextUtils.isEmpty(localRoot)) {
				intent.putExtra("syncSelectUri", FeContentProviderContractBase
						.buildLocalFileString(localRoot));
				intent.putExtra("syncSelectRoot", localRoot);
				intent.putExtra(SyncExtras.KEY_PLUGIN_ID, pluginId);
				intent.putExtra(SyncExtras.KEY_SYNC_MODE, syncMode);
				startActivity(intent);
				finish();
			}

		} else if (id == R.id.back_folder) {
			getNavigator().pop();
			Uri uri = getNavigator().getCurrentUri();
			setCurrentPath(getNavigator().getCurrentPath());
			loadFolder(uri, null, "parent", null, sortOrder);
		}
	}

	@Override
	protected void createFolder(String name) {
		// The folder is created through the content provider at the current remote URI, not with
		// the base class's direct mkdir; the progress dialog's callback reports the outcome to
		// DropBoxMkDirListener.
		FeProgressDialog f = new FeProgressDialog(this);
		f.setListener(new DropBoxMkDirListener(this));
		FeContentProviderClient pro = new FeContentProviderClient(
				this, "obbetra.filexpertcore.contentprovider.local");
		pro.mkDir(navigator.getCurrentUri(), name, f.getCallback());
	}

	@Override
	public void setPreButtonVisibility() {
		preButton.setVisibility(View.VISIBLE);
	}

	@Override
	public int getDirectionTitleRes() {
		return R.string.sync_direc_dropbox;
	}
	
	@Override
	public int getChooseTitleRes() {
		return R.string.sync_choose_dropbox;
	}
}
