/*
 * Holds one album: its bucket id, display name, the files in it and its visit statistics.
 */
package obbetra.filexpert.dataprovider.clss.pic;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.dataprovider.FeLogicFile;

/**
 * 图片集合数据
 * */
public class GalleryEntity {

	public String forderId;
	public String folderName;
	public List<FeLogicFile> childFile;
    public ImageSortDataBin visitObject;


	public GalleryEntity(String forderId, String folderName, FeLogicFile file, ImageSortDataBin visitobj) {
		this.forderId = forderId;
		this.folderName = folderName;
		// The constructor's file becomes the first entry, so a new album is never empty; the view
		// provider reads element 0 as the thumbnail.
		this.childFile = new ArrayList<FeLogicFile>();
        this.visitObject = visitobj;
		this.childFile.add(file);
	}

	/**
	 * 添加一份文件
	 * @param file
	 * */
	public void addFile(FeLogicFile file) {
		this.childFile.add(file);
	}

	/**
	 * 移除一份文件
	 * @param file
	 * */
	public void removeFile(FeLogicFile file) {
		if(this.childFile.contains(file)) {
			this.childFile.remove(file);
		}
	}


	/**
	 * 替换旧文件
	 * @param oldFile 旧
	 * @param newFile 新文件
	 * */
	public void renameFile(FeLogicFile oldFile , FeLogicFile newFile) {
		// Adding before removing puts the new file at the end of the list, so the album's first
		// file, and with it the thumbnail, can change.
		addFile(newFile);
		removeFile(oldFile);
	}
}
