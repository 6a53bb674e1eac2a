/*
 * List fragment for FTP browsing: category 4108 gets FtpAdapter, and any other category gets the
 * base adapter. A refresh reloads at once and again three seconds later.
 */
package obbetra.filexpert.activity.ftp;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.adapter.FtpAdapter;

public class FtpFragment extends FeFragmentBase {
	@Override
	public RecyclerView.Adapter createAdapter() {
		return 4108 == categoryId ? new FtpAdapter(this.activity2, getLoaderId(), this, categoryId) : super.createAdapter();
	}

	@Override
	public boolean canRefreshList() {
		return false;
	}

	@Override
	public void onRefresh() {
		hideProgress();
		// The Handler posts to the calling thread's looper, and RefreshRunnable calls
		// refreshContent once 3000 ms have passed.
		new Handler().postDelayed(new RefreshRunnable(this), 3000L);
		setRefreshState(-2);
		setNeedRefresh(false);
		notifyAdapterRefresh();
		resetAdapterState();
		refreshContent();
	}
}
