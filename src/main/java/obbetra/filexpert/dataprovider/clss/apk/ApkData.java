package obbetra.filexpert.dataprovider.clss.apk;

/**
 * What the APK page knows of one package file: the file, and the package parsed from it with the
 * version installed on the device.
 */
public class ApkData {
	private String fileName;
	private String filePath;
	private long size;
	private long lastModified;
	private String apkName;
	private String packageName;
	private int versionCode;
	private String versionName;
	private boolean installed;
	private int installedVersionCode;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public int getInstalledVersionCode() {
		return installedVersionCode;
	}

	public void setInstalledVersionCode(int installedVersionCode) {
		this.installedVersionCode = installedVersionCode;
	}
}
