/*
 * Stand-in for the Box Android library v1 (com.box.androidlib): sign-in is cancelled; a folder's listing
 * (getAccountTree, as JSON), delete and rename are calls to the API_URL setting; every other account call fails
 * with IOException.
 */
package com.box.androidlib;

import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.DAO.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BoxSynchronous {
	private static final BoxSynchronous INSTANCE = new BoxSynchronous();

	/** A setting: runs and tests point it at this machine. */
	public static String API_URL = "https://www.box.net/api/1.0/rest";

	public static class AccountTreeResponse {
		private final BoxFolder folder;

		AccountTreeResponse(BoxFolder folder) {
			this.folder = folder;
		}

		public BoxFolder getFolder() {
			return folder;
		}
	}

	public static class AccountInfoResponse {
		public User getUser() {
			return null;
		}
	}

	private BoxSynchronous() {
	}

	public static BoxSynchronous getInstance4FE() {
		return INSTANCE;
	}

	private static IOException unavailable() {
		return new IOException("Box is not available");
	}

	/** The folder with its folders and files: {"folder": {"id", "name", "folders": [...], "files": [...]}}. */
	public AccountTreeResponse getAccountTree(String authToken, long folderId, String[] params) throws IOException {
		try {
			return new AccountTreeResponse(BoxFolder.fromJson(
					new JSONObject(call("get_account_tree", authToken, "&folder_id=" + folderId)).getJSONObject("folder")));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The answer of an API action; any answer but 200 is an IOException. */
	private static String call(String action, String authToken, String query) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(API_URL + "?action=" + action + "&auth_token="
				+ URLEncoder.encode(authToken == null ? "" : authToken, "UTF-8") + query).openConnection();
		try {
			if (conn.getResponseCode() != 200) {
				throw new IOException("Box answered " + conn.getResponseCode());
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} finally {
			conn.disconnect();
		}
	}

	public AccountInfoResponse getAccountInfo(String authToken) throws IOException {
		throw unavailable();
	}

	public void move(String authToken, String type, long targetId, long destinationId) throws IOException {
		throw unavailable();
	}

	public void copy(String authToken, String type, long targetId, long destinationId) throws IOException {
		throw unavailable();
	}

	public void delete(String authToken, String type, long targetId) throws IOException {
		call("delete", authToken, "&target=" + type + "&target_id=" + targetId);
	}

	public void rename(String authToken, String type, long targetId, String newName) throws IOException {
		call("rename", authToken, "&target=" + type + "&target_id=" + targetId + "&new_name=" + URLEncoder.encode(newName, "UTF-8"));
	}

	public BoxFolder createFolder(String authToken, long parentFolderId, String folderName, boolean share)
			throws IOException {
		throw unavailable();
	}
}
