/* Stand-in for the Box Android library v1 (com.box.androidlib): the service it talks to is not rebuilt, so sign-in is cancelled and every account call fails with IOException. */
package com.box.androidlib.DAO;

public class BoxFile {
	private long id;
	private long folderId;
	private String fileName;
	private long size;

	public long getId() {
		return id;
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
