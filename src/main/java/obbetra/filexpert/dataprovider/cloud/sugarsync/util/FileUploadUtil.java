/*
 * Uploads a local file to SugarSync in two requests. FileCreation.createFile first makes the file
 * entry under the folder URL, and then the file bytes are PUT to that entry's data URL. The second
 * overload adapts a FeLogicFile and turns an IOException into a 0 result.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync.util;

import java.io.File;
import java.io.IOException;

import valvolio.java.multipart.ProgressListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.util.NetworkUtil;

public class FileUploadUtil {

	/**
	 * Returns the HTTP status of the PUT, or 0 when createFile returns null or its response has no
	 * Location header.
	 */
	public static int uploadFile(String fileDataUrl, String localPath,
			String name, String token) throws IOException {
		
		int resultCode=0;
		
		HttpResponse resp = FileCreation.createFile(fileDataUrl, name, "", token);
		if (resp != null) {
			Header[] headers = resp.getHeaders("Location");
			if (headers.length > 0) {
				// The new entry's URL comes from the first Location header, and appending "/data"
				// gives the address that receives the content.
				String newFileDataUrl = headers[0].getValue() + "/data";
				HttpClient httpclient = NetworkUtil.getHttpClientBasedOnUrlType(newFileDataUrl);
				HttpPut httpPut = new HttpPut(newFileDataUrl);
				File inputFile = new File(localPath);
				FileEntity entity = new FileEntity(inputFile, "Content-Length: "
						+ inputFile.length());
				httpPut.setEntity(entity);
				httpPut.setHeader("Authorization", token);
				httpPut.setHeader("User-Agent",
						"Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");
				httpPut.setHeader("Content-Type", "multipart/form-data");
				HttpResponse httpResp = httpclient.execute(httpPut);
				resultCode = httpResp.getStatusLine().getStatusCode();
			}
		}
		return resultCode;
	}

	public static int uploadFile(String fileDataUrl, String token,
			FeLogicFile file, ProgressListener listener) {
		// Uses the logic file's path as the local source and its name as the remote name. An
		// IOException is printed and yields 0.
		try {
			return uploadFile(fileDataUrl, file.getPath(), file.getName(),
					token);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
