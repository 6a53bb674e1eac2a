/* Stand-in for the Box Android library v1 (com.box.androidlib): the service it talks to is not rebuilt, so sign-in is cancelled and every account call fails with IOException. */
package com.box.androidlib.Utils;

public class BoxConfig {
	private static final BoxConfig INSTANCE = new BoxConfig();

	private BoxConfig() {
	}

	public static BoxConfig getInstance() {
		return INSTANCE;
	}

	public String getDownloadUrlScheme() {
		return "https";
	}

	public String getDownloadUrlAuthority() {
		return "www.box.net";
	}

	public String getDownloadUrlPath() {
		return "/api/1.0/download";
	}

	public String getUploadUrlScheme() {
		return "https";
	}

	public String getUploadUrlAuthority() {
		return "upload.box.net";
	}

	public String getUploadUrlPath() {
		return "/api/1.0/upload";
	}
}
