/*
 * Asks the server for a shareable URL to a file through a signed POST, with root and path embedded
 * in the request URL and no form parameters. On a success reply the "url" string inside "response"
 * becomes the result; otherwise the result stays null and only the code is set.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 获取可分享链接<br />
 * 
 * <pre>
 * APIOperation op = APIOperations.getSharableLink().setRoot(&quot;sandbox&quot;).setPath(&quot;/aaa.txt&quot;);
 * MCResponse&lt;String&gt; response = op.execute(apiKey, apiSecret, tokenPair);
 * String shareURL = response.getResult();
 * </pre>
 * 
 * 
 */
public class GetShareableLink extends APIOperation {

	private String root;

	private String path;

	/**
	 * 设置{@link GetSharableLink_root}
	 * 
	 * @param root
	 * @return
	 */
	public GetShareableLink setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link GetSharableLink_path}
	 * 
	 * @param path
	 * @return
	 */
	public GetShareableLink setPath(String path) {
		this.path = path;
		return this;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public MCResponse<String> operate(WebConnection connection, String appKey,
			String appSecretKey, TokenPair tokenPair) throws ApiException {
		// The local shadows the path field, so the file path is read as this.path.
		final String path = UrlBuilder.getShareableLink(root, this.path);
		// Signed with a null parameter set because root and path already live in the URL.
		final String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.POST, path, null);
		MCResponse<String> res = new MCResponse<String>();
		try {
			WebResponse webRes = connection.setMethod(RequestMethod.POST).setTargetUrl(path)
					.setAuthHeader(auth).sendRequest();
			res.setCode(webRes.getCode());

			JSONObject json = HttpUtil.readJson(webRes.getContent());
			if (HttpUtil.readResponse(res, json)) {
				// success
				String url = json.getJSONObject("response").getString("url");
				res.setResult(url);
			}
		} catch (JSONException e) {
			throw new ApiException(e);
		}
		return res;
	}
}
