package com.filehost.accounts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the vendor's safe box reset service (the app's "safeBoxUrl" setting points at it):
 * a small HTTP server on 127.0.0.1. POST /client/resetsafebox {Email, ...} makes a six-digit code
 * for that address and keeps it where getMailedCode reads it, as the mail the real service sends;
 * POST /client/VerifySafeCode {Email, SafeCode} answers {Status} "success", "fail" for another
 * code, or "notexist" when no code was sent to the address.
 */
public class SafeBoxResetServer implements HttpHandler {

	private final HttpServer server;
	private final Map<String, String> mailed = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	public SafeBoxResetServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The address to put in the "safeBoxUrl" setting. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/client";
	}

	public void stop() {
		server.stop(0);
	}

	/** The code last mailed to the address, or null. */
	public synchronized String getMailedCode(String email) {
		return mailed.get(email);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String status;
		try {
			status = answer(exchange.getRequestURI().getPath(), new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8")));
		} catch (JSONException e) {
			status = "fail";
		}
		byte[] out = ("{\"Status\":\"" + status + "\"}").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status == null ? 404 : 200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private synchronized String answer(String path, JSONObject request) throws JSONException {
		String email = request.getString("Email");
		if (path.endsWith("/resetsafebox")) {
			mailed.put(email, String.valueOf(100000 + random.nextInt(900000)));
			return "success";
		}
		if (path.endsWith("/VerifySafeCode")) {
			String code = mailed.get(email);
			if (code == null) {
				return "notexist";
			}
			return code.equals(request.optString("SafeCode")) ? "success" : "fail";
		}
		return null;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
