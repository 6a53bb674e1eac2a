/*
 * Builds the absolute endpoint URLs the SDK calls. All of them except the authorize page share one
 * HTTPS base made of a fixed host, port 443 and the V_PATH version prefix. Operations on a single
 * file put the root and the file path into the URL itself: the root is encoded as one segment and
 * the path goes through HttpUtil's file-path encoder. The other operations return a bare endpoint
 * that carries no per-call data. Every method is static and the class keeps no state.
 */
package com.garrivex.sdk.util;

import com.garrivex.sdk.exception.ApiException;

/**
 * url builder
 */
public class UrlBuilder {
	/**
	 * Version prefix appended by getBaseUrl, so changing it moves every API endpoint at once,
	 * though not the authorize page.
	 */
	private static final String V_PATH = "3p/v1";

	private static String getBaseUrl() {
		return "https://api-3p.garrivex.com:443/" + V_PATH;
	}

	public static String getOauthVersion() {
		return "1.0";
	}

	public static String getRequestToken() {
		return getBaseUrl() + "/oauth/request_token";
	}

	public static String getAuthorize(String requestToken, String callBackUrl) throws ApiException {
		// With a null callBackUrl only oauth_token is sent; otherwise oauth_callback comes first.
		// Both values are URL-encoded, so a callback that contains its own "?" or "&" cannot break
		// the query. This page is on a different host from getBaseUrl.
		return callBackUrl == null ? "https://www.garrivex.com/oauth/v1/authorize?oauth_token=" + HttpUtil.urlEncode(requestToken) : "https://www.garrivex.com/oauth/v1/authorize?oauth_callback="
				+ HttpUtil.urlEncode(callBackUrl) + "&oauth_token=" + HttpUtil.urlEncode(requestToken);
	}

	public static String getAccessToken() {
		return getBaseUrl() + "/oauth/access_token";
	}

	public static String getAccountInfo() {
		return getBaseUrl() + "/account/info";
	}

	public static String getCopy() {
		return getBaseUrl() + "/fs/copy";
	}

	public static String getCreateFolder() {
		return getBaseUrl() + "/fs/create_folder";
	}

	public static String getDelete() {
		return getBaseUrl() + "/fs/delete";
	}

	public static String getDelShareableLink(String root, String path) throws ApiException {
		// The root and the path are encoded differently; for example, root "r" and path "a/b" give
		// the base, then "/share/del_shareable_link/r/", then whatever urlEncodeFilePath makes of
		// "a/b".
		return getBaseUrl() + "/share/del_shareable_link/" + HttpUtil.urlEncode(root) + "/" + HttpUtil.urlEncodeFilePath(path);
	}

	public static String getDownload(String root, String path) throws ApiException {
		return getBaseUrl() + "/fs/download/" + HttpUtil.urlEncode(root) + "/" + HttpUtil.urlEncodeFilePath(path);
	}

	public static String getShareableLink(String root, String path) throws ApiException {
		return getBaseUrl() + "/share/get_shareable_link/" + HttpUtil.urlEncode(root) + "/" + HttpUtil.urlEncodeFilePath(path);
	}

	public static String getListFile(String root, String path) throws ApiException {
		return getBaseUrl() + "/fs/list/" + HttpUtil.urlEncode(root) + "/" + HttpUtil.urlEncodeFilePath(path);
	}

	public static String getMove() {
		return getBaseUrl() + "/fs/move";
	}

	public static String getRename() {
		return getBaseUrl() + "/fs/rename";
	}

	public static String getRestore(String root, String path) throws ApiException {
		String url = getBaseUrl() + "/fs/restore";
		return url;
	}

	public static String getSearch(String root, String path) throws ApiException {
		return getBaseUrl() + "/fs/search/" + HttpUtil.urlEncode(root) + "/" + HttpUtil.urlEncodeFilePath(path);
	}

	public static String getUpload(String root, String path) throws ApiException {
		return getBaseUrl() + "/fs/upload/" + HttpUtil.urlEncode(root) + "/" + HttpUtil.urlEncodeFilePath(path);
	}

	public static String getVersions(String root, String path) throws ApiException {
		return getBaseUrl() + "/fs/versions/" + HttpUtil.urlEncode(root) + "/" + HttpUtil.urlEncodeFilePath(path);
	}

	public static String getUnlink() throws ApiException {
		return getBaseUrl() + "/comp/unlink";
	}

}
