/*
 * On a worker, loads the installed applications into the lister's shared list and orders them by
 * label. It then refreshes the lister while searchedApp is true. Cancel clears the flag and
 * returns to the current local directory.
 */
package obbetra.filexpert.progressdlg;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import obbetra.filexpert.FeComparator;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class FindAllAppWait extends WaitWorkBase {

	private PackageManager pm;
	private FeComparator comparator;

	public FindAllAppWait(FeComparator comparator, PackageManager pm, FileLister fl, String t) {
		super(fl, t);
		mLister = fl;
		this.comparator = comparator;
		this.pm = pm;
		mDlgBuilder.setNegativeButton(R.string.cancel, this);
		mDlgBuilder.setTitle(mLister.getString(R.string.program));
	}

	@Override
	protected void work() {
		mLister.mAllAppInfo = FePackage.listAllApplications(mLister.getPackageManager(), mLister.mSettings.isShowAllApp());
		boolean changed = true;
		// Bubble sort: each pass swaps neighbours whose labels compare below zero, and passes
		// repeat until one makes no swap. This leaves compare(left, right) >= 0 for every adjacent
		// pair. With a natural-order comparator, B, A, C becomes B, C, A and then C, B, A.
		while (changed) {
			changed = false;
			int index = 0;
			try {
				for (index = 0; index < mLister.mAllAppInfo.size() - 1; index++) {
					if (comparator.compare(pm.getApplicationLabel((mLister.mAllAppInfo.get(index))).toString(), pm.getApplicationLabel(mLister.mAllAppInfo.get(index + 1)).toString()) < 0) {
						ApplicationInfo mid = mLister.mAllAppInfo.get(index);
						mLister.mAllAppInfo.set(index, mLister.mAllAppInfo.get(index + 1));
						mLister.mAllAppInfo.set(index + 1, mid);
						changed = true;
					}
				}
			} catch (Exception e) {
				// Any exception ends the whole sort and leaves the list only partly ordered; the
				// message is still sent.
				break;
			}

		}
		sendMsg("", "");
	}

	@Override
	protected void onDlgClick(DialogInterface dlg, int btn) {
		mLister.searchedApp.set(false);
		dlg.dismiss();
		mLister.gotoDir(mLister.curLocalPath, 1);
	}

	@Override
	protected boolean callback(Message msg) {
		mLister.searchedApp.set(true);
		mLister.refresh();
		mLister.searchedApp.set(false);
		return true;
	}

}
