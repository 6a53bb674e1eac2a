/*
 * Stand-in for the Dropbox SDK v1 (com.dropbox.client2): that API is retired, so no sign-in succeeds; a stored token's
 * folder listing (metadata) is fetched as JSON from the API_URL setting and a folder is made there (createFolder); every
 * other call fails with DropboxException.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {
	/** A setting: runs and tests point it at this machine. */
	public static String API_URL = "https://api.dropbox.com/1";
	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public static class Entry {
		public long bytes;
		public String hash;
		public boolean isDir;
		public String modified;
		public String path;
		public String rev;
		public List<Entry> contents;

		public String fileName() {
			int i = path.lastIndexOf('/');
			return i < 0 ? path : path.substring(i + 1);
		}

		public String parentPath() {
			int i = path.lastIndexOf('/');
			return i <= 0 ? "/" : path.substring(0, i);
		}
	}

	public static class DropboxLink {
		public String url;
	}

	public static class Account {
		public String displayName;
	}

	private static DropboxException unavailable() {
		return new DropboxException("Dropbox API v1 is not available");
	}

	public Account accountInfo() throws DropboxException {
		throw unavailable();
	}

	/** The entry at path; with list, a folder's entries in contents. Signed with the session's access token. */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		if (session.getAccessTokenPair() == null) {
			throw unavailable();
		}
		try {
			StringBuilder url = new StringBuilder(API_URL).append("/metadata/").append(session.getAccessType());
			for (String part : path.split("/")) {
				if (!part.isEmpty()) {
					url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
				}
			}
			url.append("?list=").append(list);
			return fetch(url.toString(), null);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
	}

	/** The entry a call answers, the form (if any) posted; signed with the session's access token. */
	private Entry fetch(String url, String form) throws DropboxException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("Authorization", "OAuth oauth_token=\"" + session.getAccessTokenPair().key + "\"");
			try {
				if (form != null) {
					conn.setDoOutput(true);
					conn.getOutputStream().write(form.getBytes("UTF-8"));
				}
				if (conn.getResponseCode() != 200) {
					throw new DropboxException("Dropbox answered " + conn.getResponseCode());
				}
				try (InputStream in = conn.getInputStream()) {
					return entry(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException | JSONException e) {
			throw new DropboxException(e.toString());
		}
	}

	private static Entry entry(JSONObject o) {
		Entry e = new Entry();
		e.path = o.optString("path");
		e.isDir = o.optBoolean("is_dir");
		e.bytes = o.optLong("bytes");
		e.modified = o.optString("modified", null);
		e.rev = o.optString("rev", null);
		e.hash = o.optString("hash", null);
		JSONArray contents = o.optJSONArray("contents");
		if (contents != null) {
			e.contents = new ArrayList<Entry>();
			for (int i = 0; i < contents.length(); i++) {
				e.contents.add(entry(contents.optJSONObject(i)));
			}
		}
		return e;
	}

	public InputStream getFileStream(String path, String rev) throws DropboxException {
		throw unavailable();
	}

	public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener)
			throws DropboxException {
		throw unavailable();
	}

	public void delete(String path) throws DropboxException {
		throw unavailable();
	}

	public Entry move(String fromPath, String toPath) throws DropboxException {
		throw unavailable();
	}

	public Entry copy(String fromPath, String toPath) throws DropboxException {
		throw unavailable();
	}

	/** Makes the folder at path and answers its entry. */
	public Entry createFolder(String path) throws DropboxException {
		if (session.getAccessTokenPair() == null) {
			throw unavailable();
		}
		try {
			return fetch(API_URL + "/fileops/create_folder", "root=" + session.getAccessType() + "&path=" + URLEncoder.encode(path, "UTF-8"));
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
	}

	public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
			throws DropboxException {
		throw unavailable();
	}

	public DropboxLink share(String path) throws DropboxException {
		throw unavailable();
	}
}
