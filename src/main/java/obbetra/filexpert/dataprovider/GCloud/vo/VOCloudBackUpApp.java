package obbetra.filexpert.dataprovider.GCloud.vo;

import java.util.List;

/**
 * A backed-up application: its apk (the inherited url and size), its data archive, and the
 * other backed-up versions of the same package grouped under the first one.
 */
public class VOCloudBackUpApp extends VOCloudBackUpType {
	private String packageName;
	private String versionName;
	private int versionCode;
	private String dataUrl;
	private long dataSize;
	private List<VOCloudBackUpApp> apps;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public long getDataSize() {
		return dataSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public List<VOCloudBackUpApp> getApps() {
		return apps;
	}

	public void setApps(List<VOCloudBackUpApp> apps) {
		this.apps = apps;
	}
}
