/* Stand-in for the KDrive open API SDK (com.sybedor.openapi): a class its vendored ApiHandle uses. */
package com.sybedor.openapi.hook;

/** Told how far an upload has come. */
public interface UploadListener {
	void onProgress(long done, long total);
}
