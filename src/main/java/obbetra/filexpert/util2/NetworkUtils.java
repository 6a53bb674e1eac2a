package obbetra.filexpert.util2;

import java.io.IOException;
import java.util.Map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The network state, and HTTP calls through OkHttp.
 */
public class NetworkUtils {

	/** Told the answer of an asynchronous request (any status) or why none came. */
	public abstract static class JsonCallback implements Callback {
		public abstract void onResponse(Response response);

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				onResponse(response);
			} finally {
				response.close();
			}
		}
	}

	private static final OkHttpClient CLIENT = new OkHttpClient();

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** POSTs body to url with the headers (may be null); the callback runs on OkHttp's thread. */
	public static void postAsync(String url, Map<String, String> headers, RequestBody body, JsonCallback callback) {
		Request.Builder b = new Request.Builder().url(url).post(body);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				b.addHeader(h.getKey(), h.getValue());
			}
		}
		CLIENT.newCall(b.build()).enqueue(callback);
	}

	/**
	 * A HEAD request, for the status and headers only. Options are name/value pairs;
	 * "http.protocol.handle-redirects" "false" keeps a redirect from being followed.
	 */
	public static Response requestHeaders(String url, String[] options) throws IOException {
		OkHttpClient client = CLIENT;
		for (int i = 0; options != null && i + 1 < options.length; i += 2) {
			if ("http.protocol.handle-redirects".equals(options[i]) && "false".equals(options[i + 1])) {
				client = CLIENT.newBuilder().followRedirects(false).followSslRedirects(false).build();
			}
		}
		Response r = client.newCall(new Request.Builder().url(url).head().build()).execute();
		r.close();
		return r;
	}
}
