package obbetra.filexpert.batch;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.progressdlg.FeProgressWorker;

/**
 * Backs up (mode 0) or uninstalls (mode 1) the apps at the work-item positions of the app list.
 * The optional runnable runs when the batch is done.
 */
public class AppBatch extends FeProgressWorker {

	public static final int MODE_BACKUP = 0;
	public static final int MODE_UNINSTALL = 1;

	private List<ApplicationInfo> mApps;
	private FileLister mLister;
	private Runnable mAfter;
	private int mMode = MODE_BACKUP;
	private List<Integer> mItems;
	private AtomicBoolean cancelAi = new AtomicBoolean(false);
	private int mDone = 0;

	public AppBatch(List<ApplicationInfo> apps, FileLister lister) {
		this(apps, lister, null);
	}

	public AppBatch(List<ApplicationInfo> apps, FileLister lister, Runnable after) {
		mApps = apps;
		mLister = lister;
		mAfter = after;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setWorkItems(List<Integer> items) {
		mItems = items;
	}

	/** How many apps were backed up or handed to the uninstaller. */
	public int getDoneCount() {
		return mDone;
	}

	@Override
	public void work(Context ctx) {
		updateProgressMax(mItems.size());
		mDone = 0;
		for (int i = 0; i < mItems.size() && !cancelAi.get(); i++) {
			ApplicationInfo ai = mApps.get(mItems.get(i));
			updateProgressText(ai.loadLabel(ctx.getPackageManager()).toString());
			if (mMode == MODE_BACKUP) {
				if (FePackage.backupApp(ai, ctx.getPackageManager(), true, FeApp.getSettings())) {
					mDone++;
				}
			} else {
				FePackage.uninstallApp(mLister, ai, true);
				mDone++;
			}
			updateProgressValue(i + 1);
		}
		if (mMode == MODE_BACKUP) {
			updateProgressText(ctx.getString(R.string.backup_to) + FeApp.getSettings().getBackUpAppDir());
		}
	}

	@Override
	public void onFinish() {
		if (mAfter != null) {
			mAfter.run();
		}
	}

	@Override
	public void onCancel() {
		cancelAi.set(true);
	}

	@Override
	public void onBackgroud() {
	}
}
