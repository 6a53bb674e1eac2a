/*
 * Rolls a file back to a chosen version with a signed POST. Root and path are sent twice: inside
 * the URL built by UrlBuilder.getRestore and again as form parameters, along with the version. On
 * a success reply the "response" object is parsed into a FileSystemMetaData and returned.
 */
package com.garrivex.sdk.file;

import com.garrivex.sdk.FileSystemMetaData;
import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.TokenPair;
import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.util.HttpParam;
import com.garrivex.sdk.util.HttpUtil;
import com.garrivex.sdk.util.RequestMethod;
import com.garrivex.sdk.util.UrlBuilder;
import com.garrivex.sdk.util.WebConnection;
import com.garrivex.sdk.util.WebResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 还原文件版本<br />
 * 
 * <pre>
 * 
 * APIOperation op = APIOperations.getRestore().setRoot(&quot;sandbox&quot;).setPath(&quot;/aaa.txt&quot;).setVersion(1);
 * MCResponse&lt;FileSystemMetaData&gt; res = op.execute(appKey, appSecretKey, tokenPair);
 * </pre>
 * 
 * 
 */
public class Restore extends APIOperation {

	private String root;

	private String path;

	/**
	 * A primitive int, so it is 0 until setVersion is called, and "0" is what gets sent in that
	 * case.
	 */
	private int version;

	/**
	 * 设置{@link #root}<br/>
	 * 
	 * @param root
	 * @return
	 */
	public Restore setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link #path}<br/>
	 * 
	 * @param path
	 * @return
	 */
	public Restore setPath(String path) {
		this.path = path;
		return this;
	}

	/**
	 * 设置{@link #version}<br/>
	 * 
	 * @param version
	 * @return
	 */
	public Restore setVersion(int version) {
		this.version = version;
		return this;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public MCResponse<FileSystemMetaData> operate(WebConnection connection,
			String appKey, String appSecretKey, TokenPair tokenPair)
			throws ApiException {
		// This local holds the URL built from root and path, and it shadows the path field, hence
		// this.path below.
		final String path = UrlBuilder.getRestore(root, this.path);
		HttpParam httpParam = new HttpParam();
		httpParam.put("root", root);
		httpParam.put("path", this.path);
		// String concatenation turns the int into decimal text, e.g. 3 becomes "3".
		httpParam.put("version", "" + version);
		// Signed over the same method, URL and parameters that are then attached to the
		// connection.
		String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.POST, path, httpParam);
				
		MCResponse<FileSystemMetaData> res = new MCResponse<FileSystemMetaData>();
		try {
			WebResponse webRes = connection.setMethod(RequestMethod.POST).setTargetUrl(path)
					.setHttpParam(httpParam).setAuthHeader(auth).sendRequest();
			res.setCode(webRes.getCode());

			JSONObject json = HttpUtil.readJson(webRes.getContent());
			// The result is set only when readResponse returns true.
			if (HttpUtil.readResponse(res, json)) {
				// success
				FileSystemMetaData meta = HttpUtil.readMetaFromJson(json
						.getJSONObject("response"));
				res.setResult(meta);
			}
		} catch (JSONException e) {
			// The stack trace also goes to standard error before the exception is wrapped.
			e.printStackTrace();
			throw new ApiException(e);
		}
		return res;
	}
}
