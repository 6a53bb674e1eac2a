/* Stand-in for the Box Android library v1 (com.box.androidlib): a folder as BoxSynchronous.getAccountTree reads it. */
package com.box.androidlib.DAO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BoxFolder {
	private long id;
	private String folderName;
	private String path;
	private long size;
	private final List<BoxFolder> folders = new ArrayList<BoxFolder>();
	private final List<BoxFile> files = new ArrayList<BoxFile>();

	public static BoxFolder fromJson(JSONObject o) {
		BoxFolder folder = new BoxFolder();
		folder.id = o.optLong("id");
		folder.folderName = o.optString("name");
		folder.path = o.optString("path", null);
		JSONArray folders = o.optJSONArray("folders");
		for (int i = 0; folders != null && i < folders.length(); i++) {
			folder.folders.add(fromJson(folders.optJSONObject(i)));
		}
		JSONArray files = o.optJSONArray("files");
		for (int i = 0; files != null && i < files.length(); i++) {
			BoxFile file = new BoxFile();
			file.setFileName(files.optJSONObject(i).optString("name"));
			file.setFolderId(folder.id);
			file.setId(files.optJSONObject(i).optLong("id"));
			file.setSize(files.optJSONObject(i).optLong("size"));
			folder.files.add(file);
			folder.size += file.getSize();
		}
		return folder;
	}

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
