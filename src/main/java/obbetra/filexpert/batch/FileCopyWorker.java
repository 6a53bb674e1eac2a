package obbetra.filexpert.batch;

import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.R;
import obbetra.filexpert.VfsFileOperator;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.progressdlg.FeProgressWorker;

/**
 * Copies (or moves) the given logic files into a destination folder through VfsFileOperator.
 * The main bar counts files, one step per file, over the whole tree of the sources.
 */
public class FileCopyWorker extends FeProgressWorker {

	private List<FeLogicFile> mSrcs;
	private String mDestPath;
	private boolean mCut;
	private AtomicBoolean cancelAi = new AtomicBoolean(false);
	private boolean mResult = false;
	private int mCount = 0;
	private int mMax = 0;

	public FileCopyWorker(List<FeLogicFile> srcs, String destPath, boolean cut) {
		mSrcs = srcs;
		mDestPath = destPath;
		mCut = cut;
	}

	@Override
	public void work(Context ctx) {
		updateProgressText(ctx.getString(R.string.deal_with));
		mMax = 0;
		for (FeLogicFile f : mSrcs) {
			mMax += countFiles(f);
		}
		updateProgressMax(mMax);
		mCount = 0;
		boolean ok = true;
		for (FeLogicFile f : mSrcs) {
			if (isCancel()) {
				break;
			}
			if (mCut) {
				ok = VfsFileOperator.moveTo(f, mDestPath, null, this, true) && ok;
			} else {
				ok = VfsFileOperator.copyTo(f, mDestPath, this, true) && ok;
			}
		}
		mResult = ok && !isCancel();
	}

	private int countFiles(FeLogicFile f) {
		if (f.getType() != FeLogicFile.TYPE_DIR) {
			return 1;
		}
		int n = 0;
		FeLogicFile[] list = f.listFiles();
		if (list != null) {
			for (FeLogicFile c : list) {
				n += countFiles(c);
			}
		}
		return n;
	}

	/** True when every item was copied and the user did not cancel. */
	public boolean getResult() {
		return mResult;
	}

	public void updateProgressValue() {
		mCount++;
		updateProgressValue(mCount);
	}

	public void updateProgressValueMax() {
		mCount = mMax;
		updateProgressValue(mMax);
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
