/* Stand-in for the Ubuntu One API library (com.ubuntuone.api); the service is closed: sign-in never succeeds and file calls fail. */
package com.ubuntuone.api.files.model;

public class U1Node {
	protected String name;
	protected String kind;
	protected String path;
	protected String resourcePath;
	protected Boolean isLive = Boolean.TRUE;

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public String getPath() {
		return path;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public Boolean getIsLive() {
		return isLive;
	}
}
