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
 * <p>获取文件或文件夹的元数据(metadata)
 * <p>
 * 注意：当一个文件夹有太多的子文件，缩略图列表会被分页。response 是对文件夹的描述，while the 'contents' 是一
 * 个有子文件的 metadata objects 列表. 只有当文件夹是脏的时候它的回复就会被分页
 * 
 * <pre>
 * // 获取我的网盘的根列表<br>
 * APIOperation op = APIOperations.getListFile().setRoot(&quot;sandbox&quot;).setPath(&quot;/&quot;).setFileLimit(3);
 * MCResponse&lt;FileSystemMetaData&gt; res = op.execute(appKey, appSecretKey, tokenPair);
 * 
 * if (res.getCode() == MCResponse.STATUS_OK) {
 * 	FileSystemMetaData metaData = res.getResult();
 * 	// 处理获取的基本信息
 * } else {
 * 	System.out.println(res.getHttpMessage());
 * }
 * </pre>
 * 
 *
 */
public class ListFile extends APIOperation {
	/**
	 * 
	 * ListFile_root</br>
	 * 设置{@link #setRoot(String)}<br/>
	 * 默认为网盘根目录<br />
	 * 有效值为auto,sandbox,app_folder, 使用{@link RootType} <br />
	 * 若设置为app_folder,则必须已开通开放平台权限:可访问应用的程序目录（即应用目录下的文件）
	 * <p>
	 * 必填项
	 * </p>
	 */
	private String root;

	/**
	 * 
	 * ListFile_path
	 * 设置{@link #setPath(String)}<br/>
	 * 文件或文件夹路径，前面不包含root, <br />
	 * 以&quot;/&quot;分隔，对大小写不敏感，编码采用utf-8
	 * <p>
	 * 必填项
	 * </p>
	 */
	private String path;

	/**
	 * 
	 * ListFile_file_limit <br/>
	 * 设置{@link #setFileLimit(int)}<br/>
	 * 当 {@link ListFile_list} 设置为 false的时候， 这个参数控制列表中返回多少文件
	 */
	private String fileLimit;

	/**
	 * 
	 * ListFile_list</br>
	 * 设置{@link #setListFlag(boolean)}<br/>
	 * 决定返回哪个metadata Objects:<br/>
	 * true 则返回所有子文件metadata objects<br/>
	 * false则返回自己的metadata object
	 */
	private String isList;

	/**
	 * 
	 * ListFile_include_deleted</br>
	 * 设置{@link #setIncludeDeleted(boolean)}<br/>
	 * 删除的文件是否显示在返回的列表中
	 */
	private String includeDeleted;

	/**
	 * 
	 * ListFile_version</br>
	 * 设置{@link #setVersion(int)}<br/>
	 * 文件的版本号，可通过{@link Versions}获取
	 */
	private Integer version;

	/**
	 * 设置{@link #root}
	 * 
	 * @param root
	 * @return
	 */
	public ListFile setRoot(String root) {
		this.root = root;
		return this;
	}

	/**
	 * 设置{@link #path}
	 * 
	 * @param path
	 * @return
	 */
	public ListFile setPath(String path) {
		this.path = path;
		return this;
	}

	/**
	 * 设置{@link #fileLimit}
	 * 
	 * @param fileLimit
	 * @return
	 */
	public ListFile setFileLimit(int fileLimit) {
		// The limit is kept as decimal text, so 3 becomes "3". It stays null until this is called,
		// and then the parameter is left out.
		this.fileLimit = fileLimit + "";
		return this;
	}

	/**
	 * 设置{@link #isList}
	 * 
	 * @param flag
	 * @return
	 */
	public ListFile setListFlag(boolean flag) {
		// Flags are stored as the strings "true" or "false". Null means the option was never set,
		// and then it is not sent.
		this.isList = flag ? "true" : "false";
		return this;
	}

	/**
	 * 设置{@link #includeDeleted}
	 * 
	 * @param flag
	 * @return
	 */
	public ListFile setIncludeDeleted(boolean flag) {
		// Same rule as the list flag: null until set, then sent as "true" or "false".
		this.includeDeleted = flag ? "true" : "false";
		return this;
	}

	/**
	 * 设置{@link #version}
	 * 
	 * @param version
	 * @return
	 */
	public ListFile setVersion(int version) {
		// The version is stored boxed so that null can mean not set. Once set, it cannot be
		// cleared back to null.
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
		// Root and path go into the URL. Only the optional query options travel as parameters.
		final String path = UrlBuilder.getListFile(root, this.path);
		WebResponse webRes = null;
		// Parameters are attached only when at least one option was set. Otherwise the request is
		// signed and sent with none, so what is signed always matches what is sent.
		if (fileLimit != null || isList != null || includeDeleted != null
				|| version != null) {
			HttpParam httpParam = new HttpParam();
			// Each option is added only if set. For example, calling only setFileLimit(3) sends
			// file_limit=3 alone.
			if (fileLimit != null)
				httpParam.put("file_limit", fileLimit);
			if (isList != null)
				httpParam.put("list", isList);
			if (includeDeleted != null)
				httpParam.put("include_deleted", includeDeleted);
			if (version != null)
				httpParam.put("version", version.toString());
			String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.GET, path, httpParam);
			
			webRes = connection.setMethod(RequestMethod.GET)
					.setTargetUrl(path).setHttpParam(httpParam).setAuthHeader(auth)
					.sendRequest();
		} else {
			String auth = sign(appKey, appSecretKey, tokenPair, RequestMethod.GET, path, null);
			webRes = connection.setMethod(RequestMethod.GET)
					.setTargetUrl(path).setAuthHeader(auth).sendRequest();
		}

		MCResponse<FileSystemMetaData> res = new MCResponse<FileSystemMetaData>();
		res.setCode(webRes.getCode());

		try {
			JSONObject json = HttpUtil.readJson(webRes.getContent());
			// On failure no metadata is read and the result stays null. The code set above still
			// gives the status.
			if (HttpUtil.readResponse(res, json)) {
				// success
				FileSystemMetaData meta = HttpUtil.readMetaFromJson(json
						.getJSONObject("response"));
				res.setResult(meta);
			}
		} catch (JSONException e) {
			throw new ApiException(e);
		}
		return res;
	}

}
