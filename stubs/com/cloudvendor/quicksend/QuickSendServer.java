package com.cloudvendor.quicksend;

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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the vendor's quick-send server (the app's "AccountServerBase" setting points at
 * it; its paths lie under /quicksend): a small HTTP server on 127.0.0.1 that stores the files
 * uploaded to it and the sends made with them, and serves the sent and received lists and the
 * files' links from what it stores. POST upload?FileName= (the file's bytes) gives {Fid, Url};
 * POST send {SendList:[{Email}], ObjectList:[{Fid}], Message} gives {Url}; GET list/send/START and
 * list/receive/START give {End, List}; POST delete and delete/receivedfile {List:[{Fid}]}; GET
 * file/FID gives the bytes. Calls carry the "Token" header; a token belongs to the address given
 * to addUser (the vendor's account records). Answers are JSON with Status "200", or "403" for a
 * call without a known token.
 */
public class QuickSendServer implements HttpHandler {

	private static class Stored {
		String fid;
		String name;
		String mime;
		byte[] data;
		long date;
		int downloads;
	}

	private static class Entry {
		Stored file;
		String owner;
		String from;
		boolean received;
	}

	private final HttpServer server;
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, Stored> files = new HashMap<String, Stored>();
	private final List<Entry> entries = new ArrayList<Entry>();

	public QuickSendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/quicksend/", this);
		server.start();
	}

	/** The address to put in the "AccountServerBase" setting. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addUser(String token, String email) {
		users.put(token, email);
	}

	/** The bytes stored under a file name, or null. */
	public synchronized byte[] getFile(String name) {
		for (Stored file : files.values()) {
			if (file.name.equals(name)) {
				return file.data;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/quicksend/".length());
		byte[] body = read(exchange.getRequestBody());
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			synchronized (this) {
				if (path.startsWith("file/") && files.containsKey(path.substring(5))) {
					Stored file = files.get(path.substring(5));
					file.downloads++;
					out = file.data;
					type = file.mime;
				} else {
					out = answer(exchange, path, body).toString().getBytes("UTF-8");
				}
			}
		} catch (JSONException e) {
			out = "{\"Status\":\"500\"}".getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private JSONObject answer(HttpExchange exchange, String path, byte[] body) throws JSONException, IOException {
		String token = exchange.getRequestHeaders().getFirst("Token");
		String user = users.get(token);
		if (user == null) {
			return new JSONObject().put("Status", "403");
		}
		JSONObject ok = new JSONObject().put("Status", "200");
		if (path.equals("upload")) {
			Stored file = new Stored();
			file.fid = String.valueOf(files.size() + 1);
			file.name = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("FileName=".length()), "UTF-8");
			String mime = exchange.getRequestHeaders().getFirst("Content-Type");
			file.mime = mime == null ? "application/octet-stream" : mime;
			file.data = body;
			file.date = System.currentTimeMillis();
			files.put(file.fid, file);
			return ok.put("Fid", file.fid).put("Url", link(file));
		}
		if (path.equals("send")) {
			JSONObject request = new JSONObject(new String(body, "UTF-8"));
			JSONArray objects = request.getJSONArray("ObjectList");
			JSONArray to = request.getJSONArray("SendList");
			String url = null;
			for (int i = 0; i < objects.length(); i++) {
				Stored file = files.get(objects.getJSONObject(i).getString("Fid"));
				if (file == null) {
					return new JSONObject().put("Status", "404");
				}
				url = url == null ? link(file) : url;
				entries.add(entry(file, user, user, false));
				for (int j = 0; j < to.length(); j++) {
					entries.add(entry(file, to.getJSONObject(j).getString("Email"), user, true));
				}
			}
			return ok.put("Url", url);
		}
		if (path.startsWith("list/send/") || path.startsWith("list/receive/")) {
			boolean received = path.startsWith("list/receive/");
			int start = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
			JSONArray list = new JSONArray();
			int index = 0;
			for (Entry e : entries) {
				if (e.owner.equals(user) && e.received == received && index++ >= start) {
					list.put(new JSONObject().put("Id", e.file.fid).put("Fid", e.file.fid)
							.put("FileName", e.file.name).put("Size", String.valueOf(e.file.data.length))
							.put("Mime", e.file.mime).put("Date", e.file.date).put("Url", link(e.file))
							.put("From", e.from).put("DownLoad", e.file.downloads));
				}
			}
			return ok.put("End", index).put("List", list);
		}
		if (path.equals("delete") || path.equals("delete/receivedfile")) {
			boolean received = path.equals("delete/receivedfile");
			JSONArray list = new JSONObject(new String(body, "UTF-8")).getJSONArray("List");
			for (int i = 0; i < list.length(); i++) {
				String fid = list.getJSONObject(i).getString("Fid");
				for (int j = entries.size() - 1; j >= 0; j--) {
					Entry e = entries.get(j);
					if (e.owner.equals(user) && e.received == received && e.file.fid.equals(fid)) {
						entries.remove(j);
					}
				}
			}
			return ok;
		}
		return new JSONObject().put("Status", "404");
	}

	private static Entry entry(Stored file, String owner, String from, boolean received) {
		Entry e = new Entry();
		e.file = file;
		e.owner = owner;
		e.from = from;
		e.received = received;
		return e;
	}

	private String link(Stored file) {
		return getUrl() + "/quicksend/file/" + file.fid;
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
