/* Stand-in for the Ubuntu One API library (com.ubuntuone.api): a class its file API U1FileAPI uses. */
package com.ubuntuone.api.files.model;

public class U1File extends U1Node {
	protected Long size;

	public Long getSize() {
		return size;
	}
}
