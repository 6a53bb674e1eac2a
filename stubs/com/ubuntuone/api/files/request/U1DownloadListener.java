/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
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
