/* Stand-in for the Microsoft Live SDK (com.microsoft.live): sign-in is not rebuilt, so initialize and login report onAuthError and every call of the connect client fails with LiveOperationException. */
package com.microsoft.live;

import java.io.InputStream;

public class LiveDownloadOperation {
	private final InputStream stream;

	LiveDownloadOperation(InputStream stream) {
		this.stream = stream;
	}

	public InputStream getStream() {
		return stream;
	}
}
