/*
 * List fragment for the analysis tab. It uses AnalysisAdapter in a linear layout, with delayed
 * refresh and sort-state restore left empty. Every load first clears any selection and then
 * replaces the caller's sort order with its own.
 */
package obbetra.filexpert.activity.fileanalysis;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.adapter.AnalysisAdapter;

public class FileAnalysisFragment extends FeFragmentBase {
	@Override
	public RecyclerView.Adapter createAdapter() {
		return new AnalysisAdapter(this.activity2, getLoaderId(), this);
	}

	@Override
	public void initLinearLayout() {
		setAdapterFlag(false);
		setupLinearLayout();
	}

	@Override
	protected void delayedRefresh() {
	}

	@Override
	protected void restoreSortState() {
	}

	@Override
	public boolean resetAdapterState() {
		// Casts to AnalysisAdapter, the type createAdapter returns.
		AnalysisAdapter adapter = (AnalysisAdapter) getFileAdapter();
		boolean result = false;
		if (adapter != null) {
			ArrayList<String> selectedFiles = adapter.getSelectedPaths();
			// Returns true only when a non-empty selection was cleared; a null adapter, a null
			// list or an empty list returns false.
			if (selectedFiles != null && selectedFiles.size() > 0) {
				adapter.clearSelected();
				result = true;
			}
		}
		return result;
	}

	@Override
	public void startLoader(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
		resetAdapterState();
		// The sortOrder argument is ignored. Rows sort by is_file ascending, then children_size
		// and _size descending; for two rows with equal is_file, the one with the larger
		// children_size comes first.
		super.startLoader(uri, projection, where, whereArgs, "is_file, children_size DESC, _size DESC");
	}
}
