/*
 * Holds the mutable state of one sync run for a pair: its identity and paths, network choice and
 * state code, per-kind file counters, byte total and timing. SyncManager creates and registers
 * tasks, copies the counters into history rows, and compares the done and failed counts to decide
 * when a run can close. reset clears everything except in a task in state 102, and start resets
 * before stamping a new start time.
 */
package obbetra.filexpert.presenter.sync;

import java.util.concurrent.atomic.AtomicInteger;

public class SyncTask
{
	private int accountId;
	private int localDeleteFiles = 0;
	/**
	 * Kept atomic, like failedCount, and compared with it in SyncManager.onFileProcessed to close
	 * the run.
	 */
	private AtomicInteger doneCount = new AtomicInteger(0);
	private int errorCount = 0;
	private int cloudDeleteFiles = 0;
	private boolean finished = false;
	private int network;
	private int retryCount = 0;
	private int retryTimes = 0;
	private int downloadFiles = 0;
	private long startTime;
	private AtomicInteger failedCount = new AtomicInteger(0);
	private int dataId;
	private long lastTime;
	private String localFile;
	private long progressBytes = 0L;
	private String statusText = "";
	private int state;
	private int uploadFiles = 0;
	private long totalBytes = 0L;
	private String netUri;
	private long startMillis = 0L;

	public int getDataId()
	{
		return dataId;
	}

	public void setDataId(int dataId)
	{
		this.dataId = dataId;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setLocalFile(String localFile)
	{
		this.localFile = localFile;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	public int getAccountId()
	{
		return accountId;
	}

	public void setAccountId(int accountId)
	{
		this.accountId = accountId;
	}

	/**
	 * Accumulates into totalBytes, which saveHistory stores and reset returns to 0.
	 */
	public void addBytes(long bytes)
	{
		totalBytes = bytes + totalBytes;
	}

	public void setNetUri(String netUri)
	{
		this.netUri = netUri;
	}

	public String getLocalFile()
	{
		return localFile;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public void setStartMillis(long startMillis)
	{
		this.startMillis = startMillis;
	}

	public void setStatusText(String statusText)
	{
		this.statusText = statusText;
	}

	public String getNetUri()
	{
		return netUri;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	public void setLastTime(long lastTime)
	{
		this.lastTime = lastTime;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setNetwork(int network)
	{
		this.network = network;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public long getLastTime()
	{
		return lastTime;
	}

	public int getNetwork()
	{
		return network;
	}

	public String getStatusText()
	{
		return statusText;
	}

	/**
	 * Because reset leaves a task in state 102 untouched, starting a running task keeps its
	 * counters but still takes the new network and start time. startTime and startMillis get the
	 * same instant.
	 */
	public void start(int network)
	{
		reset();
		this.network = network;
		startTime = SyncUtils.currentMillis();
		startMillis = startTime;
	}

	public long getTotalBytes()
	{
		return totalBytes;
	}

	public int getUploadFiles()
	{
		return uploadFiles;
	}

	public void addUploadFile()
	{
		uploadFiles = 1 + uploadFiles;
	}

	public int getCloudDeleteFiles()
	{
		return cloudDeleteFiles;
	}

	public void addCloudDeleteFile()
	{
		cloudDeleteFiles = 1 + cloudDeleteFiles;
	}

	public int getDownloadFiles()
	{
		return downloadFiles;
	}

	public void addDownloadFile()
	{
		downloadFiles = 1 + downloadFiles;
	}

	public int getLocalDeleteFiles()
	{
		return localDeleteFiles;
	}

	public void addLocalDeleteFile()
	{
		localDeleteFiles = 1 + localDeleteFiles;
	}

	public int getErrorCount()
	{
		return errorCount;
	}

	public void incrementError()
	{
		errorCount = 1 + errorCount;
	}

	public int getState()
	{
		return state;
	}

	/** State 106 is a cancelled task: UploadTask sends nothing for it and SyncService keeps it. */
	public boolean isCancelled()
	{
		return state == 106;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public int getRetryTimes()
	{
		return retryTimes;
	}

	public void incrementRetry()
	{
		// SyncService's timer calls this once a second while the sync runs, so retryTimes is its
		// duration in seconds.
		retryTimes = 1 + retryTimes;
	}

	/**
	 * The result code of one file. Code 14 is a file over the size limit: retryCount counts them,
	 * and SyncService offers SyncStartGuideActivity when any were left out.
	 */
	public void setStatus(int code)
	{
		if (code == 14)
			retryCount = 1 + retryCount;
	}

	public long getStartMillis()
	{
		return startMillis;
	}

	public int getDoneCount()
	{
		return doneCount.get();
	}

	public void incrementDone()
	{
		doneCount.incrementAndGet();
	}

	public int getFailedCount()
	{
		return failedCount.get();
	}

	public void incrementFailed()
	{
		failedCount.incrementAndGet();
	}

	// A running task (state 102) keeps its counters.
	public void reset()
	{
		// Fresh AtomicInteger objects replace the done and failed counters below instead of being
		// set to 0.
		if (state != 102)
		{
			startTime = -1L;
			statusText = "";
			totalBytes = 0L;
			progressBytes = 0L;
			uploadFiles = 0;
			cloudDeleteFiles = 0;
			downloadFiles = 0;
			localDeleteFiles = 0;
			errorCount = 0;
			retryCount = 0;
			state = 104;
			finished = false;
			startMillis = 0L;
			retryTimes = 0;
			doneCount = new AtomicInteger(0);
			failedCount = new AtomicInteger(0);
		}
	}

	/**
	 * Stamps startMillis only when it is 0, the value after construction or reset, so an earlier
	 * stamp from createTask or start is kept.
	 */
	public void initStartMillis()
	{
		if (startMillis == 0L)
			startMillis = SyncUtils.currentMillis();
	}
}
