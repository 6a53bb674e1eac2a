/* Stand-in for Cling 1.x UPnP (org.teleal.cling / org.teleal.common): UPnP on loopback only (transport/LoopbackRouter serves local devices, the control point searches and calls 127.0.0.1); model classes hold data. */
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class Res {
	private final MimeType mimeType;
	private final Long size;
	private final String value;
	private String duration;
	private String resolution;

	public Res(MimeType mimeType, Long size, String value) {
		this.mimeType = mimeType;
		this.size = size;
		this.value = value;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public Long getSize() {
		return size;
	}

	public String getDuration() {
		return duration;
	}

	public String getValue() {
		return value;
	}
}
