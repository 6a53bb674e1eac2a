/*
 * Copies a file or folder from one path to another within a root by sending a signed POST whose
 * form parameters are root, from_path and to_path. The caller fills the three fields through the
 * chained setters and then runs operate. When the reply reports success, the "response" object is
 * parsed into a FileSystemMetaData; otherwise the result is left unset. Unlike the other
 * operations here, it extends MCOperation directly.
 */
package com.garrivex.sdk.file;

import com.garrivex.sdk.FileSystemMetaData;
import com.garrivex.sdk.MCOperation;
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
 * 拷贝文件或文件夹<br />
 * 
 * <pre>
 * // 拷贝.csv为.csv.bak<br>
 * APIOperation op = APIOperations.getCopy().setRoot("sandbox").setFromPath(
 * 		&quot;/docs/holiday.csv&quot;).setToPath(&quot;/docs/holiday.csv.bak&quot;);
 * MCResponse&lt;FileSystemMetaData&gt; response = op.execute(appKey, appSecret,
 * 		tokenPair);<br>
 * </pre>
 * 
 *
 */
public class Copy extends MCOperation {

	/**
	 * Sent as the "root" parameter; it stays null unless setRoot is called, since nothing is
	 * checked before sending.
	 */
	private String root;

	private String fromPath;

	private String toPath;

	/**
	 * 设置{@link Copy_root},默认为网盘根目录<br />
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
	public Copy setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link Copy_from_path},要复制到哪个的文件夹路径，前面不包含root, <br />
	 * 以&quot;/&quot;分隔，对大小写不敏感，编码采用utf-8
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param fromPath
	 *            路径
	 * @return
	 */
	public Copy setFromPath(String fromPath) {
		this.fromPath = fromPath;
		return this;
	}

	/**
	 * 设置{@link Copy_to_path},被复制文件夹路径，前面不包含root, <br />
	 * 以&quot;/&quot;分隔，对大小写不敏感，编码采用utf-8
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param toPath
	 *            路径
	 * @return
	 */
	public Copy setToPath(String toPath) {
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
		// The local path holds the endpoint, not a file path; the source and target paths travel
		// only as form parameters.
		final String path = UrlBuilder.getCopy();
		HttpParam httpParam = new HttpParam();
		httpParam.put("root", root);
		httpParam.put("from_path", fromPath);
		httpParam.put("to_path", toPath);
		// The signature is computed over the POST method, this endpoint and the same HttpParam
		// object that is attached to the request below, so the two must stay in step.
		String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.POST, path, httpParam);
				
		MCResponse<FileSystemMetaData> res = new MCResponse<FileSystemMetaData>();
		try {
			WebResponse webRes = connection.setMethod(RequestMethod.POST).setTargetUrl(path)
					.setHttpParam(httpParam).setAuthHeader(auth).sendRequest();
			// The code is recorded before the body is read, so a failed copy still reports its
			// HTTP status.
			res.setCode(webRes.getCode());

			JSONObject json = HttpUtil.readJson(webRes.getContent());
			// When readResponse returns false, no metadata is set and callers should check the
			// code before using the result.
			if (HttpUtil.readResponse(res, json)) {
				// success
				FileSystemMetaData meta = HttpUtil.readMetaFromJson(json
						.getJSONObject("response"));
				res.setResult(meta);
			}
		} catch (JSONException e) {
			// A body that is not JSON, or one without a "response" object, is rethrown as
			// ApiException.
			throw new ApiException(e);
		}
		return res;
	}

}
