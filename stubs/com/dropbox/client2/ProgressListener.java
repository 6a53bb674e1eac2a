/* Stand-in for the Dropbox SDK v1 (com.dropbox.client2): that API is retired, so no sign-in succeeds and every call fails with DropboxException. */
package com.dropbox.client2;

public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);
}
