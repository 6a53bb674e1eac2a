/*
 * Stand-in for the Ubuntu One API library's file API (com.ubuntuone.api.files.U1FileAPI): volumes, directory listings
 * and node changes as JSON over the given HttpClient to API_URL, each request signed by the authorizer; a file's content
 * is read from and put to CONTENT_URL.
 */
package com.ubuntuone.api.files;

import com.ubuntuone.api.files.model.U1Node;
import com.ubuntuone.api.files.model.U1Volume;
import com.ubuntuone.api.files.request.U1DownloadListener;
import com.ubuntuone.api.files.request.U1UploadListener;
import com.ubuntuone.api.files.util.U1CancelTrigger;
import com.ubuntuone.api.files.util.U1Failure;
import com.ubuntuone.api.files.util.U1RequestListener;
import com.ubuntuone.api.sso.authorizer.Authorizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class U1FileAPI {
	/** Where the file API answers: a setting that tests point at this machine. */
	public static String API_URL = "https://one.ubuntu.com/api/file_storage/v1";
	/** Where file contents are read and put: a setting too. */
	public static String CONTENT_URL = "https://files.one.ubuntu.com/content";

	private final HttpClient client;
	private final Authorizer authorizer;

	public U1FileAPI(String packageName, String version, HttpClient client, Authorizer authorizer) {
		this.client = client;
		this.authorizer = authorizer;
	}

	/** The answer, or null after telling the listener why there is none. */
	private JSONObject request(HttpUriRequest request, U1RequestListener<?> listener) {
		try {
			if (authorizer != null) {
				authorizer.signRequest(request);
			}
			HttpResponse response = client.execute(request);
			String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				return new JSONObject(body);
			}
			listener.onFailure(new U1Failure(body, code));
		} catch (Exception e) {
			listener.onUbuntuOneFailure(new U1Failure(e.toString(), 0));
		}
		return null;
	}

	private static String url(String resourcePath) {
		return API_URL + resourcePath.replace(" ", "%20");
	}

	public void getVolumes(U1RequestListener.U1VolumeRequestListener listener) {
		listener.onStart();
		JSONObject answer = request(new HttpGet(API_URL + "/volumes"), listener);
		JSONArray volumes = answer != null ? answer.optJSONArray("volumes") : null;
		for (int i = 0; volumes != null && i < volumes.length(); i++) {
			listener.onSuccess(U1Volume.fromJson(volumes.optJSONObject(i)));
		}
		listener.onFinish();
	}

	public void listDirectory(String resourcePath, U1RequestListener.U1NodeRequestListener listener) {
		listener.onStart();
		JSONObject answer = request(new HttpGet(url(resourcePath) + "?include_children=true"), listener);
		JSONArray children = answer != null ? answer.optJSONArray("children") : null;
		for (int i = 0; children != null && i < children.length(); i++) {
			listener.onSuccess(U1Node.fromJson(children.optJSONObject(i)));
		}
		listener.onFinish();
	}

	private void change(HttpUriRequest request, U1RequestListener.U1NodeRequestListener listener) {
		listener.onStart();
		JSONObject answer = request(request, listener);
		if (answer != null) {
			listener.onSuccess(U1Node.fromJson(answer));
		}
		listener.onFinish();
	}

	private static HttpPut put(String resourcePath, String key, String value) {
		HttpPut put = new HttpPut(url(resourcePath));
		try {
			put.setEntity(new StringEntity(new JSONObject().put(key, value).toString(), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return put;
	}

	public void deleteNode(String resourcePath, U1RequestListener.U1NodeRequestListener listener) {
		change(new HttpDelete(url(resourcePath)), listener);
	}

	public void moveNode(String resourcePath, String newPath, U1RequestListener.U1NodeRequestListener listener) {
		change(put(resourcePath, "path", newPath), listener);
	}

	public void makeDirectory(String resourcePath, U1RequestListener.U1NodeRequestListener listener) {
		change(put(resourcePath, "kind", "directory"), listener);
	}

	/** Writes the file's content, read from CONTENT_URL, to destPath. */
	public void downloadFile(String resourcePath, String destPath, U1DownloadListener listener,
			U1CancelTrigger trigger) {
		try {
			HttpGet get = new HttpGet(CONTENT_URL + resourcePath.replace(" ", "%20"));
			if (authorizer != null) {
				authorizer.signRequest(get);
			}
			HttpResponse response = client.execute(get);
			int code = response.getStatusLine().getStatusCode();
			if (code != 200) {
				listener.onFailure(new U1Failure(EntityUtils.toString(response.getEntity(), "UTF-8"), code));
				return;
			}
			try (OutputStream out = new FileOutputStream(destPath)) {
				response.getEntity().writeTo(out);
			}
			listener.onSuccess();
		} catch (Exception e) {
			listener.onUbuntuOneFailure(new U1Failure(e.toString(), 0));
		}
	}

	/** Puts the local file at path as the content of resourcePath (CONTENT_URL), answering the stored node. */
	public void uploadFile(String path, String contentType, String resourcePath, boolean makeParents,
			boolean isPublic, U1UploadListener listener, U1CancelTrigger trigger) {
		HttpPut put = new HttpPut(CONTENT_URL + resourcePath.replace(" ", "%20"));
		put.setEntity(new FileEntity(new File(path), contentType));
		try {
			if (authorizer != null) {
				authorizer.signRequest(put);
			}
			HttpResponse response = client.execute(put);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				listener.onSuccess(U1Node.fromJson(new JSONObject(body)));
			} else {
				listener.onFailure(new U1Failure(body, code));
			}
		} catch (Exception e) {
			listener.onUbuntuOneFailure(new U1Failure(e.toString(), 0));
		}
	}
}
