/*
 * Static helpers for an OAuth-style open API client: reading streams, parsing dates, making random
 * nonces, computing HMAC-SHA1 request signatures, and holding endpoint URL constants. getSignature
 * builds the base string from the method, the encoded URI and the sorted, filtered parameters
 * (preParamsStr). It signs with the shared signKeySpec, or with a key built from the static secret
 * when signKeySpec is null. Both are mutable statics, so one of them must be set before signing.
 */
package com.sybedor.openapi.util;

import android.text.TextUtils;

import com.valvolio.java.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

	public static final String LOG_TAG = "kdrive_utils";

	public static final char CODE_AND = '&';

	/**
	 * Not read by getNonce, which uses its own maximum of 32.
	 */
	public static final int NONCE_LEN = 32;

	public static Random random = new SecureRandom();

	/**
	 * Used only when signKeySpec is null. It must then be non-null, or secret.getBytes throws
	 * NullPointerException inside getSignature.
	 */
	public static String secret = null;

	/**
	 * The 62 letters and digits that nonces are drawn from.
	 */
	public static String samples = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		
	public static BASE64Encoder base64Encoder = new BASE64Encoder();
 
	public static SecretKeySpec signKeySpec = null;
	
	/**
	 * Parses 24-hour "year-month-day hours:minutes:seconds" text; the instance is shared by every
	 * caller of parseDate.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static Date parseDate(String date) throws ParseException {
		return dateFormat.parse(date);
	}

	public static void main(String[] args) {
		String nonce = getNonce();
		Logger.log(LOG_TAG, nonce);
	}

	public static String getContent(InputStream instream) throws UnsupportedEncodingException {
		return new String(getContentBytes(instream),"UTF-8");
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1. The stream is not closed here,
	 * so the caller still owns it.
	 */
	public static byte[] getContentBytes(InputStream instream) {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = instream.read(buffer)) != -1) {
				ostream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// Passes the IOException on unchanged, although this method declares no checked
			// exception.
			throw Utils.<RuntimeException>rethrowUnchecked(e);
		}
		byte[] data = ostream.toByteArray();
		return data;
	}
	
	/**
	 * Returns the same generic binary type whatever the filename.
	 */
	public static String getContentType(String filename){
		return "application/octet-stream";
	}

	/**
	 * readLine drops line terminators and lines are appended with no separator, so "a\nb" comes
	 * back as "ab". Bytes are decoded with the platform default charset, unlike getContent, which
	 * uses UTF-8.
	 */
	public static String getContents(InputStream is) {
		try {
			String line = null;
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));
			StringBuilder buffer = new StringBuilder();
			while ((line = bufReader.readLine()) != null) {
				buffer.append(line);
			}
			return buffer.toString();
		} catch (IOException e) {
			throw Utils.<RuntimeException>rethrowUnchecked(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast is erased at runtime and callers infer T as RuntimeException, so the checked
		// exception is thrown without being declared. Callers write "throw" in front of the call
		// only to satisfy flow analysis; the method never returns.
		throw (T) thrown;
	}

	/**
	 * 生成随机字符串
	 */
	public static String getNonce() {
		int maxLen = 32;
		int len = maxLen;
		int scope = samples.length();
		// n is drawn from 0..31 and a zero retries, so a nonce has 1 to 31 characters, never 32.
		// For example, n = 5 gives five characters, each picked uniformly from samples.
		int n = random.nextInt(len);
		if (0 == n) {
			return getNonce();
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			int m = random.nextInt(scope);
			sb.append(samples.charAt(m));
		}
		return sb.toString();
	}

	/**
	 *生成sign
	 */
	public static String getSignature(HttpMethod method, String uri,
			TreeMap<String, String> params) {
		StringBuffer sb = new StringBuffer();
		// HttpMethod.toString returns the name, so the base string starts with "GET&" or "POST&".
		sb.append(method).append(CODE_AND);
		sb.append(OAuthUrlEncoderUtils.encode(uri, true));
		sb.append(CODE_AND).append(preParamsStr(params));
		SecretKeySpec key = null;
		// A preset signKeySpec takes precedence; otherwise a new key is built from secret on every
		// call.
		if (signKeySpec == null) {
			try {
				key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			key = signKeySpec;
		}

		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			byte[] hash = mac.doFinal(sb.toString().getBytes("UTF-8"));
			return base64Encoder.encode(hash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		// Reached when UTF-8 encoding, the HmacSHA1 algorithm or the key fails; the exception is
		// only printed and the caller gets null instead of a signature.
		return null;
	}


	public static enum HttpMethod {
		/**
		 * http的get方法
		 */
		GET,
		/**
		 * http的post方法
		 */
		POST;

		@Override
		public String toString() {
			return this.name();
		}
	}

	/**
	 * Keys come in the TreeMap's sorted order. Entries with null or empty values are skipped. Each
	 * key is encoded, values are appended raw, and then the whole joined string is encoded again.
	 * For example, {b=2, a=1, c=""} joins to "a=1&b=2" before the final encode. A null map gives
	 * the encoding of an empty string.
	 */
	private static String preParamsStr(TreeMap<String, String> params) {
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				if (TextUtils.isEmpty(params.get(key))) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(CODE_AND);
				}
				sb.append(OAuthUrlEncoderUtils.encode(key, true)).append('=');
				sb.append(params.get(key));
			}
		}
		return OAuthUrlEncoderUtils.encode(sb.toString(), false);
	}

	

	/**
	 * Endpoint addresses built from a scheme, a host and a path. Most use HTTPS on the API host;
	 * download, upload and getmedia use plain HTTP on other hosts.
	 */
	public static class BaseUrl {

		public final static String SCHEMA_HTTP = "http://";
		public final static String SCHEMA_HTTPS = "https://";
		public static final String API_HOST = "openapi.sybedor.cn/open/";
		public static final String CONV_HOST = "conv.sybedor.cn/";
		public static final String SYBEDOR_HOST = "www.sybedor.cn/open/";
		public static final String WEBCLIENT_HOST = "ufaclient.wps.cn/o/";

		public static final String authorize_baseurl_test = SCHEMA_HTTP
				+ API_HOST + "authorise";
		public static final String AuthorizeUrl = "https://www.sybedor.cn/api.php?ac=open&op=authorise&oauth_token=";

		public static final String register_baseurl = SCHEMA_HTTPS + API_HOST
				+ "register";
		public static final String authorize_baseurl = SCHEMA_HTTPS
				+ SYBEDOR_HOST + "authorize";
		public static final String x_auth_baseurl = SCHEMA_HTTPS + API_HOST
				+ "xAccessToken";

		/**
		 * Same value as requestToken_baseurl.
		 */
		public static final String request_Token_Url = SCHEMA_HTTPS + API_HOST
				+ "requestToken";

		public static final String requestToken_baseurl = SCHEMA_HTTPS
				+ API_HOST + "requestToken";
		public static final String r_auth_baseurl = SCHEMA_HTTPS + API_HOST
				+ "rAccessToken";
		public static final String accessToken_baseurl = SCHEMA_HTTPS
				+ API_HOST + "accessToken";

		public static final String user_baseurl = SCHEMA_HTTPS + API_HOST
				+ "user";
		public static final String space_baseurl = SCHEMA_HTTPS + API_HOST
				+ "space";

		public static final String dir_baseurl = SCHEMA_HTTPS + API_HOST + "dir";

		public static final String get_file_baseurl = SCHEMA_HTTPS + API_HOST
				+ "file";

		public static final String new_folder_baseurl = SCHEMA_HTTPS + API_HOST
				+ "newFolder";
		public static final String delete_baseurl = SCHEMA_HTTPS + API_HOST
				+ "delete";
		public static final String copy_baseurl = SCHEMA_HTTPS + API_HOST
				+ "copy";
		public static final String move_baseurl = SCHEMA_HTTPS + API_HOST
				+ "move";
		public static final String getPubliclink_baseurl = SCHEMA_HTTPS
				+ API_HOST + "getPubliclink";

		public static final String delPubliclink_baseurl = SCHEMA_HTTPS
				+ API_HOST + "delPubliclink";
		public static final String verificationURL_baseurl = SCHEMA_HTTPS
				+ API_HOST + "verificationURL";

		public static final String recycle_baseurl = SCHEMA_HTTPS + API_HOST
				+ "recycle";
		public static final String recover_baseurl = SCHEMA_HTTPS + API_HOST
				+ "recover";
		public static final String rename_baseurl = SCHEMA_HTTPS + API_HOST
				+ "rename";
		public static final String clean_recycle_baseurl = SCHEMA_HTTPS
				+ API_HOST + "cleanRecycle";
		public static final String history_baseurl = SCHEMA_HTTPS + API_HOST
				+ "history";
		public static final String favourite_baseurl = SCHEMA_HTTPS + API_HOST
				+ "favourite";

		public static final String download_baseurl = SCHEMA_HTTP
				+ WEBCLIENT_HOST + "download";
		public static final String upload_baseurl = SCHEMA_HTTP
				+ WEBCLIENT_HOST + "upload";

		public static final String getmedia_baseurl = SCHEMA_HTTP + CONV_HOST
				+ "getmedia";
		public static final String checkin_baseurl = "http://point.wps.cn/kpoints/submit/sign";

		/**
		 * Not final, unlike the other constants, so it can be reassigned at runtime.
		 */
		public static String CALLBACK_URL = "obbetra.filexpert.DataSourceProvider.providers.cloud.kdrive.KDriveDataProvider";

	}
}
