package com.valvolio.mediaserver;

/**
 * size and duration are kept as strings and written into the DIDL text unchanged.
 */
public class MediaInfo {
	public String id;
	public String parentId;
	public String pnpClsName;
	public String title;
	public String creator;
	public String artist;
	public String album;
	public String mime;
	public String size;
	public String duration;

	/**
	 * pnpClsName is not a parameter. It is always derived from parentId, which must be non-null.
	 */
	public MediaInfo(String i, String pid, String t, String cr, String ar,
			String al, String mi, String s, String d) {
		id = i;
		parentId = pid;
		title = t;
		creator = cr;
		artist = ar;
		album = al;
		mime = mi;
		size = s;
		duration = d;
		determinPnpClassName();
	}

	/**
	 * "1" is video, "2" is music, "3" is image, and anything else falls back to a generic Item.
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
