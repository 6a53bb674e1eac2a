/*
 * Wraps an archive backend as a progress worker so an archive can be listed and extracted, with or
 * without a progress dialog. The constructor that takes only a File picks the backend from the
 * path suffix. The other constructors chain to it and then store the archive-relative source path
 * and the target folder that deCompress uses. When no backend is chosen, listing calls return null
 * and extraction calls return false. work runs a full extraction with progress reporting, and
 * onFinish refreshes the view and then calls FeUtil.gc.
 */
package obbetra.filexpert.compressor;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class DeCompressor extends FeProgressWorker {
	private final IDeCompressor mDeCompressor;
	/**
	 * 解压到文件夹
	 */
	private String to = null;
	/**
	 * Archive-relative path to extract. It stays null unless the three-argument constructor sets
	 * it, and deCompress passes it to the backend unchanged.
	 */
	private String from = null;

	/**
	 * 是否结束
	 */
	private AtomicBoolean cancel = new AtomicBoolean(false);

	/**
	 * 是否已转入后台
	 */
	private AtomicBoolean backgroud = new AtomicBoolean(false);

	/**
	 * 创建DeCompressor对象
	 * 
	 * @param from
	 *            压缩文件
	 * @param to
	 *            解压到文件夹
	 * @throws Exception
	 */
	public DeCompressor(File from, String to) throws Exception {
		this(from);
		this.to = to;
	}

	/**
	 * 创建DeCompressor对象
	 * 
	 * @param from
	 *            压缩文件
	 * @throws Exception
	 */
	public DeCompressor(File from) throws Exception {
		// The suffix match is case-sensitive, so a file named a.RAR matches neither branch and
		// gets no backend.
		if (from.getPath().endsWith(".rar")) {
			mDeCompressor = new UnRar(from);
		} else if (from.getPath().endsWith(".zip")) {
			mDeCompressor = new UnRar(from);
		} else {
			mDeCompressor = null;
		}
	}

	public DeCompressor(File depressedFile, String sourcePath, String to) throws Exception {
		this(depressedFile);
		this.from = sourcePath;
		this.to = to;
	}

	/**
	 * 从压缩文件中获取所有文件路径
	 * 
	 * @return 文件路径List
	 */
	public List<String> getAllPaths() {
		return mDeCompressor == null ? null : mDeCompressor.getAllPaths();
	}

	/**
	 * Returns null both when construction throws and when no backend matches the suffix, so
	 * callers cannot tell the two cases apart.
	 */
	public static List<String> getAllPaths(File file, String encoding) {
		DeCompressor dc = null;
		try {
			dc = new DeCompressor(file);
			dc.setEncoding(encoding);
		} catch (Exception e) {
			return null;
		}

		return dc.getAllPaths();
	}

	/**
	 * 从压缩文件中获取指定路径下的所有文件路径
	 * 
	 * @param path
	 *            指定路径
	 * @return 文件路径List
	 */
	public List<String> getAllPathsFromGivenPath(String path) {
		return mDeCompressor == null ? null : mDeCompressor.getAllPathsFromGivenPath(path);
	}

	public void setEncoding(String encode) {
		if (mDeCompressor != null) {
			mDeCompressor.setEncoding(encode);
		}
	}

	/**
	 * 从压缩文件中释放全部文件到指定路径下
	 * 
	 * @return 成功与否
	 */
	public boolean deCompress() {
		// Needs a target folder from a constructor. With the two-argument constructor, from is
		// null here.
		return mDeCompressor != null && to != null ? deCompressSinglePath(from, to) : false;
	}

	public boolean deCompress(boolean showPrg) {
		return mDeCompressor != null && to != null ? deCompressSinglePath(from, to, showPrg) : false;
	}

	/**
	 * 从压缩文件中释放某一文件到指定路径下或改名
	 * 
	 * @param from
	 *            相对路径
	 * @param to
	 *            目录:以原名存放在指定目录中 或 含文件名路径
	 * @return 成功与否
	 */
	public boolean deCompressSinglePath(String from, String to) {
		return mDeCompressor != null && to != null ? mDeCompressor.deCompressSinglePath(from, to) : false;
	}

	public boolean deCompressSinglePath(String from, String to, boolean showPrg) {
		// Unlike the two-argument overload, this does not check to for null. With showPrg, this
		// worker itself is passed to the backend for progress reporting.
		return mDeCompressor == null ? false : showPrg ? mDeCompressor.deCompressSinglePath(from, to, this) : mDeCompressor.deCompressSinglePath(from,
		    to);
	}

	@Override
	public void onBackgroud() {
		backgroud.set(true);
	}

	@Override
	public void onCancel() {
		// Sets the inherited skip flag as well as the local cancel flag.
		skip = true;
		cancel.set(true);
	}

	@Override
	public void onFinish() {
		updateView();
		FeUtil.gc();
	}

	@Override
	public void work(Context context) {
		deCompress(true);
	}
}
