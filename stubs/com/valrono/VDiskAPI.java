/*
 * Stand-in for the VDisk client API (com.valrono.VDiskAPI): the calls the VDisk page makes, posted as forms through the
 * SDK's VDiskHelper.httpPost to VDiskHelper.API_URL with the account's token; the server answers JSON and names each
 * file's id. A failed or refused call answers null or false.
 */
package com.valrono;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskDataProvider;
import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskDataProvider.VdiskFeLogicFile;
import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskUtil;

public class VDiskAPI {
	private String token;

	public boolean isTokenNull() {
		return token == null;
	}

	private HttpResponse post(String url, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (token != null) {
			params.add(new BasicNameValuePair("token", token));
		}
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		HttpResponse response = VDiskHelper.httpPost(url, params);
		return response != null && response.getStatusLine().getStatusCode() == 200 ? response : null;
	}

	private JSONObject call(String url, String... pairs) {
		HttpResponse response = post(url, pairs);
		try {
			return response == null ? null : new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/** Signs in; a token obtained stores the account's sign-in for its next opening. */
	public void getToken(String account, String password, String appKey, String appSecret, String loginType) {
		token = null;
		JSONObject answer = call("auth/get_token", "account", account, "password", password, "app_key", appKey,
				"app_type", loginType);
		token = answer != null ? answer.optString("token", null) : null;
		if (token != null) {
			VdiskUtil.saveInfo();
		}
	}

	public List<VdiskFeLogicFile> getListFiles(VdiskDataProvider provider, String path) {
		JSONObject answer = call("dir/list", "path", path);
		JSONArray entries = answer != null ? answer.optJSONArray("files") : null;
		if (entries == null) {
			return null;
		}
		List<VdiskFeLogicFile> files = new ArrayList<VdiskFeLogicFile>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject o = entries.optJSONObject(i);
			files.add(provider.new VdiskFeLogicFile(o.optString("name"), o.optString("id"), o.optString("dir_id"),
					o.optString("ctime"), o.optString("ltime"), o.optString("length"), o.optString("md5"),
					o.optString("sha1"), path, o.optString("url"), o.optBoolean("dir"), true));
		}
		return files;
	}

	public VdiskFeLogicFile getFile(VdiskDataProvider provider, VdiskFeLogicFile parent, String name) {
		List<VdiskFeLogicFile> files = getListFiles(provider, parent.getPath() + "/" + parent.getName());
		for (int i = 0; files != null && i < files.size(); i++) {
			if (files.get(i).getName().equals(name)) {
				return files.get(i);
			}
		}
		return null;
	}

	public String getDirId(String path) {
		JSONObject answer = call("dir/id", "path", path);
		return answer != null ? answer.optString("id") : "";
	}

	public boolean copy(String srcId, String destDirId, String name) {
		return call("file/copy", "id", srcId, "to_dir_id", destDirId, "name", name) != null;
	}

	public String shareFile(String id) {
		JSONObject answer = call("file/share", "id", id);
		return answer != null ? answer.optString("url", null) : null;
	}

	public boolean delete(String id, boolean isFolder) {
		return call(isFolder ? "dir/delete" : "file/delete", "id", id) != null;
	}

	public boolean rename(String id, String newName, boolean isFolder) {
		return call(isFolder ? "dir/rename" : "file/rename", "id", id, "new_name", newName) != null;
	}

	public boolean createFolder(String parentPath, String name) {
		return call("dir/create", "path", parentPath, "name", name) != null;
	}

	public InputStream download(String id) {
		HttpResponse response = post("file/download", "id", id);
		try {
			return response != null ? response.getEntity().getContent() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Upload base URL, token and log id; null while signed out. */
	public String[] getUploadRetStrings(boolean share) {
		return token == null ? null : new String[] { VDiskHelper.API_URL + "file/upload?share=" + (share ? "yes" : "no"),
				token, String.valueOf(System.currentTimeMillis()) };
	}
}
