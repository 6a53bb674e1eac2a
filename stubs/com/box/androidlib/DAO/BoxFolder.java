/* Stand-in for the Box Android library v1 (com.box.androidlib): the service it talks to is not rebuilt, so sign-in is cancelled and every account call fails with IOException. */
package com.box.androidlib.DAO;

import java.util.ArrayList;
import java.util.List;

public class BoxFolder {
	private long id;
	private String folderName;
	private String path;
	private long size;
	private final List<BoxFolder> folders = new ArrayList<BoxFolder>();
	private final List<BoxFile> files = new ArrayList<BoxFile>();

	public long getId() {
		return id;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public List<? extends BoxFolder> getFoldersInFolder() {
		return folders;
	}

	public List<? extends BoxFile> getFilesInFolder() {
		return files;
	}
}
