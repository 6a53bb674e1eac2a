/* Stand-in for the Baidu cloud disk SDK (com.baidu.clouddriveapi): a class its vendored BaiduDiskAPI uses. */
package com.baidu.clouddriveapi.oauth;

/** The signed-in user's access token, sent with every call. */
public class BaiduOAuth {
	private String accessToken;

	public BaiduOAuth(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
