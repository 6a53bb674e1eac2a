package com.baidu.clouddriveapi;

public abstract class StatusListner {
	public abstract void onProgress(long bytesWritten, long bytesTotal);

	/**
	 * whether or not continue the request process
	 * @return true to continue
	 */
	public boolean toContinue() {
		// By default the request is never cancelled. Override this to return false to stop it.
		return true;
	}

	/**
	 * notify how often the listener wants to receive onProgress
	 */
	public long progressInterval() {
		return Common.PROGRESS_UPDATE_INTERVAL;
	}
}
