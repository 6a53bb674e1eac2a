/*
 * Holds the descriptive fields of one media file used to build DIDL-Lite metadata, with the UPnP
 * item class derived once from the parent id in the constructor.
 */
package com.valvolio.mediaserver;

public class MediaInfo {
	public String id;
	public String parentId;
	public String pnpClsName;
	public String title;
	public String creator;
	public String artist;
	public String album;
	public String mime;
	/**
	 * Size and duration stay strings and are copied unchanged into the metadata attributes.
	 */
	public String size;
	public String duration;

	public MediaInfo(String id, String parentId, String title, String creator, String artist,
			String album, String mime, String size, String duration) {
		this.id = id;
		this.parentId = parentId;
		this.title = title;
		this.creator = creator;
		this.artist = artist;
		this.album = album;
		this.mime = mime;
		this.size = size;
		this.duration = duration;
		determinPnpClassName();
	}

	/**
	 * Parent ids "1", "2" and "3" map to video, music and image; any other id gets the generic
	 * Item. parentId must be non-null, and the class is not recomputed if parentId changes later.
	 */
	private void determinPnpClassName() {
		if (parentId.equals("3")) {
			pnpClsName = "org.teleal.cling.support.model.item.ImageItem";
		} else if (parentId.equals("2")) {
			pnpClsName = "org.teleal.cling.support.model.item.MusicTrack";
		} else if (parentId.equals("1")) {
			pnpClsName = "org.teleal.cling.support.model.item.VideoItem";
		} else {
			pnpClsName = "org.teleal.cling.support.model.item.Item";
		}
	}
};
