package obbetra.filexpert.task;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valvolio.java.task.FeProgressTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;

/**
 * Works through the apps at the given indexes of the app list, one progress step each. The mode
 * picks the action: 0 backs the APKs up and, when all were saved, runs the given runnable;
 * 1 uninstalls; 2 backs up and hands the backups to quick send; 3 only backs up.
 */
public class AppProgressTask extends FeProgressTask<Void, Void, Boolean> {

	public static final int BACKUP_THEN_RUN = 0;
	public static final int UNINSTALL = 1;
	public static final int BACKUP_AND_QUICKSEND = 2;
	public static final int BACKUP = 3;

	private final int mMode;
	private final List<ApplicationInfo> mApps;
	private final List<Integer> mIndexes;
	private final Runnable mAfter;
	private final List<String> mBackups = new ArrayList<String>();

	public AppProgressTask(FileLister lister, int mode, List<ApplicationInfo> apps, List<Integer> indexes) {
		this(lister, mode, apps, indexes, null);
	}

	public AppProgressTask(FileLister lister, int mode, List<ApplicationInfo> apps, List<Integer> indexes,
			Runnable after) {
		super(lister);
		mMode = mode;
		mApps = apps;
		mIndexes = indexes;
		mAfter = after;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (mApps == null || mIndexes == null || mIndexes.isEmpty()) {
			return false;
		}
		PackageManager pm = mLister.getPackageManager();
		String dir = FePackage.getBackupPath(FeApp.getSettings());
		setMax(mIndexes.size());
		boolean ok = true;
		for (int index : mIndexes) {
			if (isCancelled()) {
				return false;
			}
			ApplicationInfo ai = mApps.get(index);
			setMessage(String.valueOf(ai.loadLabel(pm)));
			if (mMode == UNINSTALL) {
				FePackage.uninstallApp(mLister, ai, true);
			} else if (FePackage.backupApp(ai, pm, true, FeApp.getSettings())) {
				mBackups.add(new File(dir, FePackage.getBackupFileName(ai, pm)).getPath());
			} else {
				ok = false;
			}
			incrementProgressBy(1);
		}
		return ok;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mMode == UNINSTALL) {
			return;
		}
		if (result) {
			FeUtil.showToast(mLister, mLister.getString(R.string.backup_to) + FePackage.getBackupPath(FeApp.getSettings()));
		} else {
			FeUtil.showToast(mLister, R.string.backup_failed);
		}
		if (mMode == BACKUP_THEN_RUN && mAfter != null && result) {
			mAfter.run();
		} else if (mMode == BACKUP_AND_QUICKSEND && !mBackups.isEmpty()) {
			List<FeLogicFile> files = new ArrayList<FeLogicFile>();
			for (String path : mBackups) {
				files.add(FeLogicFileFactory.getFeLogicFile(path));
			}
			mLister.getCurrentFragment().pushPageData(new QkHandleSendPageData(files, 0));
		}
	}
}
