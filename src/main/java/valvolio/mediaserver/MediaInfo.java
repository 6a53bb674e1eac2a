/*
 * Holds one media item's metadata as strings and, from parentId, derives the Cling item class name
 * that getMetaData writes into upnp:class.
 */
package valvolio.mediaserver;

/**
 * DTO for media information it's used to storing metadata and DLNA item's class
 * determining.
 */
public class MediaInfo {
	public String id;
	public String parentId;

	public String title;
	public String creator;
	public String artist;
	public String album;
	public String mime;// or Mime_type
	/**
	 * Size and duration are kept as strings and written as given into the DIDL-Lite res
	 * attributes.
	 */
	public String size;
	public String duration;
	public String pnpClsName;

	public MediaInfo(String id, String parentId, String title, String creator, String artist, String album, String mime,
			String size, String duration) {
		super();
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
	 * parentId must be non-null. "3" maps to ImageItem, "2" to MusicTrack, "1" to VideoItem, and
	 * any other value to Item; for example, "2" gives MusicTrack.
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
}
