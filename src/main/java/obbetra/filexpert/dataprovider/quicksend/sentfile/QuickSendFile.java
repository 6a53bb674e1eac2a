package obbetra.filexpert.dataprovider.quicksend.sentfile;

/**
 * A file the user sent through quick send, as the server lists it: its ids, name, MIME type, size
 * (as the server writes it), date and download address.
 */
public class QuickSendFile {
	private String id;
	private String fid;
	private String fileName;
	private String mime;
	private String size;
	private Long date;
	private String selfUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public String getSelfUrl() {
		return selfUrl;
	}

	public void setSelfUrl(String selfUrl) {
		this.selfUrl = selfUrl;
	}
}
