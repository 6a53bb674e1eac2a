/*
 * Extracts one path from an archive into a target directory in the background, and can list an
 * archive's entry paths, both by delegating to an IDeCompressor chosen in the constructor. If no
 * decompressor was chosen, every operation returns false or null instead.
 */
package obbetra.filexpert.task;

import java.io.File;
import java.util.List;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.compressor.IDeCompressor;
import obbetra.filexpert.compressor.UnRar;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class UnRarProgressTask2 extends OverwriteProgressTask {

	private final IDeCompressor mDeCompressor;

	private String from = null;
	private String to = null;

	public UnRarProgressTask2(FileLister lister, File src) throws Exception {
		super(lister);
		// The extension test is case-sensitive, so "A.RAR" leaves the decompressor null.
		if (src.getPath().endsWith(".rar")) {
			mDeCompressor = new UnRar(src);
		} else if (src.getPath().endsWith(".zip")) {
			mDeCompressor = new UnRar(src);
		} else {
			mDeCompressor = null;
		}
	}

	/**
	 * from may stay null, but to must be set or deCompress returns false without touching the
	 * archive.
	 */
	public UnRarProgressTask2(FileLister lister, File src, String from, String to) throws Exception {
		this(lister, src);
		this.from = from;
		this.to = to;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return deCompress();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result == true) {
			FeUtil.showToast(mLister, R.string.operate_ok);
		} else {
			FeUtil.showToast(mLister, R.string.operate_failed);
		}
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		FileOperator.releaseClipboard();
		refresh();
		FileLister.getInstance().getCurrentFragment().getPageData().refreshToolbar();
	}

	/**
	 * decompress a path or file from the archive
	 * 
	 * @return if succeed return true, otherwise false
	 */
	public boolean deCompress() {

		// deCompress to specific dir
		if (mDeCompressor == null || to == null)
			return false;
		return deCompressSinglePath(from, to);
	}

	public boolean deCompressSinglePath(String from, String to) {
		if (mDeCompressor == null)
			return false;
		return mDeCompressor.deCompressSinglePath(from, to, this);

	}

	/**
	 * Builds a temporary task only to reach the decompressor; a constructor exception returns
	 * null, the same result as an unsupported extension.
	 */
	public static List<String> getAllPaths(FileLister lister, File src, String encoding) {
		try {
			UnRarProgressTask2 unRarProgressTask2 = new UnRarProgressTask2(lister, src);
			return unRarProgressTask2.getAllPaths();
		} catch (Exception e) {
			return null;
		}
	}

	public List<String> getAllPaths() {
		if (mDeCompressor == null)
			return null;
		return mDeCompressor.getAllPaths();
	}

}
