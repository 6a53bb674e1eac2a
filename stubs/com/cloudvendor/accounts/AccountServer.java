package com.cloudvendor.accounts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the vendor's account server (the app's "accountsUrl" setting points at it): a small
 * HTTP server on 127.0.0.1 that stores the accounts signed up through it and checks sign-ins
 * against them. POST /login {Account, Password, Type} signs up when Type is "NewUser", else signs
 * in (the lister's sign-in screen posts the same to /Account/Login and reads Result: 0 done, 1 the
 * name exists, 2 no such account, 3 wrong password); /verify, /userinfo and /signout take the
 * {Token} a sign-in gave. Answers are JSON with Status 200, or Status 400 and Error
 * (Error_AccountExist, Error_NoAccount, Error_Password, Error_Other).
 * It also stands in for the storage under the same address, keeping each account's files:
 * POST /CATEGORY/create {Token, Name, Size} gives {Id, UploadUrl} (Status 400 when the quota would be
 * passed), PUT UploadUrl takes the file's bytes, POST /CATEGORY/update {Token, Id} completes it,
 * /CATEGORY/list {Token} gives {Data:[{Id, Name, Size, Date, Url, ...}]} (for "all", one such object
 * per category, by lower-case name), /CATEGORY/delete {Token, Ids}, /Download/info {Token, Id}; GET
 * /file/ID gives the bytes (a Range of them when asked). A storage call without a known token
 * answers Status 403. A create that names a Url (the lister's /gcloud/download/create) fetches the link itself: the file is stored
 * done with Status 1 (2, failed, when the fetch did not answer) and /download/list lists it. Paths may start with
 * "/gcloud" (the lister's base is the host); /storage {Token} gives each category's {Count, Size}.
 */
public class AccountServer implements HttpHandler {

	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final List<Stored> files = new ArrayList<Stored>();
	private long quota = 1L << 30;

	private static class Stored {
		String id;
		String owner;
		String category;
		JSONObject info;
		byte[] data;
		boolean done;
	}

	public AccountServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The address to put in the "accountsUrl" setting. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The space each account may fill, 1 GiB unless set. */
	public void setQuota(long bytes) {
		quota = bytes;
	}

	/** The names of the completed files the account keeps under the category. */
	public synchronized List<String> getFileNames(String account, String category) {
		List<String> names = new ArrayList<String>();
		for (Stored file : files) {
			if (file.done && file.owner.equals(account) && file.category.equals(category)) {
				names.add(file.info.optString("Name"));
			}
		}
		return names;
	}

	/** The bytes of the account's completed file of that name, or null. */
	public synchronized byte[] getFileData(String account, String name) {
		for (Stored file : files) {
			if (file.done && file.owner.equals(account) && file.info.optString("Name").equals(name)) {
				return file.data;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/gcloud/")) {
			// the lister's addresses (its "AccountServerBase" setting) put "/gcloud" after the host
			path = path.substring(7);
		}
		if (path.startsWith("/file/")) {
			byte[] data = transfer(exchange.getRequestMethod(), path.substring(6),
					exchange.getRequestHeaders().getFirst("Token"), read(exchange.getRequestBody()));
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = 0, to = data == null ? 0 : data.length - 1;
			if (data != null && data.length > 0 && range != null && range.startsWith("bytes=")) {
				// a part of the file, as a downloader with several threads asks for it
				String[] ends = range.substring(6).split("-");
				from = Integer.parseInt(ends[0]);
				to = ends.length < 2 ? to : Math.min(to, Integer.parseInt(ends[1]));
			}
			exchange.sendResponseHeaders(data == null ? 404 : range != null ? 206 : 200,
					data != null && data.length > 0 ? to - from + 1 : -1);
			if (data != null && data.length > 0) {
				exchange.getResponseBody().write(data, from, to - from + 1);
			}
			exchange.close();
			return;
		}
		JSONObject answer;
		try {
			answer = answer(path, new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8")));
		} catch (JSONException e) {
			answer = error("Error_Other");
		}
		byte[] out = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
		if (path.endsWith("/login") || path.equals("/Account/Login")) {
			String account = request.optString("Account");
			String password = request.optString("Password");
			if ("NewUser".equals(request.optString("Type"))) {
				if (passwords.containsKey(account)) {
					return error("Error_AccountExist").put("Result", 1);
				}
				passwords.put(account, password);
			} else if (!passwords.containsKey(account)) {
				return error("Error_NoAccount").put("Result", 2);
			} else if (!passwords.get(account).equals(password)) {
				return error("Error_Password").put("Result", 3);
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, account);
			return ok().put("Token", token).put("Result", 0);
		}
		String account = sessions.get(request.optString("Token"));
		String[] parts = path.split("/");
		if (parts.length == 3) {
			return account == null ? new JSONObject().put("Status", 403) : storage(account, parts[1], parts[2], request);
		}
		if (account == null) {
			return error("Error_Other");
		}
		if (path.endsWith("/verify")) {
			return ok().put("Data", new JSONObject().put("Account", account).put("NickName", ""));
		}
		if (path.endsWith("/storage")) {
			// the lister's cloud page: each category's count and size
			JSONObject answer = ok();
			for (String category : new String[] {"App", "Pic", "Video", "Audio", "Doc", "Zip", "QuickSend", "Download"}) {
				JSONArray data = list(account, category).getJSONArray("Data");
				long size = 0;
				for (int i = 0; i < data.length(); i++) {
					size += data.getJSONObject(i).optLong("Size");
				}
				answer.put(category, new JSONObject().put("Count", data.length()).put("Size", size));
			}
			return answer;
		}
		if (path.endsWith("/userinfo")) {
			return ok().put("Total", quota).put("Used", used(account));
		}
		if (path.endsWith("/signout")) {
			sessions.remove(request.optString("Token"));
			return ok();
		}
		return error("Error_Other");
	}

	private long used(String account) {
		long used = 0;
		for (Stored file : files) {
			if (file.owner.equals(account)) {
				used += file.info.optLong("Size");
			}
		}
		return used;
	}

	private Stored find(String account, String id) {
		for (Stored file : files) {
			if (file.id.equals(id) && (account == null || file.owner.equals(account))) {
				return file;
			}
		}
		return null;
	}

	private JSONObject storage(String account, String category, String action, JSONObject request)
			throws JSONException {
		if (action.equals("create")) {
			long size = request.optLong("Size");
			if (used(account) + size > quota) {
				return error("Error_Other");
			}
			Stored file = new Stored();
			file.id = UUID.randomUUID().toString();
			file.owner = account;
			file.category = category;
			file.info = new JSONObject().put("Id", file.id).put("Name", request.optString("Name")).put("Size", size)
					.put("Date", System.currentTimeMillis()).put("Url", getUrl() + "/file/" + file.id)
					.put("ThumbUrl", "").put("Status", 0);
			for (String key : new String[] {"Package", "VersionName", "VersionCode"}) {
				if (request.has(key)) {
					file.info.put(key, request.get(key));
				}
			}
			files.add(file);
			if (request.has("Url")) {
				// an offline download (a link saved to the cloud): the server fetches it for the account
				file.data = fetch(request.getString("Url"));
				file.done = true;
				file.info.put("Status", file.data != null ? 1 : 2).put("Size", file.data != null ? file.data.length : 0);
			}
			return ok().put("Id", file.id).put("ObjectName", file.id).put("UploadUrl", getUrl() + "/file/" + file.id);
		}
		if (action.equals("update") || action.equals("info")) {
			Stored file = find(account, request.optString("Id"));
			if (file == null || file.data == null) {
				return error("Error_Other");
			}
			if (action.equals("update")) {
				// a completed upload is stored (Status 1, as a finished offline download)
				file.done = true;
				file.info.put("Status", 1);
			}
			return ok().put("Data", file.info);
		}
		if (action.equals("delete")) {
			JSONArray ids = request.optJSONArray("Ids");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				files.remove(find(account, ids.optString(i)));
			}
			return ok();
		}
		if (action.equals("list")) {
			JSONObject answer = ok();
			if (category.equals("all")) {
				for (Stored file : files) {
					String key = file.category.toLowerCase();
					if (file.done && file.owner.equals(account) && !answer.has(key)) {
						answer.put(key, list(account, file.category));
					}
				}
				return answer;
			}
			return answer.put("Data", list(account, category).getJSONArray("Data"));
		}
		return error("Error_Other");
	}

	private JSONObject list(String account, String category) throws JSONException {
		JSONArray data = new JSONArray();
		for (Stored file : files) {
			if (file.done && file.owner.equals(account) && file.category.equalsIgnoreCase(category)) {
				data.put(file.info);
			}
		}
		return new JSONObject().put("Data", data);
	}

	/** PUT stores the bytes of a created file for its owner's token; GET serves a completed file's. */
	private synchronized byte[] transfer(String method, String id, String token, byte[] body) {
		boolean put = "PUT".equals(method);
		Stored file = put && sessions.get(token) == null ? null : find(put ? sessions.get(token) : null, id);
		if (file == null || put == file.done) {
			return null;
		}
		if (put) {
			file.data = body;
			return new byte[0];
		}
		return file.data;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("Status", 200);
	}

	private static JSONObject error(String name) {
		try {
			return new JSONObject().put("Status", 400).put("Error", name);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return read(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		return body.toByteArray();
	}
}
