package obbetra.filexpert.dataprovider.GCloud.vo;

/**
 * One row of the cloud backup's first page: a kind of backup (apps, pictures, ...) with how many
 * entries it holds and their total size.
 */
public class VOCloudBackUpBase {
	private int iconId;
	private String name;
	private int count;
	private long size;

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
