package obbetra.filexpert.dataprovider.GCloud.vo;

import java.util.Date;

/**
 * One backed-up entry of the cloud backup list, as the server's list answer describes it.
 */
public class VOCloudBackUpType {
	private String id;
	private String name;
	private String url;
	private String iconUrl;
	private Date date;
	private long size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
