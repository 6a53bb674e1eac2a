/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its vendored ApiHandle uses. */
package com.sybedor.openapi.hook;

/** Told how far a download has come. */
public interface DownloadListener {
	void onProgress(long done, long total);
}
