package obbetra.filexpert.dataprovider.quicksend.receivefile;

/**
 * A file sent to the user through quick send, as the server lists it: its ids, name, MIME type,
 * size (as the server writes it), date, sender, download address, and whether it was downloaded.
 */
public class QuickSendReceiveFile {

	/** The "DownLoad" value of a file not downloaded yet. */
	public static final int DOWNLOAD_NOT_READ = 0;
	/** The "DownLoad" value of a file already downloaded. */
	public static final int DOWNLOAD_READ = 1;

	private String id;
	private String fid;
	private String fileName;
	private String mime;
	private String size;
	private Long date;
	private String from;
	private String selfUrl;
	private int download = DOWNLOAD_NOT_READ;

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

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSelfUrl() {
		return selfUrl;
	}

	public void setSelfUrl(String selfUrl) {
		this.selfUrl = selfUrl;
	}

	public int getDownload() {
		return download;
	}

	public void setDownload(int download) {
		this.download = download;
	}
}
