/*
 * Builds a file index over every storage root that exists, in the background, using a search
 * engine picked from the settings and the device's total memory. Once indexing ends, a second
 * thread queries the engine for each file category and records each category's file count and
 * total byte size in the app settings. All state is static and shared: the scanner thread, the
 * finished flag, the engine and the cached category lists. startScan or refreshIndex must run
 * before the query methods, because those use the engine and settings without checking for null.
 */
package obbetra.filexpert;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.clss.compress.CompressedPackageDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.search_engine.SearchEngine;
import obbetra.filexpert.search_engine.SearchEngineFactory;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.settings.AppSettings2;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class SDCardScanner {
	private static Thread scanner = null;
	/**
	 * Null until the first startScan or refreshIndex. isFinished reports null as false, and
	 * waitFinish treats null as nothing to wait for.
	 */
	private static AtomicBoolean finished = null;
	/**
	 * Shared by every method. It is replaced by startScan, by refreshIndex when it is still null,
	 * and by the fallback in the keywords overload of getSearchResultForType.
	 */
	private static SearchEngine serchEngine = null;

	/**
	 * Filled by the background category thread. getResultIfExit hands each list out once and then
	 * clears it, so a later request runs a fresh query.
	 */
	private static List<FeLogicFile> apkList = null;
	private static List<FeLogicFile> ebookList = null;
	private static List<FeLogicFile> docList = null;
	private static List<FeLogicFile> zipList = null;
	private static List<FeLogicFile> videoList = null;

	private static AppSettings2 setting = null;

	public static Thread getScannerThread() {
		return scanner;
	}

	/**
	 * Roots are added in a fixed order: primary external storage, external SD card, then USB disks
	 * 1 to 3. Each root is kept only if its path is non-null and exists, so the list can be empty
	 * and index nothing.
	 */
	private static List<File> generateAllScanTargets() {
		List<File> targets = new ArrayList<File>();

		File sdCardFile = Environment.getExternalStorageDirectory();
		if (sdCardFile.exists()) {
			targets.add(sdCardFile);
		}

		String exSdcardPath = ClassDataProvider.getExternalSdCardPath();
		if (exSdcardPath != null) {
			File exSdCard = new File(exSdcardPath);
			if (exSdCard.exists()) {
				targets.add(exSdCard);
			}
		}

		String exUsbDisk1Path = ClassDataProvider.getExternalUsbDiskPath(1);
		if (exUsbDisk1Path != null) {
			File exUsbDisk1 = new File(exUsbDisk1Path);
			if (exUsbDisk1.exists()) {
				targets.add(exUsbDisk1);
			}
		}

		String exUsbDisk2Path = ClassDataProvider.getExternalUsbDiskPath(2);
		if (exUsbDisk2Path != null) {
			File exUsbDisk2 = new File(exUsbDisk2Path);
			if (exUsbDisk2.exists()) {
				targets.add(exUsbDisk2);
			}
		}

		String exUsbDisk3Path = ClassDataProvider.getExternalUsbDiskPath(3);
		if (exUsbDisk3Path != null) {
			File exUsbDisk3 = new File(exUsbDisk3Path);
			if (exUsbDisk3.exists()) {
				targets.add(exUsbDisk3);
			}
		}

		return targets;
	}

	public static void startScan(Context context,
			final FileExpertSettings mSettings) {

		// Clearing the flag before the thread starts lets isFinished and waitFinish see that a
		// scan is in progress.
		if (finished == null) {
			finished = new AtomicBoolean(false);
		} else {
			finished.set(false);
		}
		setting = FeApp.getSettings();
		scanner = new Thread() {

			public void run() {
				try {
					// The retrieval setting is honoured only when checkMeminfo passes; otherwise
					// engine type 2 is used.
					if (checkMeminfo()) {
						int type = mSettings.getRetrievalSetting();
						serchEngine = SearchEngineFactory.getEngineInstance(type);
					} else {
						serchEngine = SearchEngineFactory
								.getEngineInstance(2);
					}
					serchEngine.onstart();
					for (File rootFile : generateAllScanTargets()) {
						serchEngine.indexFiles(rootFile);
					}
					// The flag is set before the category thread starts, so waiters can proceed
					// while the cached lists are still null. getResultIfExit then queries the
					// engine directly.
					finished.set(true);
					startThreadSearchTypeSizeAndCount();
				} catch (Throwable e) {
					// Retry once with engine type 2 and remember it in the settings
					try {
						mSettings.setRetrievalSetting(2);
						serchEngine = SearchEngineFactory
								.getEngineInstance(2);
						serchEngine.onstart();
						for (File rootFile: generateAllScanTargets()) {
							serchEngine.indexFiles(rootFile);
						}
						finished.set(true);
						startThreadSearchTypeSizeAndCount();
					} catch (Exception e1) {
						// Even when the retry fails, the flag is set so that waitFinish stops
						// polling; the category lists and counts are then never built.
						finished.set(true);
					}
				}
			}

		};
		// As a daemon, the thread does not keep the process alive.
		scanner.setDaemon(true);
		scanner.start();

	}

	/**
	 * readTotalMeminfo returns bytes, and the threshold is 262144 bytes. For example, "MemTotal:
	 * 2048000 kB" gives 2097152000, which is above it, so this returns true. A missing MemTotal
	 * gives 0, which returns false. A read or parse exception is swallowed, and the result stays
	 * true.
	 */
	private static boolean checkMeminfo() {
		boolean out = true;
		try {
			long minMem = 256 * 1024;
			long memAvail;
			memAvail = readTotalMeminfo();
			if (memAvail <= minMem) {
				out = false;
			}
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Only one read of at most 1024 bytes is made, so MemTotal must appear within that chunk. At
	 * each line start it tries a match; otherwise it skips to the newline, and the loop's i++
	 * steps past it to the next line.
	 */
	private static long readTotalMeminfo() throws Exception {
		long mTotalSize = 0;
		byte[] mBuffer = new byte[1024];

		FileInputStream is = new FileInputStream("/proc/meminfo");

		int len = is.read(mBuffer);
		is.close();
		int BUFLEN = mBuffer.length;

		for (int i = 0; i < len; i++) {
			if (matchText(mBuffer, i, "MemTotal")) {
				// Skips the eight characters of "MemTotal", so extraction starts at the colon.
				i += 8;
				mTotalSize = extractMemValue(mBuffer, i);
				break;
			}
			while (i < BUFLEN && mBuffer[i] != '\n') {
				i++;
			}
		}

		return mTotalSize;
	}

	/**
	 * Skips non-digit bytes on the same line up to the first digit, reads that run of digits as
	 * kilobytes and multiplies by 1024. For example, ":   3891412 kB" gives 3891412 * 1024 =
	 * 3984805888. Reaching a newline or the buffer end first gives 0. Digits beyond int range make
	 * parseInt throw.
	 */
	private static long extractMemValue(byte[] buffer, int index) {

		while (index < buffer.length && buffer[index] != '\n') {
			if (buffer[index] >= '0' && buffer[index] <= '9') {
				int start = index;
				index++;
				while (index < buffer.length && buffer[index] >= '0'
						&& buffer[index] <= '9')
					index++;

				// The high-byte constructor turns each ASCII byte into one char with a zero high
				// byte.
				String str = new String(buffer, 0, start, index - start);

				return ((long) Integer.parseInt(str)) * 1024;
			}
			index++;
		}

		return 0;
	}

	/**
	 * Requires index + N to be strictly less than the buffer length, then returns false at the
	 * first byte that differs from the text.
	 */
	private static boolean matchText(byte[] buffer, int index, String text) {
		int N = text.length();
		boolean out = false;
		if ((index + N) < buffer.length) {
			for (int i = 0; i < N; i++) {
				if (buffer[index + i] != text.charAt(i)) {
					return out;
				}
			}
			out = true;
		}
		return out;

	}

	/**
	 * Runs synchronously on the caller's thread and does nothing when pull-to-refresh mode is 1.
	 * An existing engine is stopped and reused; otherwise one is created from the retrieval
	 * setting.
	 */
	public static void refreshIndex() {
		if (setting == null) {
			setting = FeApp.getSettings();
		}
		if (setting.getPullToRefreshMode() != 1) {
			try {
				if (finished == null) {
					finished = new AtomicBoolean(false);
				} else {
					finished.set(false);
				}
				if (serchEngine == null) {
					int type = FeApp.getSettings().getRetrievalSetting();
					serchEngine = SearchEngineFactory.getEngineInstance(type);
				} else {
					serchEngine.stopSearch();
				}

				for (File rootFile : generateAllScanTargets()) {
					serchEngine.indexFiles(rootFile);
				}
				finished.set(true);
				startThreadSearchTypeSizeAndCount();
			} catch (Exception e) {
				// Failure still sets the flag, so callers blocked in waitFinish are released.
				finished.set(true);
				e.printStackTrace();
			}
		}
	}

	public static boolean isFinished() {
		return finished == null ? false : finished.get();
	}

	/**
	 * Polls every 100 ms and blocks the calling thread until the flag is set.
	 */
	private static void waitFinish() throws Exception {
		if (finished != null) {
			while (!finished.get()) {
				Thread.sleep(100);
			}
			return;
		}

	}

	/**
	 * Waits for indexing, then returns the list for the provider's category. The keywords are used
	 * only on failure: the shared engine is switched to type 2 for every later caller, and a
	 * keyword search is run. If that search also fails, the result is null.
	 */
	public static List<FeLogicFile> getSearchResultForType(String[] keywords,
			LegacyDataProviderBase provider) {
		List<FeLogicFile> out = null;
		try {
			waitFinish();
			out = getResultIfExit(provider);
		} catch (Exception e) {
			serchEngine = SearchEngineFactory
					.getEngineInstance(2);
			try {
				out = serchEngine.getSearchResult(keywords);
			} catch (Exception e1) {
			}
		}
		return out;
	}

	/**
	 * The queries run one after another, and each list is published as soon as it is built. An
	 * exception stops the rest, so the later lists stay null and their settings keep their old
	 * values.
	 */
	private static void startThreadSearchTypeSizeAndCount() {
		new Thread(new Runnable() {
			public void run() {
				try {
					apkList = searchApk();
					zipList = searchZip();
					ebookList = searchEbook();
					docList = searchDoc();
					videoList = searchVideo();
					searchMusic();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Counts and sizes go into setting, which must already be set by startScan or refreshIndex.
	 * The other category searches below follow the same pattern.
	 */
	public static List<FeLogicFile> searchApk() throws Exception {
		List<FeLogicFile> apkList = serchEngine
				.getSearchResult(FileOperator.apk_extend_name);
		setting.setAppFileCount(apkList.size());
		setting.setAppFileSize(getFilesSize(apkList));
		return apkList;
	}

	public static List<FeLogicFile> searchZip() throws Exception {
		List<FeLogicFile> zipList = serchEngine
				.getSearchResult(FileOperator.compressedFormats);
		setting.setZipFileCount(zipList.size());
		setting.setZipFileSize(getFilesSize(zipList));
		return zipList;
	}

	public static List<FeLogicFile> searchEbook() throws Exception {
		List<FeLogicFile> ebookList = serchEngine
				.getSearchResult(FileOperator.ebook_extend_name);
		setting.setEbookCount(ebookList.size());
		setting.setEbookSize(getFilesSize(ebookList));
		return ebookList;
	}

	public static List<FeLogicFile> searchDoc() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.doc_extend_name);
		setting.setDocCount(docList.size());
		setting.setDocSize(getFilesSize(docList));
		return docList;
	}

	public static List<FeLogicFile> searchVideo() throws Exception {
		List<FeLogicFile> videoList = serchEngine
				.getSearchResult(FileOperator.video_extend_name);
		setting.setVideoCount(videoList.size());
		setting.setVideoSize(getFilesSize(videoList));
		return videoList;
	}

	/**
	 * Uses the MediaStore audio table instead of the engine. Nothing is updated unless external
	 * storage is mounted.
	 */
	private static void searchMusic() {
		ArrayList<File> list = new ArrayList<File>();
		File file;
		String path = null;
		int count = 0;
		long size = 0;

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Cursor musicCursor = FeUtil.getManagedCursorUsingLoader(
					FileLister.getInstance(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
			// Rows are walked by count from the first row onward, with one moveToNext per
			// iteration.
			musicCursor.moveToFirst();
			count = musicCursor.getCount();
			for (int i = 0; i < count; i++) {
				path = musicCursor.getString(musicCursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				file = new File(path);
				// Rows whose path no longer exists are left out of both count and size, so the
				// stored count can be lower than the cursor's row count.
				if (file != null && file.exists()) {
					list.add(file);
					size += file.length();
				}
				musicCursor.moveToNext();
			}
			musicCursor.close();
			setting.setMicCount(list.size());
			setting.setMicSize(size);
		}
	}

	/**
	 * Sums each file's length; an empty list gives 0.
	 */
	private static long getFilesSize(List<FeLogicFile> list) {
		long out = 0;
		for (FeLogicFile file : list) {
			out += file.length();
		}
		return out;
	}

	/**
	 * A cached list is returned as the same object the background thread built and is then
	 * cleared. A second request for that category therefore goes through the search method, which
	 * also rewrites its count and size. A provider of none of these types gets an empty list.
	 */
	private static List<FeLogicFile> getResultIfExit(
			LegacyDataProviderBase provider) throws Exception {
		List<FeLogicFile> out = new ArrayList<FeLogicFile>();

		if (provider instanceof ApkItemDataProvider) {
			if (apkList != null) {
				out = apkList;
				apkList = null;
			} else {
				out.addAll(searchApk());
			}
		}
		if (provider instanceof CompressedPackageDataProvider) {
			if (zipList != null) {
				out = zipList;
				zipList = null;
			} else {
				out.addAll(searchZip());
			}
		}
		if (provider instanceof DocItemDataProvider) {
			if (docList != null) {
				out = docList;
				docList = null;
			} else {
				out.addAll(searchDoc());
			}
		}
		if (provider instanceof EbookItemDataProvider) {
			if (ebookList != null) {
				out = ebookList;
				ebookList = null;
			} else {
				out.addAll(searchEbook());
			}
		}
		if (provider instanceof VideoItemDataProvider) {
			if (videoList != null) {
				out = videoList;
				videoList = null;
			} else {
				out.addAll(searchVideo());
			}
		}
		return out;
	}

	/**
	 * Searches under baseFile without waiting for indexing. Any exception is printed, and null is
	 * returned.
	 */
	public static List<FeLogicFile> getSearchResultForType(
			FeLogicFile baseFile, String keyword) {
		List<FeLogicFile> out = null;
		try {
			out = serchEngine.getSearchResult(baseFile, keyword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Exceptions from the engine, including those caused by no engine yet, are printed, not
	 * thrown. The same holds for updateFile and stop.
	 */
	public static void addFile(String parentPath) {
		try {
			serchEngine.addFile(parentPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateFile(String oldPath, String newPath) {
		try {
			serchEngine.updataFile(oldPath, newPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		try {
			serchEngine.stopSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sub-category queries like this one return the engine's list without touching the settings or
	 * the cached lists.
	 */
	public static List<FeLogicFile> searchEbookTxt() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.ebook_txt_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchEbookChm() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.ebook_chm_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchEbookEbk2() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.ebook_ebk2_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchEbookEpub() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.ebook_epub_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchEbookPdb() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.ebook_pdb_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchEbookUmd() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.ebook_umd_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchEbookPdf() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.ebook_pdf_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchEbookOther() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.ebook_other_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchDocDocFile() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.doc_doc_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchDocXls() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.doc_xls_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchDocPpt() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.doc_ppt_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchDocPdf() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.doc_pdf_extend_name);
		return docList;
	}

	public static List<FeLogicFile> searchDocOther() throws Exception {
		List<FeLogicFile> docList = serchEngine
				.getSearchResult(FileOperator.doc_other_extend_name);
		return docList;
	}

}
