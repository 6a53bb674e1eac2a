package com.cloudvendor.accounts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the vendor's account server (the app's "accountsUrl" setting points at it): a small
 * HTTP server on 127.0.0.1 that stores the accounts signed up through it and checks sign-ins
 * against them. POST /login {Account, Password, Type} signs up when Type is "NewUser", else signs
 * in; /verify, /userinfo and /signout take the {Token} a sign-in gave. Answers are JSON with
 * Status 200, or Status 400 and Error (Error_AccountExist, Error_NoAccount, Error_Password,
 * Error_Other).
 */
public class AccountServer implements HttpHandler {

	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();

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

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody())));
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
		if (path.endsWith("/login")) {
			String account = request.optString("Account");
			String password = request.optString("Password");
			if ("NewUser".equals(request.optString("Type"))) {
				if (passwords.containsKey(account)) {
					return error("Error_AccountExist");
				}
				passwords.put(account, password);
			} else if (!passwords.containsKey(account)) {
				return error("Error_NoAccount");
			} else if (!passwords.get(account).equals(password)) {
				return error("Error_Password");
			}
			String token = UUID.randomUUID().toString();
			sessions.put(token, account);
			return ok().put("Token", token);
		}
		String account = sessions.get(request.optString("Token"));
		if (account == null) {
			return error("Error_Other");
		}
		if (path.endsWith("/verify")) {
			return ok().put("Data", new JSONObject().put("Account", account).put("NickName", ""));
		}
		if (path.endsWith("/userinfo")) {
			return ok().put("Total", 0L).put("Used", 0L);
		}
		if (path.endsWith("/signout")) {
			sessions.remove(request.optString("Token"));
			return ok();
		}
		return error("Error_Other");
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

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		return body.toString("UTF-8");
	}
}
