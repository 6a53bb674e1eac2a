/*
 * Uploads a local file with an HTTPS PUT. The three file-based overloads wrap the file in an
 * upload entity and look up its content type through FileOperator. They then all call the general
 * overload, which sets the Authorization, Content-Type and User-Agent headers and runs the
 * request. The overloads differ only in how upload progress is reported: not at all, to a given
 * listener, or to a progress worker.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util;

import java.io.IOException;

import multipart.DefaultProgressListener;
import multipart.FeLogicFileEntity;
import multipart.FeLogicFileEntityWithProgressListener;
import multipart.ProgressListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;

import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.progressdlg.FeProgressWorker;
import obbetra.filexpert.util.NetworkUtil;

public class FileUploadAPI {

	/**
	 * 
	 * @param fileDataUrl
	 * @param accessToken
	 * @param entity: upload entity. e.g. FeLogicFileEntity, FeLogicFileEntityWithProgressListener
	 * @param contentType
	 * @return the response, or null if the request failed
	 */
	public static HttpResponse uploadFile(String fileDataUrl, String accessToken, HttpEntity entity, String contentType)
	{
		HttpResponse response = null;
		HttpClient httpclient = NetworkUtil.getHttpsClient();
		HttpPut put = new HttpPut(fileDataUrl);		
			
		put.setEntity(entity);

		put.setHeader("Authorization", accessToken);
		put.setHeader("Content-Type", contentType);
		put.setHeader("User-Agent", "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");

		// A protocol or I/O exception leaves the response null. A reply with any HTTP status,
		// including an error status, is returned as is, so callers must check the status line
		// themselves.
		try {
				response = httpclient.execute(put);
				
		} catch (ClientProtocolException e) {
				;
		} catch (IOException e) {
				;
		}
		
		return response;
	}

	
	/**
	 * This overload uses a plain file entity, so no progress is reported while the body is sent.
	 */
	public static HttpResponse uploadFile(String fileDataUrl,
			String accessToken, FeLogicFile file2Upload) {
		
		FeLogicFileEntity entity = new FeLogicFileEntity(file2Upload);
		
		return uploadFile(fileDataUrl, accessToken, entity, FileOperator.getContentType(file2Upload));
	}
	
	/**
	 * The given listener is attached to the entity and receives progress as the body is written.
	 */
	public static HttpResponse uploadFile(String fileDataUrl,
			String accessToken, FeLogicFile file2Upload, ProgressListener progressListener) {
		
		FeLogicFileEntityWithProgressListener entity = new FeLogicFileEntityWithProgressListener(file2Upload, progressListener);
		
		return uploadFile(fileDataUrl, accessToken, entity, FileOperator.getContentType(file2Upload));
	}	
	
	
	public static HttpResponse uploadFile(String fileDataUrl,
			String accessToken, FeLogicFile file2Upload, FeProgressWorker worker) {
		// The file length is passed as the total, so the default listener can report progress to
		// the worker against the full size.
		FeLogicFileEntityWithProgressListener entity = new FeLogicFileEntityWithProgressListener(file2Upload, new DefaultProgressListener(worker, file2Upload.length()));
		
		return uploadFile(fileDataUrl, accessToken, entity, FileOperator.getContentType(file2Upload));
	}	

}
