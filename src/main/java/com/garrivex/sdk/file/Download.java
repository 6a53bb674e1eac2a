package com.garrivex.sdk.file;

import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.TokenPair;
import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.util.HttpParam;
import com.garrivex.sdk.util.RequestMethod;
import com.garrivex.sdk.util.UrlBuilder;
import com.garrivex.sdk.util.WebConnection;
import com.garrivex.sdk.util.WebResponse;

import java.io.InputStream;

/**
 * 
 * <p>
 * 下载文件或文件夹，文件夹则生成zip压缩包<br />
 * </p>
 * 
 * <pre>
 * // 下载 /docs/holiday.csv 到 /home/user/holiday.csv<br>
 * APIOperation op = APIOperations.getDownload().setRoot("sandbox")
 * 		.setPath("/docs/holiday.csv");
 * MCResponse&lt;InputStream&gt; response = op.execute(apiKey, apiSecret, tokenPair);
 * File file = new File("/home/user/holiday.csv");
 * if (response.getCode() == MCResponse.STATUS_OK) {
 * 	FileOutputStream outputStream = null;
 * 	InputStream inputStream = null;
 * 
 * 	try {
 * 		outputStream = new FileOutputStream(file);
 * 		inputStream = response.getResult();
 * 
 * 		byte[] buffer = new byte[1024];
 * 		int len = 0;
 * 		while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
 * 			outputStream.write(buffer, 0, len);
 * 		}
 * 
 * 		outputStream.flush();
 * 	} catch (IOException e) {
 * 		e.printStackTrace();
 * 	} finally {
 * 		if (inputStream != null) {
 * 			try {
 * 				inputStream.close();
 * 			} catch (IOException e) {
 * 				e.printStackTrace();
 * 			}
 * 		}
 * 
 * 		if (outputStream != null) {
 * 			try {
 * 				outputStream.close();
 * 			} catch (IOException e) {
 * 				e.printStackTrace();
 * 			}
 * 		}
 * 	}
 * 
 * } else {
 * 	// 出错
 * 	System.out.println(response.getHttpMessage());
 * }
 * </pre>
 * 
 * 
 */
public class Download extends APIOperation {

	private String root;

	private String path;

	private Integer version;

	/**
	 * 设置{@link Download_root},默认为网盘根目录<br />
	 * 有效值为auto,dropbox,sandbox,app_folder, 使用{@link RootType} <br />
	 * 若设置为app_folder,则必须已开通开放平台权限:可访问应用的程序目录（即应用目录下的文件）
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param root
	 *            根目录
	 */
	public Download setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link Download_path},文件或文件夹路径，前面包含root, <br />
	 * 以&quot;/&quot;分隔，对大小写不敏感，编码采用utf-8
	 * <p>
	 * 必填项
	 * </p>
	 * 
	 * @param path
	 *            路径
	 */
	public Download setPath(String path) {
		this.path = path;
		return this;
	}

	/**
	 * 设置{@link Download_version} <br />
	 * 默认为当前版本，或指定版本如：1 <br />
	 * 只对文件有效，对文件夹无效 <br />
	 * 文件的版本号通过{@link Versions}获取
	 * 
	 * @param version
	 */
	public Download setVersion(Integer version) {
		// Passing null clears an earlier version, so the next request asks for the current one.
		this.version = version;
		return this;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public MCResponse<InputStream> operate(WebConnection connection,
			String appKey, String appSecretKey, TokenPair tokenPair)
			throws ApiException {
		// Root and path are part of the URL. Only the optional version travels as a parameter.
		final String path = UrlBuilder.getDownload(root, this.path);
		HttpParam httpParam = null;
		// With no version set, no parameters are attached and the request is signed with null.
		if (version != null) {
			httpParam = new HttpParam();
			httpParam.put("version", version.toString());
			// The parameter goes onto the connection here because the request chain below never
			// calls setHttpParam. Moving it after sending would drop the version from the request.
			connection.setHttpParam(httpParam); // 注意这里设置参数
		}
		String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.GET, path, httpParam);
		
		MCResponse<InputStream> res = new MCResponse<InputStream>();
		WebResponse webRes = connection.setMethod(RequestMethod.GET)
				.setTargetUrl(path).setAuthHeader(auth).sendRequest();
		res.setCode(webRes.getCode());
		// The body is returned as an unread stream whatever the code is. The caller must check the
		// code, then read and close the stream.
		res.setResult(webRes.getContent());
		return res;
	}
}
