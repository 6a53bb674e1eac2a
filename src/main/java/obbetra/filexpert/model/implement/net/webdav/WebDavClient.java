/*
 * Wraps a Commons HttpClient with Jackrabbit WebDAV methods to list, upload, download, copy, move,
 * delete and create resources on one server. The constructor stores scheme, host and port and then
 * calls connect, which builds the client with a pooled connection manager and, unless the account
 * is anonymous, username/password credentials. buildUrl turns a server path into an encoded URL,
 * and every operation uses it except listResources, which takes a full URL. Clients are cached per
 * account id in a static SparseArray, and listResources records a status code per account in a
 * second static map.
 */
package obbetra.filexpert.model.implement.net.webdav;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.CopyMethod;
import org.apache.jackrabbit.webdav.client.methods.DavMethod;
import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.MoveMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.DavPropertySet;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.orm.dao.WebDavAccount;
import obbetra.filexpert.orm.dao.base.WebDavAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;

public class WebDavClient {
	/**
	 * parseDate tries these formats in array order, and dateParsers holds one ThreadLocal per
	 * entry at the same index.
	 */
	private static final String[] DATE_PATTERNS = {"", "", "", "", "", "", "", ""};
	/**
	 * Process-wide cache keyed by account id, filled by getAccount.
	 */
	private static SparseArray accountCache = new SparseArray();
	/**
	 * Maps an account id to the outcome of its last listResources call: 1 after a parsed reply, 9
	 * after any exception.
	 */
	private static SparseIntArray statusCodes = new SparseIntArray();
	private static final List dateParsers;
	private HttpClient httpClient;
	private String scheme;
	private String host;
	private int port;
	private boolean anonymous;
	private int accountId;

	static {
		// Builds one ThreadLocal per pattern because SimpleDateFormat is not thread-safe; the list
		// cannot be changed after this block.
		List list = new ArrayList(DATE_PATTERNS.length);
		String[] pats = DATE_PATTERNS;
		for (String eachPat : pats) {
			list.add(new ThreadLocal());
		}
		dateParsers = Collections.unmodifiableList(list);
	}

	public WebDavClient(String scheme, String host, int port, String user,
			String password, boolean anonymous) {
		this(scheme, host, port, user, password, anonymous, -1);
	}

	public WebDavClient(String scheme, String host,
			int port, String user, String password,
			boolean anonymous, int accountId) {
		this.scheme = scheme;
		this.host = host;
		this.port = port;
		this.anonymous = anonymous;
		this.accountId = accountId;
		// scheme and anonymous must be assigned before this call, because connect reads both.
		connect(host, port, user, password);
	}

	public static SparseArray getAccountCache() {
		return accountCache;
	}

	/**
	 * Returns the cached client, or builds one from the stored WebDavAccount row with that id and
	 * caches it. A matching row must exist.
	 */
	public static WebDavClient getAccount(int id) {
		WebDavClient webDavClient = (WebDavClient) getAccountCache().get(
				id);
		if (webDavClient == null) {
			Object object = DaoManager.getSearchDao().queryWebDavAccounts()
					.where(WebDavAccountDao.Properties.id.eq(id))
					.build().unique();
			webDavClient = new WebDavClient(((WebDavAccount) object).getScheme(),
					((WebDavAccount) object).getHost(), ((WebDavAccount) object)
							.getPort().intValue(), ((WebDavAccount) object).getUser(),
					((WebDavAccount) object).getPassword(), ((WebDavAccount) object)
							.getAnonymous().booleanValue(), ((WebDavAccount) object)
							.getId().intValue()

			);
			accountCache.put(id, webDavClient);
		}
		return webDavClient;
	}

	public static SparseIntArray getStatusCodes() {
		return statusCodes;
	}

	private String baseUrl() {
		String s = scheme + "://" + host;

		if (port == 80 || port == 443) {
			return s;
		}

		return s + ":" + port;
	}

	/**
	 * Returns the first format that parses, or null when the input is null or no format matches.
	 * Each thread creates its formatter for a pattern on first use, with the default locale and
	 * time zone.
	 */
	public static Date parseDate(String dateString) {
		if (dateString != null) {
			int i = 0;
			// try each pattern in turn, keeping one formatter per thread
			while (i < dateParsers.size()) {
				ThreadLocal parserHolder = (ThreadLocal) dateParsers.get(i);
				SimpleDateFormat dateFormat = (SimpleDateFormat) parserHolder
						.get();
				if (dateFormat == null) {
					dateFormat = new SimpleDateFormat(
							DATE_PATTERNS[i], Locale.getDefault());
					dateFormat
							.setTimeZone(TimeZone.getDefault());
					parserHolder
							.set(dateFormat);
				}
				try {
					Date value = dateFormat.parse(dateString);

					return value;
				} catch (ParseException e) {
					i++;
				}
			}
		}

		return null;
	}

	/**
	 * Appends path without encoding; an empty or null path gives an empty string, not the base
	 * URL.
	 */
	public String resolveUrl(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}

		return baseUrl() + path;
	}

	/**
	 * Encodes the path as form data, then restores slashes and turns + into %20 so it fits a URL
	 * path. Example: "/My Docs/a+b" encodes to "%2FMy+Docs%2Fa%2Bb", which becomes
	 * "/My%20Docs/a%2Bb" after the base. "/" maps to the bare base, and directories get a trailing
	 * slash.
	 */
	public String buildUrl(String path, boolean isDirectory) {
		String s = "";
		if (TextUtils.isEmpty(path)) {
			return s;
		}

		s = baseUrl();
		try {
			String url = "/".equals(path) ? s
					: s
							+ URLEncoder.encode(path, "utf-8").replaceAll("%2F",
									"/").replaceAll("\\+", "%20");
			if (isDirectory) {
				return url.concat("/");
			} else
				return url;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "";
	}

	public boolean connect(String hostname, int port, String username,
			String password) {

		boolean success = true;
		// Returns false and leaves httpClient unset when the hostname is empty or the port is
		// negative.
		if (TextUtils.isEmpty(hostname) || port < 0) {
			success = false;
		} else {
			HostConfiguration hostConfiguration = new HostConfiguration();
			// Only the exact lowercase scheme "https" selects the https protocol; any other value
			// uses the default http protocol.
			if (scheme.equals("https")) {
				hostConfiguration.setHost(hostname, port, "https");
			} else {
				hostConfiguration.setHost(hostname, port);
			}

			// Both the connect and socket-read timeouts are 15000 ms, and the pool allows up to 20
			// connections to this host.
			HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
			HttpConnectionManagerParams params = new HttpConnectionManagerParams();
			params.setConnectionTimeout(15000);
			params.setSoTimeout(15000);
			params.setMaxConnectionsPerHost(hostConfiguration, 20);
			connectionManager.setParams(params);
			httpClient = new HttpClient(connectionManager);
			httpClient.setHostConfiguration(hostConfiguration);

			// Credentials are set only for a non-anonymous account with a non-empty username and
			// password; AuthScope.ANY offers them for every host and realm.
			if (!anonymous && !TextUtils.isEmpty(username)
					&& !TextUtils.isEmpty(password)) {
				UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
						username, password);
				httpClient.getState().setCredentials(AuthScope.ANY,
						credentials);
			}
		}

		return success;
	}

	/**
	 * PUTs the stream to the encoded file URL and reports whether the status counted as success;
	 * an I/O error returns false. The connection is released in every case, but the stream is not
	 * closed here.
	 */
	public boolean uploadStream(String path,
			InputStream inputStream) {
		boolean success = false;
		PutMethod putMethod = new PutMethod(buildUrl(path, false));
		putMethod.setRequestEntity(new InputStreamRequestEntity(
				inputStream));
		try {
			this.httpClient.executeMethod(putMethod);
			success = putMethod.succeeded();
			return success;
		} catch (IOException e) {
			e.printStackTrace();
			return success;
		} finally {
			putMethod.releaseConnection();
		}
	}

	public boolean move(String from, String to,
			boolean isDirectory) {
		// The true argument allows an existing destination to be overwritten; both URLs get a
		// trailing slash only when isDirectory is set.
		DavMethod davMethod = new MoveMethod(buildUrl(from,
				isDirectory), buildUrl(to, isDirectory), true);
		try {
			this.httpClient.executeMethod(davMethod);
			boolean success = davMethod.succeeded();
			return success;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			davMethod.releaseConnection();
		}
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public boolean copy(String from, String to,
			boolean isDirectory) {
		DavMethod davMethod = new CopyMethod(buildUrl(from,
				isDirectory), buildUrl(to, isDirectory), true);
		try {
			this.httpClient.executeMethod(davMethod);
			boolean success = davMethod.succeeded();
			return success;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			davMethod.releaseConnection();
		}
	}

	public boolean delete(String path, boolean isDirectory) {
		boolean success = false;
		DavMethod davMethod = new DeleteMethod(buildUrl(path,
				isDirectory));
		try {
			this.httpClient.executeMethod(davMethod);
			// Status 200 also counts as success, in addition to whatever succeeded() accepts.
			if ((davMethod.succeeded())
					|| (davMethod.getStatusCode() == 200)) {
				success = true;
			}
			return success;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			davMethod.releaseConnection();
		}
		return success;
	}

	/**
	 * Sends a PROPFIND at depth 1 to a URL that is already complete and returns the responses for
	 * the resource and its children. Any exception gives null and records 9 for this account; a
	 * parsed reply records 1.
	 */
	public MultiStatusResponse[] listResources(String url) {
		MultiStatusResponse[] responses = null;
		try {
			PropFindMethod propFindMethod = new PropFindMethod(
					url, 1, 1);
			this.httpClient.executeMethod(propFindMethod);
			MultiStatus multiStatus = propFindMethod
					.getResponseBodyAsMultiStatus();
			propFindMethod.releaseConnection();
			statusCodes.put(this.accountId, 1);
			responses = multiStatus.getResponses();
		} catch (Exception e) {
			statusCodes.put(this.accountId, 9);
			e.printStackTrace();
		}
		return responses;
	}

	/**
	 * Sends MKCOL to the path with a trailing slash; an error status or an I/O failure gives
	 * false.
	 */
	public boolean makeDirectory(String path) {
		DavMethod davMethod = new MkColMethod(buildUrl(path, true));
		try {
			this.httpClient.executeMethod(davMethod);
			boolean success = davMethod.succeeded();
			return success;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			davMethod.releaseConnection();
		}
	}

	/**
	 * Requests quota-available-bytes and quota-used-bytes at depth 0 and reads them from the first
	 * response's status-200 property set; a missing property counts as 0. Returns {available,
	 * available - used}: for example, 1000 available and 300 used give {1000, 700}. Network and
	 * parse errors propagate to the caller.
	 */
	public long[] getQuota() throws IOException, DavException {
		long[] quota = new long[2];
		long total = 0L;
		long used = 0L;
		String url = buildUrl("", true);
		DavPropertyNameSet propertyNames = new DavPropertyNameSet();
		propertyNames.add("quota-available-bytes", DavConstants.NAMESPACE);
		propertyNames.add("quota-used-bytes", DavConstants.NAMESPACE);
		PropFindMethod propFindMethod = new PropFindMethod(url, 0,
				propertyNames, 0);
		propFindMethod.setRequestHeader("content-type",
				"text/xml; charset=utf-8");
		this.httpClient.executeMethod(propFindMethod);
		MultiStatus multiStatus = propFindMethod
				.getResponseBodyAsMultiStatus();
		propFindMethod.releaseConnection();
		MultiStatusResponse[] responses = multiStatus
				.getResponses();
		if (responses != null) {
			DavPropertySet properties = responses[0].getProperties(200);
			DavProperty availableProperty = properties.get(
					"quota-available-bytes", DavConstants.NAMESPACE);
			DavProperty usedProperty = properties.get(
					"quota-used-bytes", DavConstants.NAMESPACE);
			total = availableProperty != null ?

					Long.parseLong((String) availableProperty.getValue()) : 0L;
			used = usedProperty != null ? Long
					.parseLong((String) usedProperty.getValue())

					: 0L;

			Log.e("getQuota", "total = " + total + " used = " + used);
		}
		quota[0] = total;
		quota[1] = (total - used);
		return quota;
	}

	/**
	 * Uploads the local copy found for path to the same remote path. The local file is then
	 * deleted whether or not the upload worked, and a missing local file gives false.
	 */
	public boolean uploadFile(String path) {
		File file = FileUtils2
				.getFile(FileUtils.getLocalPath(path));
		boolean success = false;
		try {
			success = uploadStream(path, new BufferedInputStream(
					new FileInputStream(file)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		file.delete();

		return success;
	}

	/**
	 * Returns the response body stream only on status 200, and null otherwise, including after an
	 * I/O error; the caller reads and closes it.
	 */
	public InputStream download(String path) {
		InputStream stream = null;
		GetMethod getMethod = new GetMethod(buildUrl(path, false));
		try {
			this.httpClient.executeMethod(getMethod);
			if (getMethod.getStatusCode() == 200) {
				stream = getMethod.getResponseBodyAsStream();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}
}
