/* Stand-in for the Ubuntu One API library (com.ubuntuone.api): a class its file API U1FileAPI uses. */
package com.ubuntuone.api.files.util;

import com.ubuntuone.api.files.model.U1Node;
import com.ubuntuone.api.files.model.U1Volume;

public abstract class U1RequestListener<T> {
	public void onStart() {
	}

	public void onFinish() {
	}

	public abstract void onSuccess(T result);

	public void onFailure(U1Failure failure) {
	}

	public void onUbuntuOneFailure(U1Failure failure) {
	}

	public abstract static class U1VolumeRequestListener extends U1RequestListener<U1Volume> {
	}

	public abstract static class U1NodeRequestListener extends U1RequestListener<U1Node> {
	}
}
