/*
 * Plain holder for one file's download task, one field per main-table column.
 * DownloadDatabaseHelper fills it from cursor rows and writes every field back, using id as the
 * key both for row updates and for the maps it returns.
 */
package com.valvolio.downloader;

public class DownloadMain {

	/**
	 * String key matched by updateDownloadMain and deleteMainById, and used as the map key in the
	 * list queries.
	 */
	private String id;// file id
	private String reasourceUrl; // 资源下载地址
	private String saveAsPath; // 另存为路径
	private String fileName; // 文件名称
	private long totalSize; // 文件总的大小
	private long finishSize; // 文件已经下载大小。
	private long downloadedTime; // 文件已经下载耗时。
	private String file_Md5;
	/**
	 * Written on first insert only when thread rows accompany the task, but always written by
	 * updateDownloadMain.
	 */
	private int threadNum; // 每个下载文件开启线程数。
	/**
	 * Takes a Bean STATE_ code.
	 */
	private int curState; // 文件当前状态。

	/**
	 * Also takes a Bean STATE_ code, and it is this field, not curState, that the helper's list
	 * queries filter on.
	 */
	private int isFinished; // 该文件是否已经下载完成.

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReasourceUrl() {
		return reasourceUrl;
	}

	public void setReasourceUrl(String reasourceUrl) {
		this.reasourceUrl = reasourceUrl;
	}

	public String getSaveAsPath() {
		return saveAsPath;
	}

	public void setSaveAsPath(String saveAsPath) {
		this.saveAsPath = saveAsPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getFinishSize() {
		return finishSize;
	}

	public void setFinishSize(long finishSize) {
		this.finishSize = finishSize;
	}

	public long getDownloadedTime() {
		return downloadedTime;
	}

	public void setDownloadedTime(long downloadedTime) {
		this.downloadedTime = downloadedTime;
	}

	public int getThreadNum() {
		return threadNum;
	}

	public int getCurState() {
		return curState;
	}

	public void setCurState(int curState) {
		this.curState = curState;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public String getFile_Md5() {
		return file_Md5;
	}

	public void setFile_Md5(String file_Md5) {
		this.file_Md5 = file_Md5;
	}

	public int getIsFinished() {
		return isFinished;
	}

	public void setIsFinished(int isFinished) {
		this.isFinished = isFinished;
	}

}
