/*
 * Moves a file or folder from one path to another inside a root with a signed POST whose form
 * parameters are root, from_path and to_path. The caller sets all three through chained setters
 * before calling operate. The endpoint path comes from UrlBuilder, the signature is computed over
 * the same parameters that are sent, and on success the "response" object is parsed into a
 * FileSystemMetaData.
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
 * 移动文件或文件夹<br />
 * </p>
 * 
 * <pre>
 * // 移动holiday.csv先目录上层<br>
 * APIOperation op = APIOperations.getMove().setRoot("sandbox").setFromPath(
 * 		"/docs/holiday.csv").setToPath("/holiday.csv");
 * MCResponse&lt;FileSystemMetaData&gt; response = op.execute(appKey, appSecret,
 * 		tokenPair);
 * </pre>
 * 
 * 
 */
public class Move extends APIOperation {

	private String root;

	/**
	 * Sent as "from_path"; nothing checks that it is set before the request goes out.
	 */
	private String fromPath;

	/**
	 * Sent as "to_path"; e.g. moving "/docs/holiday.csv" to "/holiday.csv" lifts the file one
	 * level up.
	 */
	private String toPath;

	/**
	 * 设置{@link Move_root},默认为网盘根目录<br />
	 * 有效值为auto,dropbox,sandbox,app_folder, 使用{@link RootType} <br />
	 * 若设置为app_folder,则必须已开通开放平台权限:可访问应用的程序目录（即应用目录下的文件）
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param root
	 *            根目录
	 */
	public Move setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link Move_from_path},要移动到哪个的文件夹路径，前面不包含root, <br />
	 * 以&quot;/&quot;分隔，对大小写不敏感，编码采用utf-8
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param fromPath
	 *            路径
	 */
	public Move setFromPath(String fromPath) {
		this.fromPath = fromPath;
		return this;
	}

	/**
	 * 设置{@link Move_to_path},被移动文件夹路径，前面不包含root, <br />
	 * 以&quot;/&quot;分隔，对大小写不敏感，编码采用utf-8
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param toPath
	 *            路径
	 */
	public Move setToPath(String toPath) {
		this.toPath = toPath;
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
		final String path = UrlBuilder.getMove();
		HttpParam httpParam = new HttpParam();
		httpParam.put("root", root);
		httpParam.put("from_path", fromPath);
		httpParam.put("to_path", toPath);
		
		// Signing has to use the same method, endpoint and HttpParam that are attached to the
		// connection next.
		String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.POST, path, httpParam);
		
		MCResponse<FileSystemMetaData> res = new MCResponse<FileSystemMetaData>();
		try {
			WebResponse webRes = connection.setMethod(RequestMethod.POST).setTargetUrl(path)
					.setHttpParam(httpParam).setAuthHeader(auth).sendRequest();
			// The code is stored before parsing so that a failed move still carries its HTTP
			// status.
			res.setCode(webRes.getCode());

			JSONObject json = HttpUtil.readJson(webRes.getContent());
			// The result stays unset when readResponse returns false.
			if (HttpUtil.readResponse(res, json)) {
				// success
				FileSystemMetaData meta = HttpUtil.readMetaFromJson(json
						.getJSONObject("response"));
				res.setResult(meta);
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing "response" object is rethrown as ApiException.
			throw new ApiException(e);
		}
		return res;
	}

}
