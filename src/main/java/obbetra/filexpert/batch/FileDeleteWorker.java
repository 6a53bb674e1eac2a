package obbetra.filexpert.batch;

import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.R;
import obbetra.filexpert.VfsFileOperator;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.progressdlg.FeProgressWorker;

/**
 * Deletes the given logic files, folders with their contents, through VfsFileOperator; the bar
 * counts the deleted files.
 */
public class FileDeleteWorker extends FeProgressWorker {

	private List<FeLogicFile> mFiles;
	private AtomicBoolean cancelAi = new AtomicBoolean(false);
	private boolean mResult = false;
	private int mCount = 0;

	public FileDeleteWorker(List<FeLogicFile> files) {
		mFiles = files;
	}

	@Override
	public void work(Context ctx) {
		updateProgressText(ctx.getString(R.string.deal_with));
		int max = 0;
		for (FeLogicFile f : mFiles) {
			max += countEntries(f);
		}
		updateProgressMax(max);
		mCount = 0;
		boolean ok = true;
		for (FeLogicFile f : mFiles) {
			if (isCancel()) {
				break;
			}
			updateProgressText(f.getName());
			ok = VfsFileOperator.delete(f, this, true) && ok;
		}
		mResult = ok && !isCancel();
	}

	/** A folder counts once, after its contents, as VfsFileOperator counts it. */
	private int countEntries(FeLogicFile f) {
		int n = 1;
		if (f.getType() == FeLogicFile.TYPE_DIR) {
			FeLogicFile[] list = f.listFiles();
			if (list != null) {
				for (FeLogicFile c : list) {
					n += countEntries(c);
				}
			}
		}
		return n;
	}

	/** True when every item was deleted and the user did not cancel. */
	public boolean getResult() {
		return mResult;
	}

	public void updateProgressValue() {
		mCount++;
		updateProgressValue(mCount);
	}

	@Override
	public boolean isCancel() {
		return cancelAi.get() || super.isCancel();
	}

	@Override
	public void onCancel() {
		cancelAi.set(true);
	}

	@Override
	public void onBackgroud() {
	}
}
