/* Stand-in for the Box Android library v1 (com.box.androidlib): the download and upload addresses, settings that runs and tests point at this machine. */
package com.box.androidlib.Utils;

import java.net.URI;

public class BoxConfig {
	private static final BoxConfig INSTANCE = new BoxConfig();

	/** Settings: runs and tests point them at this machine. */
	public static String DOWNLOAD_URL = "https://www.box.net/api/1.0/download";
	public static String UPLOAD_URL = "https://upload.box.net/api/1.0/upload";

	private BoxConfig() {
	}

	public static BoxConfig getInstance() {
		return INSTANCE;
	}

	public String getDownloadUrlScheme() {
		return URI.create(DOWNLOAD_URL).getScheme();
	}

	public String getDownloadUrlAuthority() {
		return URI.create(DOWNLOAD_URL).getRawAuthority();
	}

	public String getDownloadUrlPath() {
		return URI.create(DOWNLOAD_URL).getPath();
	}

	public String getUploadUrlScheme() {
		return URI.create(UPLOAD_URL).getScheme();
	}

	public String getUploadUrlAuthority() {
		return URI.create(UPLOAD_URL).getRawAuthority();
	}

	public String getUploadUrlPath() {
		return URI.create(UPLOAD_URL).getPath();
	}
}
