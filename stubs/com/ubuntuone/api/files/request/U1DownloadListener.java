/* Stand-in for the Ubuntu One API library (com.ubuntuone.api): a class its file API U1FileAPI uses. */
package com.ubuntuone.api.files.request;

import com.ubuntuone.api.files.util.U1Failure;

public abstract class U1DownloadListener {
	public void onSuccess() {
	}

	public void onFailure(U1Failure failure) {
	}

	public void onUbuntuOneFailure(U1Failure failure) {
	}
}
