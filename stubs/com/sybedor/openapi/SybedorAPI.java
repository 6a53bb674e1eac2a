/*
 * Stand-in for the KDrive open API SDK's client (com.sybedor.openapi.SybedorAPI): the path-based calls the KDrive page
 * makes, carried over the SDK's own ApiHandle (a file's id is its path here). Sign-in (request and access token) and
 * sharing are not rebuilt.
 */
package com.sybedor.openapi;

import com.sybedor.openapi.exception.SybedorAuthExpiredException;
import com.sybedor.openapi.exception.SybedorException;
import com.sybedor.openapi.exception.SybedorIOException;
import com.sybedor.openapi.exception.SybedorServerException;
import com.sybedor.openapi.model.AuthInfo;
import com.sybedor.openapi.model.ConsumerInfo;
import com.sybedor.openapi.model.SybedorFile;
import com.sybedor.openapi.model.SybedorPublicLink;
import com.sybedor.openapi.model.SybedorURL;
import com.sybedor.openapi.model.SybedorUser;
import com.sybedor.openapi.session.OauthSession;
import com.sybedor.openapi.session.Session;
import com.sybedor.openapi.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class SybedorAPI {
	/** Progress of a transfer. */
	public interface ProgressListener {
		void onProgress(long bytes, long total);
	}

	private static final String NOT_OFFERED = "not offered by the KDrive open API";
	private final Session session;

	public SybedorAPI(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public String requestToken() throws SybedorException {
		throw new SybedorIOException(NOT_OFFERED);
	}

	public void accessToken() throws SybedorException {
		throw new SybedorIOException(NOT_OFFERED);
	}

	/** A handle signing with the session's consumer and user token. */
	private ApiHandle handle() {
		OauthSession oauth = (OauthSession) session;
		ApiHandle handle = new ApiHandle(new ConsumerInfo(oauth.consumerKey, oauth.consumerSecret));
		if (session.token != null) {
			handle.setAuthInfo(new AuthInfo(session.token.key, session.token.secret, null, 0));
			Utils.secret = oauth.consumerSecret + "&" + session.token.secret;
			Utils.signKeySpec = null;
		}
		return handle;
	}

	private static void check(Map<String, Object> result) throws SybedorServerException, SybedorAuthExpiredException {
		String code = (String) result.get("code");
		if ("401".equals(code)) {
			throw new SybedorAuthExpiredException(code);
		}
		if (!"200".equals(code)) {
			throw new SybedorServerException(code);
		}
	}

	private static JSONObject answer(Map<String, Object> result)
			throws SybedorServerException, SybedorAuthExpiredException {
		check(result);
		try {
			return new JSONObject((String) result.get("return"));
		} catch (JSONException e) {
			throw new SybedorServerException(e.getMessage());
		}
	}

	private static SybedorFile toFile(JSONObject o, String path) {
		SybedorFile file = new SybedorFile();
		file.name = o.optString("name");
		file.type = o.optString("type");
		file.size = o.optLong("size");
		file.modify_time = new Date(o.optLong("mtime") * 1000);
		file.path = path;
		return file;
	}

	private static String parentOf(String path) {
		int i = path.lastIndexOf('/');
		return i <= 0 ? "/" : path.substring(0, i);
	}

	private static String nameOf(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static String join(String folder, String name) {
		return folder.endsWith("/") ? folder + name : folder + "/" + name;
	}

	public SybedorUser accountInfo() throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		try {
			SybedorUser user = new SybedorUser();
			user.user_name = answer(handle().user()).optString("user_name");
			return user;
		} catch (IOException e) {
			throw new SybedorIOException(e.toString());
		}
	}

	/** The file at path; with list, a folder's entries too. */
	public SybedorFile metadata(String path, boolean list)
			throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		try {
			SybedorFile file = toFile(answer(handle().file(path)), path);
			if (list && "folder".equals(file.type)) {
				file.files = new ArrayList<SybedorFile>();
				JSONArray entries = answer(handle().dir(path, ApiHandle.FilterType.All, 0, 0)).optJSONArray("files");
				for (int i = 0; entries != null && i < entries.length(); i++) {
					JSONObject entry = entries.getJSONObject(i);
					file.files.add(toFile(entry, join(path, entry.optString("name"))));
				}
			}
			return file;
		} catch (IOException e) {
			throw new SybedorIOException(e.toString());
		} catch (JSONException e) {
			throw new SybedorServerException(e.getMessage());
		}
	}

	public SybedorURL getUploadUrl(String path, boolean overwrite) throws SybedorIOException {
		throw new SybedorIOException(NOT_OFFERED);
	}

	public void delete(String path) throws SybedorException {
		try {
			check(handle().delete(path));
		} catch (IOException e) {
			throw new SybedorIOException(e.toString());
		}
	}

	public SybedorFile move(String from, String to) throws SybedorException {
		try {
			return toFile(answer(handle().move(from, parentOf(to), nameOf(to))), to);
		} catch (IOException e) {
			throw new SybedorIOException(e.toString());
		}
	}

	public SybedorFile copy(String from, String to) throws SybedorException {
		try {
			return toFile(answer(handle().copy(from, parentOf(to), nameOf(to))), to);
		} catch (IOException e) {
			throw new SybedorIOException(e.toString());
		}
	}

	public SybedorFile createFolder(String path) throws SybedorException {
		throw new SybedorIOException(NOT_OFFERED);
	}

	public SybedorPublicLink shares(String path, String password, String expires) throws SybedorException {
		throw new SybedorIOException(NOT_OFFERED);
	}

	public void downloadFile(String path, OutputStream out, ProgressListener listener)
			throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		try {
			check(handle().download(path, out, null));
		} catch (IOException e) {
			throw new SybedorIOException(e.toString());
		}
	}

	public SybedorFile uploadFile(String path, InputStream in, long length, boolean overwrite,
			ProgressListener listener) throws SybedorIOException, SybedorServerException, SybedorAuthExpiredException {
		try {
			return toFile(answer(handle().upload(in, length, nameOf(path), parentOf(path), null)), path);
		} catch (IOException e) {
			throw new SybedorIOException(e.toString());
		}
	}
}
