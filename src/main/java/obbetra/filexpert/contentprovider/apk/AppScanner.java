package obbetra.filexpert.contentprovider.apk;

import android.database.Cursor;

import java.io.File;

/** An apk file the search found, and what the package manager tells of it. */
class AppScanner {
	long size;
	private final String path;
	private final String title;
	private final long lastModified;
	private String label;
	private String packageName;
	private int versionCode;
	private String versionName;
	private int installState = 1;
	private int installedVersionCode;

	/** From a row of the search provider (_data, title, _size, date_modified). */
	AppScanner(ApkContentProvider provider, Cursor cursor) {
		path = cursor.getString(cursor.getColumnIndex("_data"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		size = cursor.getLong(cursor.getColumnIndex("_size"));
		lastModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
	}

	/** True while the file is still there. */
	boolean isValid() {
		return path != null && new File(path).isFile();
	}

	String getPath() {
		return path;
	}

	String getTitle() {
		return title;
	}

	/** The app's name when the package manager could read it, else the file's. */
	String getDisplayName() {
		return label != null ? label : title;
	}

	long getSize() {
		return size;
	}

	long getLastModified() {
		return lastModified;
	}

	void setLabel(String label) {
		this.label = label;
	}

	String getPackageName() {
		return packageName;
	}

	void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	int getVersionCode() {
		return versionCode;
	}

	void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	String getVersionName() {
		return versionName;
	}

	void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/** 0 installed at this or a later version, 1 not installed, 2 an older version installed. */
	int getInstallState() {
		return installState;
	}

	void setInstallState(int installState) {
		this.installState = installState;
	}

	int getInstalledVersionCode() {
		return installedVersionCode;
	}

	void setInstalledVersionCode(int installedVersionCode) {
		this.installedVersionCode = installedVersionCode;
	}
}
