/*
 * Renames a file or folder in place with a signed POST that carries root, path and new_name as
 * form parameters. The caller fills the three fields through chained setters before operate runs,
 * and none of them is checked locally, including the characters in the new name. On a success
 * reply the "response" object is parsed into a FileSystemMetaData and returned.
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
 * 重命名<br />
 * 
 * <pre>
 * // 重命名abc.txt为abcd.txt<br>
 * APIOperation op = APIOperations.getRename().setRoot("sandbox")
 *  .setPath("/abc.txt").setNewName("abcd.txt");
 * MCResponse&lt;FileSystemMetaData&gt; response = op.execute(apiKey, apiSecret, tokenPair);
 * </pre>
 * 
 *
 */
public class Rename extends APIOperation {

	private String root;

	private String path;

	/**
	 * Only the new final name, e.g. "abcd.txt", not a full path; the folder comes from path.
	 */
	private String newName;

	/**
	 * 
	 * @param root
	 * @return
	 */
	public Rename setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link Rename_path},文件或文件夹全路径 <br />
	 * 以&quot;/&quot;分隔，对大小写不敏感，编码采用utf-8
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param path
	 *            文件或文件夹全路径
	 * @return
	 */
	public Rename setPath(String path) {
		this.path = path;
		return this;
	}

	/**
	 * 设置{@link Rename_new_name},文件新名称 <br />
	 * 不合法字符有 / ,\\, :, ?, *, “（双引号）, <, >
	 * 
	 * @param newName
	 *            新名称
	 * @return
	 */
	public Rename setNewName(String newName) {
		this.newName = newName;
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
		// This local shadows the path field, hence this.path for the item being renamed.
		final String path = UrlBuilder.getRename();
		HttpParam httpParam = new HttpParam();
		httpParam.put("root", root);
		httpParam.put("path", this.path);
		httpParam.put("new_name", newName);
		
		// The signature covers the POST method, the endpoint and this same parameter object.
		String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.POST, path, httpParam);
				
		MCResponse<FileSystemMetaData> res = new MCResponse<FileSystemMetaData>();
		try {
			WebResponse webRes = connection.setMethod(RequestMethod.POST).setTargetUrl(path)
					.setHttpParam(httpParam).setAuthHeader(auth).sendRequest();
			// The code is recorded first so that an error reply still returns its status.
			res.setCode(webRes.getCode());

			JSONObject json = HttpUtil.readJson(webRes.getContent());
			// On false, no metadata is set and the caller sees only the code.
			if (HttpUtil.readResponse(res, json)) {
				// success
				FileSystemMetaData meta = HttpUtil.readMetaFromJson(json
						.getJSONObject("response"));
				res.setResult(meta);
			}
		} catch (JSONException e) {
			// A body that is not JSON or lacks "response" becomes ApiException.
			throw new ApiException(e);
		}
		return res;
	}

}
