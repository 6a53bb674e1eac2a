package com.valvolio.downloader;

import java.io.Serializable;

/**
 * One download to queue: handed to DownloaderService.enqueueRequest directly or as the "data" extra
 * of the service's start intent. An empty file name is taken from the URL; an empty save dir means
 * default storage; a thread count below 1 means the default setting.
 */
public class DownloadRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String url;
	private int threadCount;
	private long length;
	private String saveDir;
	private boolean resume;
	private boolean singleThread;
	private boolean autoStart;
	private String taskId;

	public DownloadRequest(String fileName, String url) {
		this.fileName = fileName;
		this.url = url;
	}

	public DownloadRequest(String fileName, String url, int threadCount, long length,
			String saveDir, boolean resume, boolean singleThread, boolean autoStart, String taskId) {
		this(fileName, url);
		this.threadCount = threadCount;
		this.length = length;
		this.saveDir = saveDir;
		this.resume = resume;
		this.singleThread = singleThread;
		this.autoStart = autoStart;
		this.taskId = taskId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	/** The file's size, as the gallery knows it: the same value as the length. */
	public void setSize(long size) {
		this.length = size;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public boolean isResume() {
		return resume;
	}

	public void setResume(boolean resume) {
		this.resume = resume;
	}

	public boolean isSingleThread() {
		return singleThread;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
