/*
 * Deletes a file or folder under a root with a signed POST that carries root and path as form
 * parameters. The caller sets both fields through the chained setters before operate runs. On a
 * success reply the server's "response" object is parsed into a FileSystemMetaData and returned;
 * otherwise the response carries only the HTTP code.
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
 * 
 * <p>
 * 删除文件或文件夹<br />
 * (注意不要删除根目录了)
 * </p>
 * 
 * <pre>
 * // 删除分享文件中的9999/holiday.csv<br>
 * APIOperation op = APIOperations.getDelete().setRoot("sandbox").setPath("/9999/holiday.csv");
 * MCResponse&lt;FileSystemMetaData&gt; res = op.execute(appKey, appSecretKey, tokenPair);
 * </pre>
 * 
 * 
 */
public class Delete extends APIOperation {

	private String root;

	private String path;

	/**
	 * 设置{@link Delete_root},默认为网盘根目录<br />
	 * 有效值为auto,dropbox,sandbox,app_folder, 使用{@link RootType} <br />
	 * 若设置为app_folder,则必须已开通开放平台权限:可访问应用的程序目录（即应用目录下的文件）
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param root
	 *            根目录
	 * @return
	 */
	public Delete setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link Delete_path},文件夹路径，前面不包含root, <br />
	 * 以&quot;/&quot;分隔，对大小写不敏感，编码采用utf-8
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param path
	 *            路径
	 * @return
	 */
	public Delete setPath(String path) {
		this.path = path;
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
		// This local names the endpoint and shadows the path field, so the item to delete is read
		// as this.path below.
		final String path = UrlBuilder.getDelete();
		HttpParam httpParam = new HttpParam();
		httpParam.put("root", root);
		httpParam.put("path", this.path);
		// The signature covers the POST method, this endpoint and the same parameter object that
		// is attached to the request.
		String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.POST, path, httpParam);
				
		MCResponse<FileSystemMetaData> res = new MCResponse<FileSystemMetaData>();
		try {
			WebResponse webRes = connection.setMethod(RequestMethod.POST).setTargetUrl(path)
					.setHttpParam(httpParam).setAuthHeader(auth).sendRequest();
			// The code is kept before parsing so that a rejected delete still reports its status.
			res.setCode(webRes.getCode());

			JSONObject json = HttpUtil.readJson(webRes.getContent());
			// The result is set only when readResponse returns true; callers should check the code
			// first.
			if (HttpUtil.readResponse(res, json)) {
				// success
				FileSystemMetaData meta = HttpUtil.readMetaFromJson(json
						.getJSONObject("response"));
				res.setResult(meta);
			}
		} catch (JSONException e) {
			// A body that is not JSON, or one lacking a "response" object, ends up as
			// ApiException.
			throw new ApiException(e);
		}
		return res;
	}

}
