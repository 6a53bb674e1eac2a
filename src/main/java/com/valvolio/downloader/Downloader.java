/*
 * Turns a WebView download into a task registered with DownloaderService, and downloads a URL by
 * splitting its byte range into segments. Each segment is fetched by a DownloadRunnable on a fixed
 * thread pool and written at its own offset in one shared file through RandomAccessFile.
 * download() polls the runnables every 100 ms and pushes progress to the task's notification
 * updater and to the DownloadMain record. On error, stop or cancel it saves the per-segment byte
 * counts, so a later call with isContinue can resume from the DownloadThread records.
 * DownloadProgressTask runs download() inside a BackgroudTask and reacts to its result, while
 * short-lived threads post JSON reports about downloads and installs.
 */
package com.valvolio.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;
import com.valvolio.java.L;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.clss.downloader.FileDownloaderViewProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.notificationbar.NotifyProgressUiUpdater;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.SecurityUtil;
import obbetra.filexpert.util.ServerAddress;

public class Downloader implements DownloadListener {
	/**
	 * 64 KiB; every segment read asks for up to this many bytes.
	 */
	public final static int DEFAULT_DOWNLOAD_BUF_SIZE = 1024*64;
	public final static int DEFAULT_DOWNLOAD_THREAD_COUNT = 2;

	/**
	 * Upper bound applied by download() on a fresh start; setThreadCount ignores values of zero or
	 * less.
	 */
	private int threadNums = DEFAULT_DOWNLOAD_THREAD_COUNT;
	private int bufSize = DEFAULT_DOWNLOAD_BUF_SIZE;

	private Context mContext;
	/**
	 * Filled by parseQueryString for the URL being handled; onDownloadStart reads it right after
	 * parsing to choose its branch.
	 */
	private HashMap<String, String> mQueryMap = new HashMap<String, String>();

	/**
	 * Static, so reportPackageDownloaded and onEnd of a type 1 task read whatever the latest
	 * onDownloadStart with a query string stored here.
	 */
	public static int lastDownloadedApkId;
	public static String lastDownloadedApkName;
	/**
	 * Written by reportPackageDownloaded's thread from the reply's "Id" and read by
	 * reportPackageInstalled, so an install report sent before any reply carries null.
	 */
	private static String lastDownloadedApkServerId;

	public int getThreadCount() {
		return threadNums;
	}

	public void setThreadCount(int threadCount) {
		if (threadCount > 0) {
			threadNums = threadCount;
		}
	}

	public int getBufSize() {
		return bufSize;
	}

	public Downloader(Context context) {
		this.mContext = context;
	}

	/**
	 * Splits "a=1&b=2" into pairs; a part such as "flag" or "x=1=2" does not split into exactly
	 * two pieces and is dropped, and a repeated key keeps its last value. Values are stored as
	 * they appear, not decoded.
	 */
	private void parseQueryString(String qstr) {
		mQueryMap.clear();
		String[] keyvalue = qstr.split("&");
		for (String s :keyvalue){
			String[] data = s.split("=");
			if (data.length == 2) {
				mQueryMap.put(data[0], data[1]);
			}
		}
	}

	/**
	 * Wraps an inner Data object (version, device id, channel, app id) with the type, the device
	 * id passed through mydes.encrypt as Code, and a fixed PID.
	 */
	private static JSONObject generatePackageDownloaded(String type, int appId)
			throws JSONException {
		String mDeviceId = FeUtil.getUniqueDeviceId(FileLister.getInstance());
		String currentVersion = FeUtil.getVersionCodeStr(FileLister
				.getInstance());
		JSONObject json = new JSONObject();
		json.put("Version", currentVersion);
		json.put("Name", mDeviceId);
		json.put("Channel", FeUpdater.DIS_CHANNEL);
		json.put("Aid", appId);
		DES mydes = new DES();
		String mDesCode = mydes.encrypt(mDeviceId);

		JSONObject resJson = new JSONObject();
		resJson.put("Type", type);
		resJson.put("Code", mDesCode);
		resJson.put("PID", "441428047");
		resJson.put("Data", json);

		return resJson;
	}

	/**
	 * Fire-and-forget: each listed exception is swallowed, so a failed report just leaves
	 * lastDownloadedApkServerId unchanged.
	 */
	private static void reportPackageDownloaded(final int id) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject obj = FeUpdater.sendJsonAndGetResultJson(
							generatePackageDownloaded("marketdownload", id));
					lastDownloadedApkServerId = obj.optString("Id");
				} catch (NumberFormatException e) {
				} catch (ClientProtocolException e2) {
				} catch (IOException | JSONException e1) {
				}
			}
		}.start();
	}
	/**
	 * Hashes the saved file on its own thread so download() returns without waiting; an empty hash
	 * skips the post, and every exception is dropped.
	 */
	private void reportFileMD5Downloaded(final String url,final String localPath, final int contentLen, final String fileName) {
		new Thread() {
			@Override
			public void run() {
				try {
					FeLogicFile localfile =LocalNormalFileDataProvider.getLocalFeLogicFileInstance(localPath);
					if(localfile != null && localfile.exists()){
						StringBuffer md5str = new StringBuffer(SecurityUtil.md5String(localfile.getInputStream(),
								new AtomicBoolean(false)));
						if(md5str.length() !=0){
							NetworkUtil.sendJsonAndGetResultJson(
									generateMD5Downloaded("download", url,md5str.toString(),contentLen,fileName),
									ServerAddress.getServiceAddress(mContext));
						}
					}
						
				} catch (NumberFormatException e) {
				} catch (ClientProtocolException e2) {
				} catch (IOException | JSONException e1) {
				}catch(Exception e){
				}
			}
		}.start();
	}

	/**
	 * Data holds the device id, the language string and a one-element downfiles array with the
	 * URL, hash, name and size of the file.
	 */
	private JSONObject generateMD5Downloaded(String type, String url,String fileMD5,int contentLen,String fileName) throws JSONException {
		String mDeviceId =  FeUtil.getUniqueDeviceId(mContext);
				JSONObject json = new JSONObject();
				json.put("Name", mDeviceId);
				json.put("Language",  mContext.getString(R.string.language));
				JSONArray array = new JSONArray();
				 JSONObject obj = new JSONObject();
				 obj.put("downurl", url);
				 obj.put("filemd5", fileMD5);
				 obj.put("filename", fileName);
				 obj.put("filesize", contentLen);
				array.put(obj);
				json.put("downfiles", array);
				DES mydes = new DES();
				String mDesCode = mydes.encrypt(mDeviceId);
				
				JSONObject resJson = new JSONObject();
				resJson.put("Type", type);
				resJson.put("Code", mDesCode);
				resJson.put("Data", json);

		return resJson;

	}

	/**
	 * Same envelope as generatePackageDownloaded, but Data carries only the device id and the
	 * server id returned by the earlier download report.
	 */
	private static JSONObject generatePackageInstalled(String type,
			String appServerId) throws JSONException {
		String mDeviceId = FeUtil.getUniqueDeviceId(FileLister.getInstance());
		
		JSONObject json = new JSONObject();
		json.put("Name", mDeviceId);
		json.put("Id", appServerId);

		DES mydes = new DES();
		String mDesCode = mydes.encrypt(mDeviceId);

		JSONObject resJson = new JSONObject();
		resJson.put("Type", type);
		resJson.put("Code", mDesCode);
		resJson.put("PID", "441428047");
		resJson.put("Data", json);

		return resJson;
	}

	/**
	 * Runs on a new thread and ignores the reply; the Id it sends is whatever the last download
	 * report stored, possibly null.
	 */
	public static void reportPackageInstalled() {
		new Thread() {
			@Override
			public void run() {
				try {
					FeUpdater.sendJsonAndGetResultJson(generatePackageInstalled("marketdownload",
							lastDownloadedApkServerId));
				} catch (NumberFormatException e) {
				} catch (ClientProtocolException e2) {
				} catch (IOException | JSONException e1) {
				}
			}
		}.start();
	}
	
	/**
	 * Binds one download to a BackgroudTask: onStart shows the connecting state, doWork runs
	 * download() and stores its boolean result as the task tag, and onEnd or onCancel react to
	 * that result. type 1 marks a package fetched from the web, which triggers a download report
	 * on success.
	 */
	public class DownloadProgressTask implements BackgroudCallbacks {
		private BackgroudTask task = null;
		private boolean isContinue = false;
		private String downUrl;
		private long contentLength;
		private Context mContext;
		private String fileName;
		private String fileId;
		private int type = 0; // 0 download common; 1  download apk from web
		private String mFullFileNamePath;
		private String mTempFileNamePath;

		public DownloadProgressTask(Context context, 
				                                String id, 
				                                String url,
				                                long length, 
				                                String fileName, 
				                                boolean isContinue,
				                                int type,
				                                String tempFileNamePath) {
			this.mContext = context;
			this.fileId = id;
			this.downUrl = url;
			this.contentLength = length;
			this.fileName = fileName;
			this.isContinue = isContinue;
			this.type = type;
			// The task gets this object as its callbacks, so the lifecycle methods below run
			// through it.
			this.task = new BackgroudTask(this, false, false, true);
			this.mTempFileNamePath = tempFileNamePath;
			// Final path is the service save directory plus fileName; segments are written first
			// to mTempFileNamePath, and download() renames the file only after completion.
			this.mFullFileNamePath = String.format("%s%s%s", DownloaderService.getSavePath(""),File.separator,fileName);
		}
		/**
		 * type keeps its default 0 here, so onEnd never sends a download report for tasks built
		 * with this constructor.
		 */
		public DownloadProgressTask(Context context, 
				                                String id, 
				                                String url,
				                                long length, 
				                                String fileName, 
				                                boolean isContinue,
				                                String tempFileNamePath,
				                                String fullFileNamePath) {
			this.mContext = context;
			this.fileId = id;
			this.downUrl = url;
			this.contentLength = length;
			this.fileName = fileName;
			this.isContinue = isContinue;
			this.task = new BackgroudTask(this, false, false, true);
			this.mTempFileNamePath = tempFileNamePath;
			this.mFullFileNamePath = fullFileNamePath;
		}
		
		public BackgroudTask getBackgroudTask() {
			return this.task;
		}

		@Override
		public void onStart(BackgroudTask task) {
			NotifyProgressUiUpdater notify = task.getNotifyUiUpdater();
			notify.setInfo(this.mContext.getString(R.string.connecting));
			// Resets the bar to 0 with the expected length as its maximum; a length of 0 is later
			// replaced once download() probes the server.
			notify.setValue((int) this.contentLength, 0);;
			this.updateAllView();
		}

		@Override
		public void doWork(BackgroudTask task) {
			NotifyProgressUiUpdater notify = task.getNotifyUiUpdater();
			notify.setName(this.fileName);
			// The outer instance's threadNums is passed as the requested count; download() clamps
			// it on a fresh start.
			task.setTag(download(this.fileId,
					this.downUrl,
					threadNums,
					this.mTempFileNamePath,
					this.mFullFileNamePath,
					this.contentLength,
					this, 
					this.isContinue));
		}

		@Override
		public void onEnd(BackgroudTask task) {
			// Every record in state 3 is started once this task ends, so queued downloads proceed;
			// the same scan runs in onCancel.
			Map<String, DownloadMain> mMap = DownloaderService.getUnFinishedMap();
			if (mMap != null && mMap.size() > 0) {
				Collection<DownloadMain> mainColl = mMap.values();
				Iterator<DownloadMain> iterator = mainColl.iterator();
				while (iterator.hasNext()) {
					DownloadMain mainFile = iterator.next();
					if (mainFile.getCurState() == 3) {
						DownloaderService.witingGoStartDownload(mainFile.getId(), mainFile.getReasourceUrl());
					}
				}
			}
			// A null tag means doWork never stored a result, and then no toast is shown.
			if (task.getTag()!= null){
				
				if ((Boolean) task.getTag()) {
					if(this.type == 1){
						Downloader.reportPackageDownloaded(Downloader.lastDownloadedApkId);
					}
					File file = new File(this.mFullFileNamePath);
					// The package check uses the file's content type, not its extension.
					if (file.exists()&&
						FileOperator.getContentType(file).equals("application/vnd.android.package-archive")){
						// Installs through the visible activity when one exists; otherwise the
						// service launches a viewer intent, which needs FLAG_ACTIVITY_NEW_TASK
						// when started outside an activity.
						if(FileLister.getInstance() != null && !FileLister.getInstance().isFinishing()){
							FePackage.install(new File(this.mFullFileNamePath),FileLister.getInstance());
						}else if (DownloaderService.getInstance()!=null){
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							DownloaderService.getInstance().startActivity(i);
						}
					}
					FeUtil.showToast(this.mContext, this.mContext.getString(R.string.file_saved_to) 
							                          + new File(this.mFullFileNamePath).getParent());
				} else {
					NotifyProgressUiUpdater notify = task.getNotifyUiUpdater();
					notify.clear();
					FeUtil.showToast(this.mContext,
							             R.string.download_failed);
				}
			}
			// Runs after every end, whether it succeeded or not.
			DownloaderService.stopDownService();
		}

		@Override
		public void onCancel(BackgroudTask task) {
			Map<String, DownloadMain> mMap = DownloaderService.getUnFinishedMap();
			if (mMap != null && mMap.size() > 0) {
				Collection<DownloadMain> mainColl = mMap.values();
				Iterator<DownloadMain> iterator = mainColl.iterator();
				while (iterator.hasNext()) {
					DownloadMain mainFile = iterator.next();
					if (mainFile.getCurState() == 3) {
						DownloaderService.witingGoStartDownload(
								mainFile.getId(), mainFile.getReasourceUrl());
					}
				}
			}
			// Only a user cancel shows a toast; other cancels are silent.
			if (task.isCancelByUser()) {
				FeUtil.showToast(this.mContext,
						                   R.string.download_statu_stop);
			}
		}
		public void updateAllView(){
			FileDownloaderViewProvider.finishedDownloadFefresh();
		}
	}

	/**
	 * Static helpers that open a URLConnection for a URL and read its headers for download().
	 */
	private static class HttpProcess {
		public static URLConnection getURLConnection(String sURL)
				throws IOException {
			URLConnection oURLCon = null;
			if (sURL != null) {
				// Whitespace becomes '+', so "a b.zip" is requested as "a+b.zip"; a null URL
				// yields a null connection.
				sURL = sURL.replaceAll("\\s", "+");
				URL oURL = new URL(sURL);
				oURLCon = oURL.openConnection();
			}
			return oURLCon;
		}

		/**
		 * Asks for the first 1024 bytes; a reply longer than that means the server ignored Range,
		 * so download() falls back to one thread. An unknown length (-1) keeps true.
		 */
		public static boolean isSupportMultipleThreadDown(String sURL)
				throws IOException {
			boolean bRet = true;
			URLConnection oURLCon = getURLConnection(sURL);
			try {
				oURLCon.setRequestProperty("Range", "bytes=0-1023");
				if (1024 < oURLCon.getContentLength()) {
					bRet = false;
				}
			} finally {
				closeConnection(oURLCon);
			}
			return bRet;
		}

		/**
		 * Returns -1 when the server sends no length; download() treats any value of 0 or less as
		 * failure.
		 */
		public static int getContentLength(String sURL) throws IOException {
			URLConnection oURLCon = getURLConnection(sURL);
			try {
				return oURLCon.getContentLength();
			} finally {
				closeConnection(oURLCon);
			}
		}

		private static void closeConnection(URLConnection oURLCon) {
			if (oURLCon instanceof HttpURLConnection) {
				((HttpURLConnection) oURLCon).disconnect();
			}
		}
	}

	/**
	 * Fetches one inclusive byte range and writes it at the same offset in the file. stop asks the
	 * loop to quit, stopFlag reports that run() has ended, mFinished turns true only after the
	 * whole range, and isCatchException marks an end by error.
	 */
	public class DownloadRunnable implements Runnable {
		private DownloadProgressTask mTask;
		private String mFileURL;
		private String mFullFileName;
		private long mStartIndex;
		private long mEndIndex;
		/**
		 * Bytes written in this run only, counted from mStartIndex.
		 */
		private int mFinishedLength = 0;
		private BufferedInputStream is = null;
		private DownloadThread threadMode = null;
		private AtomicBoolean stop;
		private AtomicBoolean stopFlag;
		private AtomicBoolean mFinished;
		private AtomicBoolean isCatchException;

		public DownloadRunnable(DownloadProgressTask task, 
				                              String sURL, 
				                              String sName,
				                              long start, 
				                              long end, 
				                              DownloadThread mode) {
			this.mTask = task;
			this.mFileURL = sURL;
			this.mFullFileName = sName;
			this.mStartIndex = start;
			this.mEndIndex = end;
			this.threadMode = null;
			this.threadMode = mode;
			this.stop = new AtomicBoolean(false);
			this.stopFlag = new AtomicBoolean(false);
			this.mFinished = new AtomicBoolean(false);
			this.isCatchException = new AtomicBoolean(false);
		}

		public int getFinishedBytes() {
			return this.mFinishedLength;
		}

		public long getStartIndex() {
			return this.mStartIndex;
		}

		public long getEndIndex() {
			return this.mEndIndex;
		}

		public boolean isFinished() {
			return mFinished.get();
		}

		public boolean isCatchException() {
			return isCatchException.get();
		}

		public boolean isStopped() {
			return stopFlag.get();
		}

		/**
		 * Called from download()'s polling thread: it sets stop, closes the stream so a blocked
		 * read returns, pauses 10 ms, then copies the byte count into the DownloadThread record
		 * that a resume reads.
		 */
		public void waitUntilStopSuccess() {
			if (isCatchException.get()) {
				stop.set(true);
				stopFlag.set(true);
			} else {
				stop.set(true);
				if (!stopFlag.get() || !isCatchException.get() || !isFinished()) {
					if (is != null) {
						try {
							is.close();
							is = null;
							stopFlag.set(true);
						} catch (IOException e) {
							// ignored, the stream may already be closed
						}
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// ignored
					}
				}
				if (threadMode != null) {
					threadMode.setFinished_Bytes(mFinishedLength);
				}
				stopFlag.set(true);
			}
		}

		@Override
		public void run() {
			// Each runnable allocates its own buffer, so segments share no read state.
			byte bBuffer[] = new byte[getBufSize()];
			URLConnection oURLCon;
			RandomAccessFile oRAFile = null;
			boolean completed = false;
			try {
				oURLCon = HttpProcess.getURLConnection(mFileURL);
				oURLCon.setAllowUserInteraction(true);
				/** 设置各线程下载的起始、结束位置. 不是总文件长度 */
				// 设置范围，格式为Range：bytes x - y; */
				oURLCon.setRequestProperty("Range", "bytes=" + mStartIndex + "-" + mEndIndex);
				// 使用java中的RandomAccessFile 对文件进行随机读写操作
				is = new BufferedInputStream(oURLCon.getInputStream());
				oRAFile = new RandomAccessFile(mFullFileName, "rw");
				// 设置开始写文件的位置
				oRAFile.seek(mStartIndex);

				// Segment length is end - start + 1; for 6..9 the loop runs until 4 bytes are
				// written.
				while (mFinishedLength < (mEndIndex - mStartIndex + 1)) {
					int iLen = is.read(bBuffer, 0, getBufSize());
					// An early end of stream is raised as an error so the partial count is saved
					// and the segment reads as stopped but unfinished.
					if (-1 == iLen) {
						throw new IOException("connection closed before segment end");
					}
					oRAFile.write(bBuffer, 0, iLen);
					mFinishedLength += iLen;
					// stop is checked only after a write, so a stop request takes effect once the
					// next read returns or the stream is closed.
					if (stop.get()) {
						// stopped before the segment was complete
						is.close();
						stopFlag.set(true);
						return;
					}
				}
				completed = true;
				mFinished.set(true);
			} catch (Exception e) {
				// On error the count is stored in the DownloadThread record, and isCatchException
				// makes download() see this segment as stopped but unfinished.
				L.wFrank(e);
				if (threadMode != null) {
					threadMode.setFinished_Bytes(mFinishedLength);
				}
				this.isCatchException.set(true);
				this.mFinished.set(false);
			} finally {
				if (oRAFile != null) {
					try {
						oRAFile.close();
					} catch (IOException e) {
						L.wFrank(e);
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						L.wFrank(e);
					}
				}
				// stopFlag turns true on every exit, including success; download() pairs it with
				// isFinished to tell early ends apart.
				stopFlag.set(true);
			}
			if (completed) {
				mFinished.set(true);
			}
		}
	}

	/**
	 * Fresh download with no separate full path, so sName serves as both write path and rename
	 * source.
	 */
	public boolean download(String fileId,String sURL, int threadCount, String sName, long contentLen,
			DownloadProgressTask task) {
		return download(fileId,sURL, threadCount, null, sName,  contentLen,
				task, false);
	}

	/**
	 * Stamps time, state and byte count on the record and clears the notification; a later resume
	 * starts from this record.
	 */
	private void suspendDownload(DownloadProgressTask task,DownloadMain downloadMain,
			int finishSize, int curState){
		downloadMain.setDownloadedTime(System.currentTimeMillis());
		downloadMain.setCurState(curState);
		downloadMain.setFinishSize(finishSize);
		if (task != null) {
			NotifyProgressUiUpdater notify = task.getBackgroudTask()
					.getNotifyUiUpdater();
			notify.clear();
			task.updateAllView();
		}
	}
	
	/**
	 * On a fresh start the thread count is clamped to 1..threadNums and probed for Range support;
	 * on resume the counts stay as given. In both cases the DownloadThread list for fileId must
	 * hold one entry per index, because each segment reads and updates its record.
	 */
	public boolean download(String fileId,String sURL, int threadCount, 
			String sFullFileNamePath,
			String sName,
			long contentLen, DownloadProgressTask task, boolean isContinue) {
		int finishedBytes = 0;
		Map<String, DownloadMain> unFinishedMap = DownloaderService.getUnFinishedMap();
		DownloadMain downloadMain = unFinishedMap.get(fileId);
		List<DownloadThread> threads = null;
		if (downloadMain != null){
			threads = DownloaderService.getThreadMap().get(downloadMain.getId());
		}

		// With no full path, the file is written directly at sName.
		if (sFullFileNamePath == null) {
			sFullFileNamePath = sName;
		}

		if (!isContinue) {
			if (threadCount > getThreadCount()) {
				threadCount = getThreadCount();
			}
			if (threadCount < 1) {
				threadCount = 1;
			}
			try {
				boolean bRet = HttpProcess.isSupportMultipleThreadDown(sURL);
				if (!bRet) {
					threadCount = 1;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				// A failed probe marks the record with state 4 and ends the download before any
				// segment starts.
				downloadMain.setCurState(4);
				return false;
			}
		}

		// The length is probed only when the caller passes 0 or less; total size and thread count
		// are stored on the record only in this case.
		if (contentLen <= 0) {
			try {
				contentLen = HttpProcess.getContentLength(sURL);
				if (contentLen <= 0) {
					downloadMain.setCurState(4);
					return false;
				}
				downloadMain.setTotalSize(contentLen);
				downloadMain.setThreadNum(threadCount);
			} catch (IOException e) {
				e.printStackTrace();
				downloadMain.setCurState(4);
				return false;
			}
		}
		// One pool thread per segment, so all segments run at once.
		ExecutorService oExecService = Executors.newFixedThreadPool(threadCount);

		try {
			// Example: 10 bytes over 3 threads gives l_size 3 and l_last 1, so the segments are
			// 0-2, 3-5 and 6-9, with the remainder going to the last one.
			long l_size = contentLen / threadCount;
			long l_last = contentLen % threadCount;
			List<DownloadRunnable> downloadThreads = new ArrayList<DownloadRunnable>();
			for (int iNum = 0; iNum < threadCount; iNum++) {
				long l_start;
				long l_end;
				long l_finished;
				if (!isContinue) {
					l_start = (iNum * l_size);
					if (iNum == (threadCount - 1)) {
						l_end = (((iNum + 1) * l_size) + l_last - 1);
					} else {
						l_end = (((iNum + 1) * l_size) - 1);
					}
					l_finished = 0;
				} else {
					// Resume starts after the bytes already written: start 400 with 100 done
					// resumes at 500, and the end stays the same.
					l_start = threads.get(iNum).getStart_tag()
							+ threads.get(iNum).getFinished_Bytes();
					l_end = threads.get(iNum).getEnd_tag();
					// A segment already complete gets no runnable.
					if (l_start > l_end) {
						continue;
					} else {
						l_finished = threads.get(iNum).getFinished_Bytes();
						// A zero count is read once more after a 500 ms pause before being used.
						if (l_finished == 0) {
							Thread.sleep(500);
							l_finished = threads.get(iNum).getFinished_Bytes();
						}
					}
				}
				// The record takes the new range and count before the runnable starts, so a stop
				// saves against the right start.
				DownloadThread threadMode = threads.get(iNum);
				threadMode.setStart_tag(l_start);
				threadMode.setEnd_tag(l_end);
				threadMode.setFinished_Bytes(l_finished);
				DownloadRunnable downloadThread =
								new DownloadRunnable(task, sURL, sFullFileNamePath, l_start, l_end,threadMode);
				oExecService.execute(downloadThread);
				downloadThreads.add(downloadThread);
			}
			int count = 0;
			int tempContinueFsize = 0;
			boolean bFinished = false;
			NotifyProgressUiUpdater notify = task.getBackgroudTask().getNotifyUiUpdater();

			// On resume the record's earlier total is the baseline that each pass adds runnable
			// counts to.
			if (isContinue) {
				tempContinueFsize = (int) downloadMain.getFinishSize();
				notify.setValue((int) contentLen, tempContinueFsize);
			}
			finishedBytes = tempContinueFsize;
			while (!bFinished) {
				boolean isCatchException = false;
				bFinished = true;
				// The total is rebuilt from the baseline on each pass, because each runnable
				// reports its own running count.
				finishedBytes = tempContinueFsize;

				for (DownloadRunnable dt : downloadThreads) {
					if (!dt.isFinished()) {
						bFinished = false;
					}
					// One segment that ended without finishing is enough to stop every segment and
					// suspend the whole download.
					if (dt.isStopped() && !dt.isFinished()) {
						isCatchException = true;
					}
					finishedBytes += dt.getFinishedBytes();
				}
				if (isCatchException) {
					finishedBytes = tempContinueFsize;
					for (DownloadRunnable dt : downloadThreads) {
						dt.waitUntilStopSuccess();
						finishedBytes += dt.getFinishedBytes();
					}
					// State 7 marks a suspend caused by a segment ending early.
					suspendDownload(task,
							            downloadMain,
							            finishedBytes,
							            7 );
					return false;
				}
				if (!bFinished) {
					// A user cancel stops all segments and saves state 1 with the bytes done so
					// far.
					if (task.getBackgroudTask().isCancelByUser()) {
						finishedBytes = tempContinueFsize;
						for (DownloadRunnable dt : downloadThreads) {
							dt.waitUntilStopSuccess();
							finishedBytes += dt.getFinishedBytes();
						}
						suspendDownload(task, downloadMain, 
								finishedBytes,1);
						return false;
					}
					// Every 10th pass, about once a second at a 100 ms sleep, the notification,
					// the record and the views are refreshed.
					if (count % 10 == 0) {
						notify.setInfo(mContext.getString(R.string.downloading_note) 
								           + FeUtil.getPrettyFileSize(finishedBytes)
								           + " / "
								           + FeUtil.getPrettyFileSize(contentLen));
						notify.setValue((int) contentLen, finishedBytes);
						count = 0;
						downloadMain.setFinishSize(finishedBytes);
						task.updateAllView();
					}
					count++;
					Thread.sleep(100);
				} else {
					break;
				}
			}
			// Shown only after every runnable reports finished.
			notify.setInfo(FeUtil.getPrettyFileSize(contentLen) 
					+ " / "
					+ FeUtil.getPrettyFileSize(contentLen));
			notify.setValue((int) contentLen, (int) contentLen);
			notify.setInfo(mContext.getString(R.string.download_statu_finished));
			
			long finishedTime = System.currentTimeMillis();
			downloadMain.setDownloadedTime(finishedTime);
			
			File file = new File(sFullFileNamePath);
			if (file!= null &&file.exists()) {
				downloadMain.setReasourceUrl(sURL);
				downloadMain.setDownloadedTime(finishedTime);
				String name = downloadMain.getFileName();
				downloadMain.setFileName(name);
				downloadMain.setTotalSize(contentLen);
				downloadMain.setFinishSize(contentLen);
				downloadMain.setCurState(2);
				downloadMain.setIsFinished(2);
				// FeUtil.isFileExit(sName) gives the target path; if the rename fails, the record
				// points at the path where the file was written.
				String savePath = FeUtil.isFileExit(sName);
				if (file.renameTo(new File(savePath))) {
					downloadMain.setSaveAsPath(savePath);
				} else {
					downloadMain.setSaveAsPath(sFullFileNamePath);
					savePath = sFullFileNamePath;
				}
				// The record moves from the unfinished map to the finished map, updataMain gets a
				// one-entry map, and the segment records and task entry are removed.
				Map<String, DownloadMain> finishedMap = new HashMap<String, DownloadMain>();
				finishedMap.put(fileId, downloadMain);
				DownloaderService.getFinishedMap().put(fileId, downloadMain);
				DownloaderService.updataMain(mContext, finishedMap);// 更新下载完成状态到统一文件表
				DownloaderService.getUnFinishedMap().remove(fileId);
				DownloaderService.getThreadMap().remove(fileId);
				DownloaderService.removeDownloadProgressTask(fileId);
				DownloaderService.getDeletThreadIdList().add(fileId);
				// The hash report uses the path where the file actually ended up.
				reportFileMD5Downloaded(sURL,savePath,(int) contentLen,name);
			} else {
				// A missing file after all segments finish is a failure with state 4.
				downloadMain.setCurState(4);
				return false;
			}
		} catch (Exception e) {
			L.wFrank(e);
			suspendDownload(task,
					            downloadMain,
					            finishedBytes,
					            4 );
			return false;
		} finally {
			oExecService.shutdown();
			task.updateAllView();
			DownloaderService.removeDownloadProgressTask(fileId);
		}
		return true;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		String downloadFileName = null;
		String temSavepath = DownloaderService.getTempSavePath();
		if (temSavepath == null) {
			FeUtil.showToast(mContext,  R.string.not_sdcard);
			return;
		}
		downloadFileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

		URL myUrl = null;
		try {
			myUrl = new URL(url);
		} catch (MalformedURLException e) {
			return;
		}
		String qstring = myUrl.getQuery();
		// Cleared first so keys from the previous URL cannot steer the branch; a URL with no query
		// keeps the earlier pkg and id values.
		mQueryMap.clear();
		if (qstring != null) {
			this.parseQueryString(qstring);
			Downloader.lastDownloadedApkName = mQueryMap.get("pkg");
			try {
				Downloader.lastDownloadedApkId = Integer.parseInt(mQueryMap.get("id"));
			} catch (NumberFormatException e) {
				Downloader.lastDownloadedApkId = 0;
			}
		}

		if ((mQueryMap == null)||(mQueryMap.size() == 0) ||(!mQueryMap.containsKey("filexpert"))) {
			// Registers the download with the service and returns the id under which the task is
			// stored.
			String sId = DownloaderService.setDataToMap("", url, downloadFileName, contentLength, false,
					threadNums, temSavepath);
			DownloadProgressTask task = new DownloadProgressTask(mContext, sId,
					url,
					contentLength,
					downloadFileName,
					false,
					temSavepath + "/" + downloadFileName,DownloaderService.getSavePath("") + "/" + downloadFileName);
			DownloaderService.setTaskMrg(sId, task);
			FeUtil.showToast(mContext, mContext.getString(R.string.download_statu_start));
		}else {
			// This branch only reports the package and opens a page for it; no file is fetched.
			if (mQueryMap.get("mk").equals("1")) {
				reportPackageDownloaded(Downloader.lastDownloadedApkId);
				if ((Downloader.lastDownloadedApkName.equals("com.valvolio.filexpert.donate"))&& FeUpdater.isDisChannelAmazon()) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.filexpert.donate"));
					FileLister.getInstance().startActivity(i);
				}else if ((Downloader.lastDownloadedApkName.equals("com.valvolio.filexpert.donate"))&& FeUpdater.isDisChannelTstore()) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://tsto.re/0000319778"));
					FileLister.getInstance().startActivity(i);
				} else if (FePackage.isPackageInstalled("com.android.vending",FileLister.getInstance().getPackageManager())) {
					String murl = "market://details?id="+ Downloader.lastDownloadedApkName;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(murl));
					FileLister.getInstance().startActivity(i);
				}
			} else {
				String sId = DownloaderService.setDataToMap("", url, downloadFileName, contentLength, false,
						threadNums, temSavepath);
				// The type 1 constructor derives the final path from the service save directory,
				// so a successful end sends the download report.
				DownloadProgressTask task = new DownloadProgressTask(mContext, sId,url, contentLength,downloadFileName,
						false,1,temSavepath + "/" + downloadFileName);
				DownloaderService.setTaskMrg(sId, task);
				FeUtil.showToast(mContext, mContext.getString(R.string.download_statu_start));
			}
		}
	}

}
