/*
 * Opens HTTP GET responses as streams and downloads a URL to a local file. The stream openers hand
 * back the body without looking at the status code. httpDownload checks for a 2xx code and copies
 * the body through a 16 KB buffer.
 */
package obbetra.filexpert.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

	public static InputStream openHttpFileStream(String url) {
		return openHttpFileStream(new HttpGet(url));
	}

	public static InputStream openHttpFileStream(URI uri) {
		return openHttpFileStream(new HttpGet(uri));
	}

	/**
	 * A new client is made per call and is not shut down here, so the returned stream stays
	 * readable. The stream is null on protocol or IO errors, and the caller closes it.
	 */
	private static InputStream openHttpFileStream(HttpGet get) {
		InputStream in = null;
		HttpClient client = new DefaultHttpClient();
		HttpResponse res;
		try {
			res = client.execute(get);
			HttpEntity entity = res.getEntity();
			in = entity.getContent();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return in;
	}

	/**
	 * Returns true without downloading when the file exists and delOld is false. It returns false
	 * on an error status or a protocol or IO failure; the old file is kept until the server
	 * answers. Null arguments throw.
	 */
	public static boolean httpDownload(String url, String abPath, boolean delOld) {
		if (url == null || abPath == null) {
			throw new NullPointerException("The url or path is null!");
		}
		boolean success = true;
		File file = new File(abPath);
		if (file.exists() && !delOld) {
			return success;
		}
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse res;
		try {
			res = client.execute(get);
			// Integer division keeps only the class of the code: 204 / 100 is 2 and passes, while
			// 404 / 100 is 4 and fails.
			if (res.getStatusLine().getStatusCode() / 100 != 2) {
				return false;
			}
			// Deleting first matters because RandomAccessFile in "rw" mode does not truncate, so a
			// shorter download would keep the old file's trailing bytes.
			file.delete();
			HttpEntity entity = res.getEntity();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			InputStream in = null;
			try {
				in = entity.getContent();
				int length = -1;
				byte[] buff = new byte[16 * 1024];
				while ((length = in.read(buff)) != -1) {
					out.write(buff, 0, length);
				}
			} finally {
				// The nested finally blocks close the output file even when closing the input
				// throws.
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					out.close();
				}
			}
		} catch (ClientProtocolException e) {
			success = false;
		} catch (IOException e) {
			success = false;
		} finally {
			// Runs on every path once the request starts, including the early false return.
			client.getConnectionManager().shutdown();
		}
		return success;
	}
}
