/*
 * Reuses the folder browser screen to list sync history for one sync mode, hiding all path and
 * wizard controls. setupContent runs the base setup and then hides controls and swaps the menu.
 * initAdapter installs the history adapter as both list adapter and loader callback. loadFolder
 * ignores the selection and sort arguments it is given and builds a history query instead. The
 * toolbar menu asks for confirmation before clearing history.
 */
package obbetra.filexpert.sync;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.dialog.FeDialog;

public class SyncHistoryActivity extends SelectFolderActivity {

	FeContentProviderClient contentClient;
	private SyncHistoryAdapter historyAdapter;

	@Override
	public int getChooseTitleRes() {
		return R.string.sync_histroy;
	}

	@Override
	protected void setupContent() {
		super.setupContent();
		tipPathText.setVisibility(View.GONE);
		currentPathText.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		preButton.setVisibility(View.GONE);
		syncButtonLayout.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		pathLayout.setVisibility(View.GONE);
		// The base menu is cleared before inflating the history menu, so only the history items
		// remain.
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.sync_history_menu);
		toolbar.setOnMenuItemClickListener(this);
		contentClient = new FeContentProviderClient(this,
				"obbetra.filexpertcore.contentprovider.local");
	}

	@Override
	protected void initAdapter(RecyclerView rcl) {
		historyAdapter = new SyncHistoryAdapter(this);
		rcl.setAdapter(historyAdapter);
	}

	@Override
	protected void loadFolder(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The saved setting is an index into the sync_history_save_day array, default 2, so an
		// unset value picks the array's third entry as the number of days.
		int position = syncConfig
				.getInt("syncHistory", 2);
		int days = getResources().getIntArray(R.array.sync_history_save_day)[position];
		Bundle args = new Bundle();
		args.putString("uri", uri.toString());
		args.putStringArray("projection", projection);
		args.putString("selection", "historyFlag");
		// 拼凑条件，保存期限和当前的pull或者push
		args.putStringArray("selection_args", new String[] {
				String.valueOf(2), String.valueOf(days),
				String.valueOf(syncMode) });
		args.putString("sortorder", "historyFlag");
		// Loader ID 3 keeps history loads apart from the base class's folder loader IDs 1 and 2.
		loaderId = 3;
		try {
			getLoaderManager().destroyLoader(loaderId);
			getLoaderManager().initLoader(loaderId, args, historyAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Any toolbar item, whatever its ID, opens a clear-all confirmation with cancel and
		// confirm each bound to its own listener.
		FeDialog.Builder builder=new FeDialog.Builder(this);
		builder.setTitle(R.string.clear)
				.setMessage(R.string.sync_clear_all)
				.setNegativeButton(R.string.cancel,
						new ClearHistoryCancelListener(this))
				.setPositiveButton(R.string.confirm,
						new ClearHistoryConfirmListener(this));
		builder.create().show();
		return true;
	}

}
