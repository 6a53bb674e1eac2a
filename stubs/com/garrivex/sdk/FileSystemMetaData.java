/* Stand-in for the garrivex cloud SDK (com.garrivex.sdk): the metadata of a file or folder, which its vendored sources read from JSON. */
package com.garrivex.sdk;

import java.util.List;

/** A file or folder as the server describes it; a folder's listing is its content. */
public class FileSystemMetaData {
	private int bytes;
	private String type;
	private boolean deleted;
	private int version;
	private String path;
	private String modified;
	private String root;
	private String mimeType;
	private List<FileSystemMetaData> content;

	public int getBytes() {
		return bytes;
	}

	public void setBytes(int bytes) {
		this.bytes = bytes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public List<FileSystemMetaData> getContent() {
		return content;
	}

	public void setContent(List<FileSystemMetaData> content) {
		this.content = content;
	}
}
