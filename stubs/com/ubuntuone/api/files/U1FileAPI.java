/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
package com.ubuntuone.api.files;

import com.ubuntuone.api.files.request.U1DownloadListener;
import com.ubuntuone.api.files.request.U1UploadListener;
import com.ubuntuone.api.files.util.U1CancelTrigger;
import com.ubuntuone.api.files.util.U1Failure;
import com.ubuntuone.api.files.util.U1RequestListener;
import com.ubuntuone.api.sso.authorizer.Authorizer;

import org.apache.http.client.HttpClient;

public class U1FileAPI {
	public U1FileAPI(String packageName, String version, HttpClient client, Authorizer authorizer) {
	}

	private static void fail(U1RequestListener<?> listener) {
		listener.onStart();
		listener.onUbuntuOneFailure(new U1Failure("Ubuntu One is not available", 0));
		listener.onFinish();
	}

	public void getVolumes(U1RequestListener.U1VolumeRequestListener listener) {
		fail(listener);
	}

	public void listDirectory(String resourcePath, U1RequestListener.U1NodeRequestListener listener) {
		fail(listener);
	}

	public void deleteNode(String resourcePath, U1RequestListener.U1NodeRequestListener listener) {
		fail(listener);
	}

	public void moveNode(String resourcePath, String newPath, U1RequestListener.U1NodeRequestListener listener) {
		fail(listener);
	}

	public void makeDirectory(String resourcePath, U1RequestListener.U1NodeRequestListener listener) {
		fail(listener);
	}

	public void downloadFile(String resourcePath, String destPath, U1DownloadListener listener,
			U1CancelTrigger trigger) {
		listener.onUbuntuOneFailure(new U1Failure("Ubuntu One is not available", 0));
	}

	public void uploadFile(String path, String contentType, String resourcePath, boolean makeParents,
			boolean isPublic, U1UploadListener listener, U1CancelTrigger trigger) {
		listener.onUbuntuOneFailure(new U1Failure("Ubuntu One is not available", 0));
	}
}
