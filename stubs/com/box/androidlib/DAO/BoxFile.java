/* Stand-in for the Box Android library v1 (com.box.androidlib): a file as BoxSynchronous.getAccountTree reads it. */
package com.box.androidlib.DAO;

public class BoxFile {
	private long id;
	private long folderId;
	private String fileName;
	private long size;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getFolderId() {
		return folderId;
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getSize() {
		return size;
	}
}
