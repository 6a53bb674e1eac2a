package com.valvolio.downloader;

/**
 * One file of the offline-download list that the server keeps for the user: its id and address,
 * name, size, the time it was downloaded and its status (1: downloaded, ready to fetch).
 */
public class OffLineData {
	private String id;
	private String url;
	private String fileName;
	private long fileSize;
	private long downloadedTime;
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadedTime() {
		return downloadedTime;
	}

	public void setDownloadedTime(long downloadedTime) {
		this.downloadedTime = downloadedTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
