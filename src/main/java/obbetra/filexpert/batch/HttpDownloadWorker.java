/*
 * Downloads url into a file named fileName in the app temp folder, reporting bytes received as
 * progress. download first prepares the temp file, then sends the GET. It streams the body in 16
 * KB chunks through a RandomAccessFile, checking the cancel flag after every read. clean closes
 * both streams, aborts the request and consumes the entity; it runs on cancel and from onFinish.
 */
package obbetra.filexpert.batch;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class HttpDownloadWorker extends FeProgressWorker{

	private String url;
	private String tempFileName;
	/**
	 * Chunk size in bytes for each read from the response body.
	 */
	private int buf = 16*1024;
	private File tempFile;
	private RandomAccessFile out;
	private InputStream in;
	private AtomicBoolean cancel = new AtomicBoolean(false);
	private HttpResponse res;
	private HttpClient client;
	private HttpEntity entity;
	private HttpGet get;
	
	public HttpDownloadWorker(String url,String fileName){
		this.url = url;
		tempFileName = fileName;
	}
	
	/**
	 * Sends the GET and succeeds only for a 2xx status with a body; network errors are printed and
	 * return false.
	 */
	private boolean initHttp(){
		client = new DefaultHttpClient();
		get = new HttpGet(url);
		try {
			res = client.execute(get);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		entity = res.getEntity();
		int status = res.getStatusLine().getStatusCode();
		return status >= 200 && status < 300 && entity != null;
	}
	
	/**
	 * The temp folder must already be a directory. A leftover file of the same name is deleted,
	 * but a folder with that name fails the setup.
	 */
	private boolean initTemp(){
		File path = new File(FeUtil.getTempDirName());
		if(path.isDirectory()){
			if(path.exists() ||path.mkdirs()){
				
			}else{
				return false;
			}
		}else{
			return false;
		}
		tempFile = new File(path,tempFileName);
		if(tempFile.exists()){
			if(tempFile.isFile()){
				tempFile.delete();
			}else{
				return false;
			}
		}
		return true;
	}
	
	private void clean() throws Exception{
		if(in != null){
			in.close();
		}
		if(out != null){
			out.close();
		}
		if(get != null){
			get.abort();
		}
		if(entity != null){
			entity.consumeContent();
		}
	}
	
	@Override
	public void work(Context context) {
		if(!download()){
			super.updateProgressText("Download failed!");
		}
	}
	
	private boolean download(){
		if(!initTemp() || !initHttp()){
			return false;
		}
		updateProgressText(FileLister.getInstance().getString(R.string.downloading));
		// Progress max is the body's declared byte length and the value is the running byte total;
		// for example, reads of 16384, 16384 and 7232 show 16384, 32768 and 40000.
		long len = entity.getContentLength();
		super.updateProgressMax((int) len);
			
		try {
			out = new RandomAccessFile(tempFile,"rw");
			in = entity.getContent();
			byte[] buffer = new byte[buf];
			int barlen = 0;
			for( ; ; ){
				int readed = in.read(buffer);
				if(readed == -1){
					break;
				}
				// Cancel is checked after a read, so that chunk is dropped and clean runs before
				// returning.
				if(cancel.get()){
					clean();
					return false;
				}
				out.write(buffer,0,readed);
				barlen += readed;
				super.updateProgressValue(barlen);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	@Override
	public void onCancel() {
		cancel.set(true);
	}
	
	@Override
	public void onFinish() {
		try {
			clean();
		} catch (Exception e1) {
		}
	}
	@Override
	public void onBackgroud() {
		
	}

}
