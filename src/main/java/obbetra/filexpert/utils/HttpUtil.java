/*
 * Fetches HTTP resources with a fresh DefaultHttpClient per call, either as an open stream or
 * downloaded into a local file. The two public openHttpFileStream overloads only build an HttpGet
 * and share one private executor.
 */
package obbetra.filexpert.utils;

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

	/**
	 * @Description: open an inputstream of from http url
	 ********************************************************
	 * @param url
	 *            : the url of File
	 ********************************************************
	 * @return InputStream
	 */
	public static InputStream openHttpFileStream(String url) {
		return openHttpFileStream(new HttpGet(url));
	}

	/**
	 * @Description: open an inputstream of from http uri
	 ********************************************************
	 * @param uri
	 *            : the uri of File
	 ********************************************************
	 * @return InputStream
	 */
	public static InputStream openHttpFileStream(URI uri) {
		return openHttpFileStream(new HttpGet(uri));
	}

	/**
	 * Returns the response body stream whatever the status, or null on a protocol or I/O failure;
	 * the caller must close it.
	 */
	private static InputStream openHttpFileStream(HttpGet httpRequest) {
		InputStream is = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return is;
	}

	/**
	 * @Description: http下载
	 ********************************************************
	 * @param url
	 *            下载的url地址
	 * @param abPath
	 *            下载文件的本地目标地址
	 * @param cover
	 *            是否覆盖
	 ********************************************************
	 * @return boolean
	 */
	public static boolean httpDownload(String url, String abPath, boolean cover) {
		// A null url or path throws, and an existing file with cover false returns true without
		// any request. A status outside 200 to 299 returns false and leaves any existing file in
		// place. Otherwise the old file is deleted and the body copied in 16 KB chunks. An I/O
		// failure after that point returns false and may leave a partial file.
		boolean result = true;
		if (null == url || null == abPath)
			throw new NullPointerException("The url or path is null!");
		File file = new File(abPath);
		if (!file.isFile())
			;
		if (file.exists()) {
			if (!cover)
				return result;
		}
			
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		RandomAccessFile raf = null;
		InputStream in = null;
		try {
			HttpResponse res = client.execute(get);
			int status = res.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300)
				return false;
			if (file.exists())
				file.delete();
			HttpEntity entity = res.getEntity();
			raf = new RandomAccessFile(file, "rw");
			in = entity.getContent();
			byte[] b = new byte[1024 * 16];
			int readed = -1;
			while ((readed = in.read(b)) != -1) {
				raf.write(b, 0, readed);
			}
			raf.close();
		} catch (ClientProtocolException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} finally {
			if (raf != null)
				try { raf.close(); } catch (IOException e) {}
			if (in != null)
				try { in.close(); } catch (IOException e) {}
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
