/*
 * Lists the files of one safe box tab, using the URI and loader id that SafeboxFileActivity puts
 * in its arguments. Its path tracker is set to type 1, it cannot be refreshed, and it reads its
 * sort settings from safebox-specific keys.
 */
package obbetra.filexpert.activity.safebox;

import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.adapter.FeListAdapter;

public class SafeboxFileFragment extends FeFragmentBase{

	@Override
	public RecyclerView.Adapter createAdapter() {
		return new FeListAdapter(getActivity(), getLoaderId(), this);
	}

	@Override
	public boolean isSearchable() {
		return true;
	}

	@Override
	public boolean canRefreshList() {
		return false;
	}

	@Override
	protected int getSavedPosition() {
		// Falls back to 1 when no sort type has been saved.
		return fileHelper.getInt("safeboxSortType", 1);
	}

	@Override
	protected String getSavedSortMode() {
		return "safeboxSortOrder";
	}

	@Override
	protected void initFlags() {
		getPathTracker().setType(1);
	}

	@Override
	protected void syncAdapter() {
		// The root is only set up when no path is on the stack, so a folder the user has navigated
		// into is kept when the adapter syncs.
		if (getPathTracker().getStack().isEmpty()) {
			getPathTracker().initRoot();
		}
	}
}
