/*
 * Removes the shareable link of a file with a signed POST whose target URL is built from root and
 * path and that carries no form parameters. The reply is read only for its status, so the Void
 * result is never set.
 */
package com.garrivex.sdk.file;

import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.TokenPair;
import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.util.HttpUtil;
import com.garrivex.sdk.util.RequestMethod;
import com.garrivex.sdk.util.UrlBuilder;
import com.garrivex.sdk.util.WebConnection;
import com.garrivex.sdk.util.WebResponse;

import org.json.JSONObject;

/**
 * <p>
 * 删除可分享链接<br />
 * 
 * 
 * @see GetShareableLink
 * @see APIOperation
 *
 */
public class DelShareableLink extends APIOperation {

	private String root;

	private String path;

	/**
	 * 设置{@link DelShareableLink_root}
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param root
	 * @return
	 */
	public DelShareableLink setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link DelShareableLink_path}
	 * 
	 * @param path
	 * @return
	 */
	public DelShareableLink setPath(String path) {
		this.path = path;
		return this;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public MCResponse<Void> operate(WebConnection connection, String appKey,
			String appSecretKey, TokenPair tokenPair) throws ApiException {
		// Root and path are embedded in the URL rather than sent as parameters, so the signature
		// covers only the method and this path.
		final String path = UrlBuilder.getDelShareableLink(root, this.path);
		final String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.POST, path, null);
		MCResponse<Void> res = new MCResponse<Void>();
		WebResponse webRes = connection.setMethod(RequestMethod.POST)
				.setTargetUrl(path).setAuthHeader(auth).sendRequest();
		res.setCode(webRes.getCode());
		final JSONObject json = HttpUtil.readJson(webRes.getContent());
		// The boolean outcome is ignored; callers judge success from the code stored on res.
		HttpUtil.readResponse(res, json);
		return res;
	}
}
