package obbetra.filexpert.sync;

/** The sync history rows, in the folder list's rows; a row opens nothing. */
public class SyncHistoryAdapter extends FolderAdapter {

	public SyncHistoryAdapter(SyncHistoryActivity activity) {
		super(activity);
	}

	@Override
	protected void onRowClick(int position) {
	}
}
