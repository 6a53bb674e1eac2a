/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
package com.ubuntuone.api.files.model;

public class U1Volume {
	protected String path;
	protected String nodePath;

	public String getPath() {
		return path;
	}

	public String getNodePath() {
		return nodePath;
	}
}
