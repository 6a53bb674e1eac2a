package obbetra.filexpertcore.utils.http;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends a JSON request and hands the answer to a handler, on the calling thread. */
public class HttpRequester {
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	public interface ResponseHandler {
		/** success: the server answered 2xx; body: its answer, or null. */
		void onResponse(boolean success, String body);
	}

	public static void request(String url, int method, JSONObject json, ResponseHandler handler) {
		HttpURLConnection connection = null;
		boolean delivered = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (method == METHOD_POST) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(json.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			String text = body.toString("UTF-8");
			delivered = true;
			handler.onResponse(code >= 200 && code < 300, text);
		} catch (Exception e) {
			e.printStackTrace();
			if (!delivered) {
				handler.onResponse(false, null);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
