/*
 * Groups files under a folder id and name, together with that folder's visit data. The constructor
 * adds its file argument right away, so a new entity always holds one entry, and that entry is
 * null for the YouTube entry.
 */
package obbetra.filexpert.dataprovider.clss.video;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.dataprovider.FeLogicFile;

public class VideoEntity {
	public String forderId;
	public String folderName;
	public List<FeLogicFile> childFile;
	public VideoSortDataBin visitObject;

	public VideoEntity(String firstId, String firstName, FeLogicFile file,
			VideoSortDataBin visitObject) {
		this.forderId = firstId;
		this.folderName = firstName;
		childFile = new ArrayList<FeLogicFile>();
		this.visitObject = visitObject;

		childFile.add(file);
	}

	public void addFile(FeLogicFile file) {
		childFile.add(file);
	}

	public void removeFile(FeLogicFile file) {
		if (childFile.contains(file)) {
			childFile.remove(file);
		}

	}

	/**
	 * The new file is added before the old one is removed. If the two are equal, the size stays
	 * the same, because remove drops only the first match.
	 */
	public void renameFile(FeLogicFile oldFile, FeLogicFile newFile) {
		addFile(newFile);
		removeFile(oldFile);
	}

}
