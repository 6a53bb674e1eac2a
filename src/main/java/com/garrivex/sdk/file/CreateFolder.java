/*
 * Creates a folder at a path under a root with a signed POST that carries root and path as form
 * parameters. The caller sets both fields through chained setters before operate runs, and nothing
 * is checked locally before sending. On a success reply the parsed "response" object is returned
 * as a FileSystemMetaData; otherwise only the code is filled.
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
 * 创建文件夹<br />
 * 
 * <pre>
 * APIOperation op = APIOperations.getCreateFolder().setRoot(&quot;sandbox&quot;).setPath(&quot;/newfolder&quot;);
 * MCResponse&lt;FileSystemMetaData&gt; response = op.execute(appKey, appSecret, tokenPair);
 * </pre>
 * 
 * 
 */
public class CreateFolder extends APIOperation {

	private String root;

	private String path;

	/**
	 * 设置{@link CreateFolder_root},默认为网盘根目录<br />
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
	public CreateFolder setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link CreateFolder_path},文件全路径<br />
	 * 以&quot;/&quot;分隔，对大小写不敏感，编码采用utf-8
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param path
	 *            路径
	 * @return
	 */
	public CreateFolder setPath(String path) {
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
		// This local shadows the path field, which is why the folder path is read as this.path
		// just below.
		final String path = UrlBuilder.getCreateFolder();
		HttpParam httpParam = new HttpParam();
		httpParam.put("root", root); // 根目录
		httpParam.put("path", this.path); // 路径
		// Signing uses the same POST method, endpoint and parameter object that are sent next.
		String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.POST, path, httpParam);
				
		MCResponse<FileSystemMetaData> res = new MCResponse<FileSystemMetaData>();
		try {
			WebResponse webRes = connection.setMethod(RequestMethod.POST).setTargetUrl(path)
					.setHttpParam(httpParam).setAuthHeader(auth).sendRequest();
			// The code is stored before parsing so that an error reply still returns with its
			// status.
			res.setCode(webRes.getCode());

			JSONObject json = HttpUtil.readJson(webRes.getContent());
			// On false the response keeps its code but no result.
			if (HttpUtil.readResponse(res, json)) {
				// success
				FileSystemMetaData meta = HttpUtil.readMetaFromJson(json
						.getJSONObject("response"));
				res.setResult(meta);
			}
		} catch (JSONException e) {
			// Unlike most operations here, the stack trace is printed to standard error before the
			// exception is wrapped.
			e.printStackTrace();
			throw new ApiException(e);
		}
		return res;
	}

}
